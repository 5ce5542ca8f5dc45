/*
 * Draws the heads-up display for a balance-beam round and runs the background threads that animate
 * it. The constructor loads the display bitmaps from assets and lays out rectangles from the
 * screen size. It then calls init, which resets per-round state and, at ability level 2, swaps the
 * bar image and widens the scoring zones. translateDial moves the dial on each horizontal drag and
 * sets the game factor and the up/down flags of ColourThread. ColourThread fills or drains the
 * colour bar and derives action_state and the z/x/c button frames from the fill level. onDraw
 * reads all of this shared state each frame, while the clock, words, symbol and time threads
 * change fields it reads without locking.
 */
package com.valnemex.d9.disneybalancebeam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnemex.d9.disneygame.Constant;

import java.io.IOException;
import java.util.ArrayList;

public class Menu {

	/**
	 * Supplies the shared paints (picPaint, colorFilterPaint, numPaint, textPaint) and the mini
	 * object whose shake, showOver and throwDownFail methods this class calls.
	 */
	GameSurfaceView gameView;
	
	TimeThread timeThread;
	ColourThread colourThread;
	
	/**
	 * Each of these three arrays holds two frames; ColourThread picks index 0 or 1 from
	 * action_state, and onDraw draws that frame.
	 */
	Bitmap[] zBitmaps;
	Bitmap[] xBitmaps;
	Bitmap[] cBitmaps;
	
	/**
	 * While the dial centre is within PERFECT_RANGE of dialCenter inside the inner zone, dialIndex
	 * flips between these two frames on each move, so the dial flashes.
	 */
	Bitmap[] dialBitmaps;
	/**
	 * Three countdown frames; clockIndex -1 means no clock is drawn.
	 */
	Bitmap[] clockBitmaps;
	Bitmap balanceBarBitmap, colourBitmap, scoreBarBitmap, effectSymbolBitmap;
	Bitmap[] symbolBitmaps;
	
	int zIndex, xIndex, cIndex;
	int dialIndex;
	int clockIndex;
	/**
	 * Flips between 0 and 1 on every frame while colourIndex is 100, so the full bar alternates
	 * between the plain and filtered paint; otherwise it is 0.
	 */
	int colourPaintIndex;
	
	Rect zRect, xRect, cRect;
	Rect balanceBarRect;
	Rect colourSrcRect, colourDstRect;
	RectF dialRect;
	/**
	 * dialCenter is the starting centre x. dialMinX and dialMaxX bound the dial's left and right
	 * edges. dialWidth is half the span the centre can travel. For a 700 px bar this is (503 - 50
	 * - 72) / 2 = 190.
	 */
	int dialCenter, dialMinX, dialMaxX, dialWidth;
	/**
	 * Pixels per shake unit, so a centre offset of dialWidth maps to 100. This matches the -100
	 * and 99 sent at the limits. With dialWidth 190 it is 1.9.
	 */
	float aveWidth;
	Rect scoreBarRect;
	Matrix clockMatrix;
	Matrix effectSymbolMatrix;
	float clockScale;
	
	/**
	 * Between criticalLeft and criticalRight the fill rises. Left of criticalLl or right of
	 * criticalRr it falls, and the gaps between hold it still. On a 700 px bar the level 1 inner
	 * zone is 235 to 330.
	 */
	int criticalLeft, criticalRight, criticalLl, criticalRr;
	
	Paint showingSymbolPaint;
	/**
	 * The W and B paints are used in pairs: the black text is drawn 1 px down and right as a
	 * shadow under the white. Set 1 is 1.5 times TEXT_SIZE, for the first line.
	 */
	Paint wordsPaintW1, wordsPaintB1, wordsPaintW2, wordsPaintB2;
	Paint[] colourPaints;
	/**
	 * Fill level from 0 to 100. colourUp adds 1 per tick; colourDown removes 4 per tick and keeps
	 * the level a multiple of 4.
	 */
	int colourIndex;
	
	/**
	 * Symbol codes: 1 to 3 are plain, and 11 to 13 carry the effect overlay. ShowSymbolThread
	 * appends each code after its fade-in.
	 */
	ArrayList<Integer> actionList;
	int showingSymbolIndex;
	boolean ifShowingSymbol;
	Matrix symbolMatrix;
	
	String string1, string2;
	boolean ifShowWords;

	public Menu(GameSurfaceView gameView) {
		this.gameView = gameView;
		
		zBitmaps = new Bitmap[2];
		xBitmaps = new Bitmap[2];
		cBitmaps = new Bitmap[2];
		
		dialBitmaps = new Bitmap[2];
		clockBitmaps = new Bitmap[3];
		
		wordsPaintW1 = new Paint();
		wordsPaintW1.setAntiAlias(true);
		wordsPaintW1.setColor(Color.WHITE);
		wordsPaintW1.setTextSize(BeamConstant.TEXT_SIZE*3/2);
		wordsPaintB1 = new Paint();
		wordsPaintB1.setAntiAlias(true);
		wordsPaintB1.setColor(Color.BLACK);
		wordsPaintB1.setTextSize(BeamConstant.TEXT_SIZE*3/2);
		
		wordsPaintW2 = new Paint();
		wordsPaintW2.setAntiAlias(true);
		wordsPaintW2.setColor(Color.WHITE);
		wordsPaintW2.setTextSize(BeamConstant.TEXT_SIZE);
		wordsPaintB2 = new Paint();
		wordsPaintB2.setAntiAlias(true);
		wordsPaintB2.setColor(Color.BLACK);
		wordsPaintB2.setTextSize(BeamConstant.TEXT_SIZE);
		
		symbolBitmaps = new Bitmap[3];
		actionList = new ArrayList<Integer>();
		
		showingSymbolPaint = new Paint();
		showingSymbolPaint.setAntiAlias(true);
		showingSymbolPaint.setFilterBitmap(true);
		
		// On an IOException the block stops at that asset, so the assets after it stay null, and
		// the trace is printed.
		try {
			zBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/z0.png"));
			zBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/z1.png"));
			xBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/x0.png"));
			xBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/x1.png"));
			cBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/c0.png"));
			cBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/c1.png"));
			
			balanceBarBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/balancebar1.png"));
			
			dialBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/dial1.png"));
			dialBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/dial2.png"));
			colourBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/colour.png"));
			
			scoreBarBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/scorebar.png"));
			
			for (int i = 0; i < 3; i++) {
				clockBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("clock/clock" + (i+1) + ".png"));
			}
			
			symbolBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/symbol/1.png"));
			symbolBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/symbol/2.png"));
			symbolBitmaps[2] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/symbol/3.png"));
			
			effectSymbolBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/symbol/effect.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// zRect is TOTAL_HEIGHT/5 wide at the right edge, from 30% to 50% of the height. xRect and
		// cRect are each shifted down by three quarters of that height, so they overlap by a
		// quarter. At a height of 720 each is 144 tall and shifted by 108.
		zRect = new Rect(BeamConstant.TOTAL_WIDTH - BeamConstant.TOTAL_HEIGHT/5, BeamConstant.TOTAL_HEIGHT*3/10, 
				BeamConstant.TOTAL_WIDTH, BeamConstant.TOTAL_HEIGHT/2);
		xRect = new Rect(zRect);
		xRect.offset(0, zRect.height()*3/4);
		cRect = new Rect(xRect);
		cRect.offset(0, cRect.height()*3/4);
		
		// The bar spans the left three fifths of the width and is 3/35 of the width tall, then is
		// moved down by 1/80 of the height. At 1280x720 it is 109 tall and runs from y 620 to 729.
		balanceBarRect = new Rect(0, BeamConstant.TOTAL_HEIGHT - BeamConstant.TOTAL_WIDTH*3/35, 
				BeamConstant.TOTAL_WIDTH*3/5, BeamConstant.TOTAL_HEIGHT);
		balanceBarRect.offset(0, BeamConstant.TOTAL_HEIGHT/80);
		
		dialRect = new RectF();
		// Dial positions are expressed as fractions of the bar width over 700. init repeats these
		// four lines so that each round starts with the dial at the same place.
		dialRect.top = balanceBarRect.top + balanceBarRect.height()*0.18f;
		dialRect.bottom = balanceBarRect.top + balanceBarRect.height()*0.78f;
		dialRect.left = balanceBarRect.left + balanceBarRect.width()*239/700f;
		dialRect.right = dialRect.left + balanceBarRect.width()*72/700f;
		dialCenter = (int) dialRect.centerX();
		dialMinX = balanceBarRect.left + balanceBarRect.width()/14;
		dialMaxX = (int) (balanceBarRect.left + balanceBarRect.width()*503/700f);
		
		dialWidth = (int) ((dialMaxX - dialMinX - dialRect.width())/2);
		aveWidth = dialWidth/100f;
		
		scoreBarRect = new Rect(BeamConstant.TOTAL_WIDTH - BeamConstant.TOTAL_WIDTH*12/35, BeamConstant.TOTAL_HEIGHT/80, 
				BeamConstant.TOTAL_WIDTH, BeamConstant.TOTAL_HEIGHT/80 + BeamConstant.TOTAL_WIDTH*2/35);
		
		clockMatrix = new Matrix();
		// At scale 1.0 the clock is one sixth of the screen width; scaleClockMatrix multiplies
		// this by each animation step.
		clockScale = (BeamConstant.TOTAL_WIDTH/6f)/clockBitmaps[0].getWidth();
		
		// Level 1 zone bounds; init replaces them when ABILITY_TWO_LEVEL is 2.
		criticalLeft = (int) (balanceBarRect.left + balanceBarRect.width()*235/700f);
		criticalRight = (int) (balanceBarRect.left + balanceBarRect.width()*330/700f);
		criticalLl = (int) (balanceBarRect.left + balanceBarRect.width()*185/700f);
		criticalRr = (int) (balanceBarRect.left + balanceBarRect.width()*380/700f);
		
		// The order matters: colourPaintIndex 0 selects the plain paint and 1 selects the filtered
		// one.
		colourPaints = new Paint[]{ gameView.picPaint, gameView.colorFilterPaint };
		
		symbolMatrix = new Matrix();
		// Each symbol is scaled to TOTAL_WIDTH/13 wide, the same step onDraw moves between slots,
		// so symbols sit edge to edge from the first slot at (W/50, H/4).
		float scale = (BeamConstant.TOTAL_WIDTH/13f)/symbolBitmaps[0].getWidth();
		symbolMatrix.setTranslate(BeamConstant.TOTAL_WIDTH/50, BeamConstant.TOTAL_HEIGHT/4);
		symbolMatrix.preScale(scale, scale);
		
		effectSymbolMatrix = new Matrix();
		
		// init runs last because it reads balanceBarRect, dialRect and colourBitmap, which are set
		// above.
		init();
	}
	
	/**
	 * Resets per-round state and can be called again between rounds. At level 2 it recycles and
	 * reloads the bar image on every call and moves both zones outward; on a 700 px bar the inner
	 * zone becomes 205 to 360.
	 */
	public void init() {
		if (Constant.ABILITY_TWO_LEVEL == 2) {
			balanceBarBitmap.recycle();
			balanceBarBitmap = null;
			try {
				balanceBarBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("menu/balancebar2.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			criticalLeft = (int) (balanceBarRect.left + balanceBarRect.width()*205/700f);
			criticalRight = (int) (balanceBarRect.left + balanceBarRect.width()*360/700f);
			criticalLl = (int) (balanceBarRect.left + balanceBarRect.width()*165/700f);
			criticalRr = (int) (balanceBarRect.left + balanceBarRect.width()*400/700f);
		}
		
		BeamConstant.action_state = 0;
		colourPaintIndex = 0;
		
		// -1 hides the clock until ShowClockThread sets a frame.
		clockIndex = -1;
		dialIndex = 0;
		zIndex = 0;
		xIndex = 0;
		cIndex = 0;
		
		dialRect.top = balanceBarRect.top + balanceBarRect.height()*0.18f;
		dialRect.bottom = balanceBarRect.top + balanceBarRect.height()*0.78f;
		dialRect.left = balanceBarRect.left + balanceBarRect.width()*239/700f;
		dialRect.right = dialRect.left + balanceBarRect.width()*72/700f;
		// Both colour rectangles start with zero width, right equal to left, so no fill is drawn
		// until colourUp widens them.
		colourSrcRect = new Rect(0, 0, 0, colourBitmap.getHeight());
		colourDstRect = new Rect();
		colourDstRect.left = balanceBarRect.left + (int) (balanceBarRect.width()*26/35f);
		colourDstRect.right = colourDstRect.left;
		colourDstRect.top = balanceBarRect.top + balanceBarRect.height()/4;
		colourDstRect.bottom = balanceBarRect.top + (int) (balanceBarRect.height()*0.78f);
		colourIndex = 0;
		
		ifShowWords = false;
		actionList.clear();
		ifShowingSymbol = false;
	}
	
	/**
	 * Only clears the thread flags; each thread exits after its current sleep.
	 */
	public void endup() {
		if (timeThread != null) {
			timeThread.flag = false;
		}
		stopColour();
	}
	
	/**
	 * Each array has its own try, so a null entry stops only that array's loop through the caught
	 * NullPointerException, and the other groups are still recycled.
	 */
	public void recycle() {
		try {
			for (int i = 0; i < zBitmaps.length; i++) {
				zBitmaps[i].recycle();
				zBitmaps[i] = null;
			}
		} catch (Exception e) {}
		try {
			for (int i = 0; i < xBitmaps.length; i++) {
				xBitmaps[i].recycle();
				xBitmaps[i] = null;
			}
		} catch (Exception e) {}
		try {
			for (int i = 0; i < cBitmaps.length; i++) {
				cBitmaps[i].recycle();
				cBitmaps[i] = null;
			}
		} catch (Exception e) {}
		if (balanceBarBitmap != null) {
			balanceBarBitmap.recycle();
			balanceBarBitmap = null;
		}
		try {
			for (int i = 0; i < dialBitmaps.length; i++) {
				dialBitmaps[i].recycle();
				dialBitmaps[i] = null;
			}
		} catch (Exception e) {}
		if (colourBitmap != null) {
			colourBitmap.recycle();
			colourBitmap = null;
		}
		if (scoreBarBitmap != null) {
			scoreBarBitmap.recycle();
			scoreBarBitmap = null;
		}
		try {
			for (int i = 0; i < clockBitmaps.length; i++) {
				clockBitmaps[i].recycle();
				clockBitmaps[i] = null;
			}
		} catch (Exception e) {}
		
		try {
			for (int i = 0; i < symbolBitmaps.length; i++) {
				symbolBitmaps[i].recycle();
				symbolBitmaps[i] = null;
			}
		} catch (Exception e) {}
		if (effectSymbolBitmap != null) {
			effectSymbolBitmap.recycle();
			effectSymbolBitmap = null;
		}
	}
	
	/**
	 * The drawing order sets layering: buttons, score bar, bar, dial over the bar, fill, numbers,
	 * clock, prompt or words, then symbols on top.
	 */
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(zBitmaps[zIndex], null, zRect, gameView.picPaint);
		canvas.drawBitmap(xBitmaps[xIndex], null, xRect, gameView.picPaint);
		canvas.drawBitmap(cBitmaps[cIndex], null, cRect, gameView.picPaint);
		
		canvas.drawBitmap(scoreBarBitmap, null, scoreBarRect, gameView.picPaint);
		
		canvas.drawBitmap(balanceBarBitmap, null, balanceBarRect, gameView.picPaint);
		
		canvas.drawBitmap(dialBitmaps[dialIndex], null, dialRect, gameView.picPaint);
		
		if (colourIndex == 100) {
			colourPaintIndex++;
			colourPaintIndex %= 2;
		} else {
			colourPaintIndex = 0;
		}
		// colourSrcRect crops the bitmap to the same fraction as colourDstRect, so the fill image
		// is revealed rather than stretched.
		canvas.drawBitmap(colourBitmap, colourSrcRect, colourDstRect, colourPaints[colourPaintIndex]);
		
		canvas.drawText(BeamConstant.TIME_STRING, scoreBarRect.left + scoreBarRect.width()/8.6f, scoreBarRect.top + scoreBarRect.height()*2/3, gameView.numPaint);
		canvas.drawText(BeamConstant.TOTAL_SCORE_STRING, scoreBarRect.left + scoreBarRect.width()/2.1f, scoreBarRect.top + scoreBarRect.height()*2/3, gameView.numPaint);
		
		if (clockIndex != -1) {
			canvas.drawBitmap(clockBitmaps[clockIndex], clockMatrix, gameView.picPaint);
		}
		
		// Each line is drawn twice, as a black shadow offset by a few pixels and then in white.
		// textPaint belongs to gameView, so its size and typeface are set back afterwards.
		if (BeamConstant.state == BeamConstant.STATE_READY) {
			gameView.textPaint.setTextSize(BeamConstant.TEXT_SIZE*3);
			
			gameView.textPaint.setColor(Color.BLACK);
			gameView.textPaint.setTypeface(gameView.typeface);
			canvas.drawText("GO!", BeamConstant.TOTAL_WIDTH/2 - BeamConstant.TEXT_SIZE*3 + 2, BeamConstant.TOTAL_HEIGHT/2 + 2, gameView.textPaint);
			gameView.textPaint.setColor(Color.WHITE);
			canvas.drawText("GO!", BeamConstant.TOTAL_WIDTH/2 - BeamConstant.TEXT_SIZE*3, BeamConstant.TOTAL_HEIGHT/2, gameView.textPaint);
			
			gameView.textPaint.setTextSize(BeamConstant.TEXT_SIZE);
			gameView.textPaint.setColor(Color.BLACK);
			canvas.drawText("按OK开始!", BeamConstant.TOTAL_WIDTH/2 - BeamConstant.TEXT_SIZE*3 + 1, BeamConstant.TOTAL_HEIGHT/2 + BeamConstant.TEXT_SIZE/2 + 1, gameView.textPaint);
			gameView.textPaint.setColor(Color.WHITE);
			canvas.drawText("按OK开始!", BeamConstant.TOTAL_WIDTH/2 - BeamConstant.TEXT_SIZE*3, BeamConstant.TOTAL_HEIGHT/2 + BeamConstant.TEXT_SIZE/2, gameView.textPaint);
			
			gameView.textPaint.setTypeface(null);
		} else if (ifShowWords) {
			// The x position is the centre minus textSize * length / 4. For a 10-character string
			// at size 30, the text starts 75 px left of centre. The first line sits above three
			// quarters of the height and the second below it.
			canvas.drawText(string1, BeamConstant.TOTAL_WIDTH/2 - wordsPaintB1.getTextSize()*string1.length()/4f + 1, BeamConstant.TOTAL_HEIGHT*3/4 - wordsPaintB1.getTextSize()/2f + 1, wordsPaintB1);
			canvas.drawText(string1, BeamConstant.TOTAL_WIDTH/2 - wordsPaintW1.getTextSize()*string1.length()/4f, BeamConstant.TOTAL_HEIGHT*3/4 - wordsPaintW1.getTextSize()/2f, wordsPaintW1);
			canvas.drawText(string2, BeamConstant.TOTAL_WIDTH/2 - wordsPaintB2.getTextSize()*string2.length()/4f + 1, BeamConstant.TOTAL_HEIGHT*3/4 + wordsPaintB2.getTextSize()/2f + 1, wordsPaintB2);
			canvas.drawText(string2, BeamConstant.TOTAL_WIDTH/2 - wordsPaintW2.getTextSize()*string2.length()/4f, BeamConstant.TOTAL_HEIGHT*3/4 + wordsPaintW2.getTextSize()/2f, wordsPaintW2);
		}
		
		// Symbols are laid out three per row; values above 10 carry the effect overlay
		Matrix slotMatrix = new Matrix(symbolMatrix);
		// A value v of 11 or more draws the effect overlay and then symbol v - 11; for example, 12
		// draws symbolBitmaps[1]. preTranslate applies the (-65, -85) offset before the scale, so
		// it is in bitmap pixels. After every third item the matrix moves back three slots and
		// down 2W/39, starting a new row.
		for (int i = 0; i < actionList.size(); i++) {
			if ((actionList.get(i)-1) >= 10) {
				effectSymbolMatrix = new Matrix(slotMatrix);
				effectSymbolMatrix.preTranslate(-65, -85);
				canvas.drawBitmap(effectSymbolBitmap, effectSymbolMatrix, gameView.picPaint);
				canvas.drawBitmap(symbolBitmaps[actionList.get(i)-11], slotMatrix, gameView.picPaint);
			} else {
				canvas.drawBitmap(symbolBitmaps[actionList.get(i)-1], slotMatrix, gameView.picPaint);
			}
			slotMatrix.postTranslate(BeamConstant.TOTAL_WIDTH/13f, 0);
			if ((i+1) % 3 == 0) {
				slotMatrix.postTranslate(-BeamConstant.TOTAL_WIDTH*3/13f, BeamConstant.TOTAL_WIDTH*2/39f);
			}
		}
		
		// The fading symbol is drawn at slotMatrix as left by the loop, the next free slot, which
		// is where it appears once ShowSymbolThread adds it to actionList.
		if (ifShowingSymbol) {
			if (showingSymbolIndex >= 10) {
				effectSymbolMatrix = new Matrix(slotMatrix);
				effectSymbolMatrix.preTranslate(-65, -85);
				canvas.drawBitmap(effectSymbolBitmap, effectSymbolMatrix, showingSymbolPaint);
				canvas.drawBitmap(symbolBitmaps[showingSymbolIndex-11], slotMatrix, showingSymbolPaint);
			} else {
				canvas.drawBitmap(symbolBitmaps[showingSymbolIndex-1], slotMatrix, showingSymbolPaint);
			}
		}
	}
	
	/**
	 * Each call starts a new thread and plays the clock sound from that thread.
	 */
	public void showClock() {
		new ShowClockThread().start();
	}
	
	private class ShowClockThread extends Thread {

		@Override
		public void run() {
			BeamConstant.mainActivity.playSound(BeamConstant.SOUND_CLOCK);
			// Shows frames 2, 1, 0 in turn. Each frame takes nine 40 ms steps plus 440 ms, about
			// 800 ms, and the whole run takes about 2.4 s before STATE_READY shows the GO prompt.
			for (int i = 2; i >=0 ; i--) {
				// The steps grow from 0.6 to 1.1 and settle at 0.9, giving a pop-in overshoot for
				// each frame.
				clockIndex = i;
				scaleClockMatrix(0.6f);
				try {
					Thread.sleep(40);
				} catch (Exception e) {}
				scaleClockMatrix(0.7f);
				try {
					Thread.sleep(40);
				} catch (Exception e) {}
				scaleClockMatrix(0.8f);
				try {
					Thread.sleep(40);
				} catch (Exception e) {}
				scaleClockMatrix(0.9f);
				try {
					Thread.sleep(40);
				} catch (Exception e) {}
				scaleClockMatrix(1.0f);
				try {
					Thread.sleep(40);
				} catch (Exception e) {}
				scaleClockMatrix(1.1f);
				try {
					Thread.sleep(40);
				} catch (Exception e) {}
				scaleClockMatrix(1.05f);
				try {
					Thread.sleep(40);
				} catch (Exception e) {}
				scaleClockMatrix(1.0f);
				try {
					Thread.sleep(40);
				} catch (Exception e) {}
				scaleClockMatrix(0.95f);
				try {
					Thread.sleep(40);
				} catch (Exception e) {}
				scaleClockMatrix(0.9f);
				try {
					Thread.sleep(440);
				} catch (Exception e) {}
			}
			clockIndex = -1;
			BeamConstant.state = BeamConstant.STATE_READY;
		}
		
	}
	
	/**
	 * Translates the bitmap's top-left so its unscaled centre lies at the screen centre, then
	 * pre-scales about the bitmap centre, so the clock stays centred at any scale. The size of
	 * frame 0 is used for all frames.
	 */
	private void scaleClockMatrix(float scale) {
		clockMatrix.setTranslate(BeamConstant.TOTAL_WIDTH/2 - clockBitmaps[0].getWidth()/2, BeamConstant.TOTAL_HEIGHT/2 - clockBitmaps[0].getHeight()/2);
		clockMatrix.preScale(clockScale*scale, clockScale*scale, clockBitmaps[0].getWidth()/2, clockBitmaps[0].getHeight()/2);
	}
	
	/**
	 * The GAME_FACTOR sign comes from which side of dialCenter the dial is on before the move. Its
	 * size comes from GAME_FACTOR_VALUE at ABILITY_ONE_LEVEL - 1, so that level must be at least
	 * 1. Returns true only when the move hits a limit.
	 */
	public boolean translateDial(float distanceX) {
		if (dialRect.centerX() < dialCenter) {
			BeamConstant.GAME_FACTOR = -BeamConstant.GAME_FACTOR_VALUE[Constant.ABILITY_ONE_LEVEL - 1];
		} else {
			BeamConstant.GAME_FACTOR = BeamConstant.GAME_FACTOR_VALUE[Constant.ABILITY_ONE_LEVEL - 1];
		}
		
		// When clamped, the zone flags are left unchanged, so ColourThread keeps rising or falling
		// as before.
		if (dialRect.left + distanceX < dialMinX) {
			dialRect.offset(dialMinX - dialRect.left, 0);
			gameView.mini.shake(-100);
			return true;
		} else if (dialRect.right + distanceX > dialMaxX) {
			dialRect.offset(dialMaxX - dialRect.right, 0);
			gameView.mini.shake(99);
			return true;
		} else {
			// Zone checks use the position before the offset below. The inner zone makes the fill
			// rise and the outer zones make it fall, each clearing the other flag, since a fast
			// swing can skip the zone between them. colourThread must already be started here.
			if (dialRect.centerX() > criticalLeft && dialRect.centerX() < criticalRight) {
				colourThread.ifUp = true;
				colourThread.ifDown = false;
				if (Math.abs(dialRect.centerX() - dialCenter) < BeamConstant.PERFECT_RANGE) {
					dialIndex++;
					dialIndex %= 2;
				} else {
					dialIndex = 0;
				}
			} else if (dialRect.centerX() < criticalLl || dialRect.centerX() > criticalRr) {
				colourThread.ifDown = true;
				colourThread.ifUp = false;
			} else {
				colourThread.ifDown = false;
				colourThread.ifUp = false;
			}
			dialRect.offset(distanceX, 0);
			// The offset is divided by aveWidth and cast, which truncates toward zero. A centre 95
			// px right of dialCenter with aveWidth 1.9 sends 50.
			gameView.mini.shake((int)((dialRect.centerX() - dialCenter)/aveWidth));
			return false;
		}
	}
	
	/**
	 * Starts a fresh thread on each call; a thread already running is not stopped here.
	 */
	public void startColour() {
		colourThread = new ColourThread();
		colourThread.start();
	}
	
	public void stopColour() {
		if (colourThread != null) {
			colourThread.flag = false;
		}
	}
	
	private class ColourThread extends Thread {
		/**
		 * flag is cleared by stopColour. ifUp and ifDown are written by translateDial and read on
		 * each 40 ms tick.
		 */
		boolean flag;
		boolean ifUp;
		boolean ifDown;
		
		public void run() {
			flag = true;
			while(flag) {
				if (ifUp) {
					colourUp();
				} else if (ifDown) {
					// A falling fill also ends the full-bar flashing.
					colourPaintIndex = 0;
					colourDown();
				}
				
				// Java division truncates toward zero, so fill 0 to 33 gives state 0, 34 to 66
				// gives 1, 67 to 99 gives 2, and only 100 gives 3.
				BeamConstant.action_state = (colourIndex - 1)/33;
				// z lights at state 1 or more, x at state 2 or more (since 3/2 is 1), and c only
				// at state 3.
				zIndex = 0;
				if (BeamConstant.action_state != 0) {
					zIndex = 1;
				}
				xIndex = BeamConstant.action_state/2;
				cIndex = BeamConstant.action_state/3;
				
				threadsleep(40);
			}
		}
	}
	
	/**
	 * Adds one step per tick, and only while mini.actionIndex is 0. Going from empty to full takes
	 * 100 ticks, about 4 s, and the full fill is 104/700 of the bar width.
	 */
	private void colourUp() {
		if (colourIndex != 100 && gameView.mini.actionIndex == 0) {
			colourIndex++;
			colourSrcRect.right = (int) (colourBitmap.getWidth()/100f*colourIndex);
			colourDstRect.right = colourDstRect.left + (int) (balanceBarRect.width()*104/700f/100f*colourIndex);
		}
	}
	
	/**
	 * Subtracts 4, then rounds down to a multiple of 4. For example, 37 goes to 33 and then to 32.
	 * From 2 or 3 the result is 0, because -2/4 and -1/4 truncate to 0, so the level never goes
	 * negative.
	 */
	private void colourDown() {
		if (colourIndex != 0) {
			colourIndex -= 4;
			colourIndex = (colourIndex/4)*4;
			colourSrcRect.right = (int) (colourBitmap.getWidth()/100f*colourIndex);
			colourDstRect.right = colourDstRect.left + (int) (balanceBarRect.width()*104/700f/100f*colourIndex);
		}
	}
	
	/**
	 * Fades in from alpha 100 to 235 in ten 40 ms steps, holds for 600 ms, then fades from 255
	 * down to 120 and hides the words, about 1.4 s in all.
	 */
	private class ShowWordsThread extends Thread {

		@Override
		public void run() {
			ifShowWords = true;
			
			wordsPaintB1.setAlpha(100);
			wordsPaintB2.setAlpha(100);
			wordsPaintW1.setAlpha(100);
			wordsPaintW2.setAlpha(100);
			
			for (int i = 0; i < 10; i++) {
				wordsPaintB1.setAlpha(100+i*15);
				wordsPaintB2.setAlpha(100+i*15);
				wordsPaintW1.setAlpha(100+i*15);
				wordsPaintW2.setAlpha(100+i*15);
				threadsleep(40);
			}
			
			threadsleep(600);
			
			for (int i = 0; i < 10; i++) {
				wordsPaintB1.setAlpha(255 - i*15);
				wordsPaintB2.setAlpha(255 - i*15);
				wordsPaintW1.setAlpha(255 - i*15);
				wordsPaintW2.setAlpha(255 - i*15);
				threadsleep(40);
			}
			
			ifShowWords = false;
		}
		
	}
	
	/**
	 * Codes 1 to 6 pick the two lines. Any other code keeps the previous strings but still starts
	 * a new fade. Overlapping calls share the same paints.
	 */
	public void showWords(int action) {
		switch(action) {
		case 1:
			string1 = "动 作 - 旋 转!";
			string2 = "250 Points!";
			break;
		case 2:
			string1 = "动 作 - 组 合 跳!";
			string2 = "500 Points!";
			break;
		case 3:
			string1 = "动 作 - 空 翻!";
			string2 = "1000 Points!";
			break;
		case 4:
			string1 = "着 陆 失 败!";
			string2 = "0 Points!";
			break;
		case 5:
			string1 = "着 陆 成 功!";
			string2 = "500 Points!";
			break;
		case 6:
			string1 = "完 美 着 陆!";
			string2 = "1500 Points!";
			break;
			default:
				break;
		}
		new ShowWordsThread().start();
	}
	
	/**
	 * Raises alpha from 55 to 245 over twenty 40 ms steps, about 800 ms. It then appends the code
	 * to actionList, so the symbol stays in the same slot once its overlay is hidden.
	 */
	private class ShowSymbolThread extends Thread {

		@Override
		public void run() {
			ifShowingSymbol = true;
			for (int i = 0; i < 20; i++) {
				showingSymbolPaint.setAlpha(55 + i*10);
				threadsleep(40);
			}
			
			actionList.add(showingSymbolIndex);
			ifShowingSymbol = false;
		}
		
	}
	
	/**
	 * The effect flag is stored as i + 10. i indexes symbolBitmaps at i - 1, so it must be 1 to 3.
	 */
	public void showSymbol(int i, boolean ifEffect) {
		if (ifEffect) {
			showingSymbolIndex = i + 10;
		} else {
			showingSymbolIndex = i;
		}
		new ShowSymbolThread().start();
	}
	
	/**
	 * Counts BeamConstant.TIME down once per second, formatted as "0:" plus two digits, so 7
	 * becomes "0:07" and 42 becomes "0:42". It calls showOver when TIME reaches SHOW_OVER_TIME.
	 */
	private class TimeThread extends Thread {

		boolean flag;
		
		public void run() {
			flag = true;
			setPriority(Thread.MAX_PRIORITY);
			while(flag && BeamConstant.TIME != 0) {
				BeamConstant.TIME--;
				if (BeamConstant.TIME < 10) {
					BeamConstant.TIME_STRING = "0:0" + BeamConstant.TIME;
				} else {
					BeamConstant.TIME_STRING = "0:" + BeamConstant.TIME;
				}
				if (BeamConstant.TIME == BeamConstant.SHOW_OVER_TIME) {
					gameView.mini.showOver();
				}
				threadsleep(1000);
			}
			// Clearing flag lets startTime create a new thread later.
			flag = false;
			// The landing fails only when time really ran out, state is not STATE_DOWN, and
			// showOverThread is still running.
			if (BeamConstant.state != BeamConstant.STATE_DOWN && BeamConstant.TIME == 0 && gameView.mini.showOverThread.flag) {
				gameView.mini.performThread.flag = false;
				gameView.mini.showOverThread.flag = false;
				gameView.mini.throwDownFail();
			}
		}
		
	}
	
	/**
	 * Starts a thread only when none is running, so repeated calls do not count down twice.
	 */
	public void startTime() {
		if (timeThread == null || !timeThread.flag) {
			timeThread = new TimeThread();
			timeThread.start();
		}
	}
	
	/**
	 * Needs startTime to have run first, or timeThread is null.
	 */
	public void stopTime() {
		timeThread.flag = false;
	}
	
	/**
	 * Interruptions are swallowed, so these threads stop only through their flags.
	 */
	private void threadsleep(int time){
		try {
			Thread.sleep(time);
		} catch (Exception e) {}
	}
}
