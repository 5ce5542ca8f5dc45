/*
 * Runs the gymnast sprite for one balance-beam routine: it chooses the bitmap and target rectangle
 * that onDraw paints, and drives every animation on a background thread. Each thread streams PNG
 * frames from the assets, shows each one and recycles older ones, so only a few frames stay
 * decoded at once. showStage plays the mount, startPerform starts PerformThread, changeDirection
 * feeds the player's push into it, and doAction queues a trick that PerformThread plays and
 * scores. A run ends either in a fall when the dial gives out, or in a dismount thread after a
 * trick, and either way the state is set to over and the score is saved. Worker threads write
 * plain fields such as curBitmap, curRect, actionIndex, ifPerfect and the static BeamConstant
 * values, and the drawing code reads them.
 */
package com.valnemex.d9.disneybalancebeam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.valnemex.d9.disneygame.Constant;
import com.valnemex.d9.disneygame.Score;

import java.io.IOException;

public class Mini {
	
	/**
	 * Host view that supplies the shared paint, the menu (dial, clock, meter, words) and the
	 * background pedal frames.
	 */
	GameSurfaceView gameView;
	
	/**
	 * One frame buffer per animation, sized to its frame count; the loaders fill slots as frames
	 * play and null them once recycled.
	 */
	Bitmap[] startBitmaps, shakeBitmaps, zBitmaps, xBitmaps, cBitmaps,
			throwLeftBitmaps, throwRightBitmaps, effectBitmaps, showOverBitmaps,
			throwBitmaps, throwSuccessBitmaps;
	/**
	 * Whatever onDraw paints now; the worker threads swap it frame by frame, so it can change
	 * between two draws.
	 */
	Bitmap curBitmap;
	/**
	 * Each animation has its own box because its frames differ in size; curRect points at the box
	 * of the animation that is playing.
	 */
	Rect startRect, shakeRect, actionRects[], throwLeftRect, throwRightRect,
			throwRect, throwSuccessRect, showOverRect, effectRect, curRect;
	Paint showOverPaint;
	
	/**
	 * dGameForce is the base drift and dExtForce the player's push; PerformThread hands their sum
	 * to the dial each tick.
	 */
	float dGameForce, dExtForce;
	
	/**
	 * actionIndex 0 means balancing and 1 to 3 picks a trick; effectIndex and showOverIndex are -1
	 * while nothing has been shown.
	 */
	int actionIndex, effectIndex, showOverIndex;
	/**
	 * The last 20 shake frames (slots 60–79) are the ones freed and reloaded on their own; recycle
	 * uses this to stop its first loop at slot 60.
	 */
	final int recycleCount = 20;
	/**
	 * ifThrowBeforeOver is set only by the two fall-off paths and cleared by init.
	 */
	boolean ifPerfect, ifShowOver, ifThrowBeforeOver;
	/**
	 * 0 while no ending is pending; perfectOver and doIndexAction set it to 2, and PerformThread
	 * checks it when a trick ends.
	 */
	int overActionIndex;
	
	PerformThread performThread;
	ShowOverThread showOverThread;
	ThrowDownFailThread throwDownFailThread;
	ThrowDownSuccessThread throwDownSuccessThread;
	
	/**
	 * Frames 0–29 of the shake animation come from gameView.tempBitmaps, 30–59 are decoded here
	 * and 60–79 in init. The boxes are laid out from the screen size. Most use a unit of
	 * TOTAL_HEIGHT/3 divided by a base (273, 252 or 240) and an x anchor at a fraction of
	 * TOTAL_WIDTH.
	 */
	public Mini(GameSurfaceView _gameView) {
		gameView = _gameView;
		
		startBitmaps = new Bitmap[62];
		shakeBitmaps = new Bitmap[80];
		zBitmaps = new Bitmap[38];
		xBitmaps = new Bitmap[71];
		cBitmaps = new Bitmap[62];
		actionRects = new Rect[3];
		
		throwLeftBitmaps = new Bitmap[57];
		throwRightBitmaps = new Bitmap[44];
		effectBitmaps = new Bitmap[32];
		throwBitmaps = new Bitmap[75];
		showOverPaint = new Paint();
		showOverPaint.setAntiAlias(true);
		showOverPaint.setColor(Color.WHITE);
		showOverPaint.setTextSize(BeamConstant.TEXT_SIZE);
		
		showOverBitmaps = new Bitmap[76];
		throwSuccessBitmaps = new Bitmap[60];
		
		// These 30 bitmaps are shared with gameView; recycle never frees slots 0–29.
		for (int i = 0; i < 30; i++)
			shakeBitmaps[i] = _gameView.tempBitmaps[i];
		// The asset number is 2·i + 10021, so i = 30 loads 10081.png and i = 59 loads 10139.png. A
		// failed read breaks out and leaves the remaining slots null.
		for (int i = 30; i < 60; i++)
			try {
				shakeBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/shake/" + ((i * 2) + 10021) + ".png"));
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		startRect = new Rect();
		// The start box is 810 units wide, with a unit of TOTAL_HEIGHT/819. Its top sits about
		// 7.8% of the screen height above the top edge.
		startRect.left = (int) (BeamConstant.TOTAL_WIDTH * 200.0f / 650.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 273.0f * 350.0f);
		startRect.right = (int) (startRect.left + BeamConstant.TOTAL_HEIGHT / 3.0f / 273.0f * 810.0f);
		startRect.top = (int) (BeamConstant.TOTAL_HEIGHT * -0.07770008f);
		startRect.bottom = (int) (startRect.top + BeamConstant.TOTAL_HEIGHT / 3.0f / 273.0f * 540.0f);
		shakeRect = new Rect();
		shakeRect.left = (int) (BeamConstant.TOTAL_WIDTH * 200.0f / 650.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 252.0f * 95.0f);
		shakeRect.right = (int) (shakeRect.left + BeamConstant.TOTAL_HEIGHT / 3.0f / 252.0f * 429.0f);
		shakeRect.top = (int) (BeamConstant.TOTAL_HEIGHT * 60.0f / 462.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 252.0f * 5.0f);
		shakeRect.bottom = (int) (shakeRect.top + BeamConstant.TOTAL_HEIGHT / 3.0f / 252.0f * 300.0f);
		actionRects[0] = new Rect();
		// Example with TOTAL_WIDTH 800 and TOTAL_HEIGHT 480: the unit is 480/3/240 ≈ 0.667. The
		// anchor is 800·200/650 ≈ 246.2, so left = 246.2 − 33.3 → 212, and the box is 325 units ≈
		// 216 px wide.
		actionRects[0].left = (int) (BeamConstant.TOTAL_WIDTH * 200.0f / 650.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 50.0f);
		actionRects[0].right = (int) (actionRects[0].left + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 325.0f);
		actionRects[0].top = (int) (BeamConstant.TOTAL_HEIGHT * 60.0f / 462.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 60.0f);
		actionRects[0].bottom = (int) (actionRects[0].top + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 325.0f);
		actionRects[1] = new Rect();
		actionRects[1].left = (int) (BeamConstant.TOTAL_WIDTH * 200.0f / 650.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 25.0f);
		actionRects[1].right = (int) (actionRects[1].left + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 415.0f);
		actionRects[1].top = (int) (BeamConstant.TOTAL_HEIGHT * 60.0f / 462.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 90.0f);
		actionRects[1].bottom = (int) (actionRects[1].top + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 415.0f);
		actionRects[2] = new Rect();
		actionRects[2].left = (int) (BeamConstant.TOTAL_WIDTH * 200.0f / 650.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 60.0f);
		actionRects[2].right = (int) (actionRects[2].left + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 325.0f);
		actionRects[2].top = (int) (BeamConstant.TOTAL_HEIGHT * 60.0f / 462.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 78.0f);
		actionRects[2].bottom = (int) (actionRects[2].top + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 325.0f);
		effectRect = new Rect();
		// TOTAL_HEIGHT is an integer here, so the steps truncate in order. For 480: 480·2/5 = 192,
		// then 192·5/7 = 137. That gives a 274×384 box centred on the shake box.
		effectRect.left = shakeRect.centerX() - BeamConstant.TOTAL_HEIGHT * 2 / 5 * 5 / 7;
		effectRect.right = shakeRect.centerX() + BeamConstant.TOTAL_HEIGHT * 2 / 5 * 5 / 7;
		effectRect.top = shakeRect.centerY() - BeamConstant.TOTAL_HEIGHT * 2 / 5;
		effectRect.bottom = shakeRect.centerY() + BeamConstant.TOTAL_HEIGHT * 2 / 5;
		throwLeftRect = new Rect();
		throwLeftRect.left = (int) (BeamConstant.TOTAL_WIDTH * 95.0f / 650.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 70.0f);
		throwLeftRect.right = (int) (throwLeftRect.left + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 310.0f);
		throwLeftRect.top = (int) (BeamConstant.TOTAL_HEIGHT * 225.0f / 462.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 275.0f);
		throwLeftRect.bottom = (int) (throwLeftRect.top + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 465.0f);
		throwRightRect = new Rect();
		throwRightRect.left = (int) (BeamConstant.TOTAL_WIDTH * 370.0f / 650.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 185.0f);
		throwRightRect.right = (int) (throwRightRect.left + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 465.0f);
		throwRightRect.top = (int) (BeamConstant.TOTAL_HEIGHT * 220.0f / 462.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 320.0f);
		throwRightRect.bottom = (int) (throwRightRect.top + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 542.0f);
		throwRect = new Rect();
		throwRect.left = (int) (BeamConstant.TOTAL_WIDTH * 200.0f / 650.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 5.0f);
		throwRect.right = (int) (throwRect.left + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 738.0f);
		throwRect.top = (int) (BeamConstant.TOTAL_HEIGHT * 60.0f / 462.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 125.0f);
		throwRect.bottom = (int) (throwRect.top + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 820.0f);
		throwSuccessRect = new Rect();
		throwSuccessRect.left = (int) (BeamConstant.TOTAL_WIDTH * 200.0f / 650.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 5.0f);
		throwSuccessRect.right = (int) (throwSuccessRect.left + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 592.0f);
		throwSuccessRect.top = (int) (BeamConstant.TOTAL_HEIGHT * 60.0f / 462.0f - BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 110.0f);
		throwSuccessRect.bottom = (int) (throwSuccessRect.top + BeamConstant.TOTAL_HEIGHT / 3.0f / 240.0f * 745.0f);
		showOverRect = new Rect();
		// TOTAL_HEIGHT wide and a third of it tall, centred horizontally on the shake box and
		// vertically at 4/5 of its height.
		showOverRect.left = shakeRect.centerX() - BeamConstant.TOTAL_HEIGHT / 2;
		showOverRect.right = showOverRect.left + BeamConstant.TOTAL_HEIGHT;
		showOverRect.top = shakeRect.top + shakeRect.height() * 4 / 5 - BeamConstant.TOTAL_HEIGHT / 6;
		showOverRect.bottom = showOverRect.top + BeamConstant.TOTAL_HEIGHT / 3;
		
		init();
	}
	
	/**
	 * Puts the figure back in its pre-mount pose and resets the forces, flags and indices.
	 * ShowStageThread recycles startBitmaps[0], and a dismount frees shake slots 60–79, so init
	 * must run again before a second showStage or startPerform.
	 */
	public void init() {
		try {
			startBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("start/10007.png"));
			// Slot 60 stands for the whole 60–79 block; it is null after a dismount or recycle and
			// full after a previous init.
			if (shakeBitmaps[60] == null)
				for (int i = 60; i < 80; i++)
					shakeBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/shake/" + ((i * 2) + 10021) + ".png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		dGameForce = 0;
		dExtForce = 0;
		
		// The drift per tick comes from the level table; level 1 reads element 0.
		BeamConstant.GAME_FACTOR = BeamConstant.GAME_FACTOR_VALUE[Constant.ABILITY_ONE_LEVEL - 1];
		BeamConstant.EXT_FACTOR = 0;
		
		curBitmap = startBitmaps[0];
		curRect = startRect;
		
		actionIndex = 0;
		// -1 keeps onDraw from painting any effect frame.
		effectIndex = -1;
		
		ifPerfect = false;
		ifShowOver = false;
		showOverIndex = -1;
		overActionIndex = 0;
		ifThrowBeforeOver = false;				
	}
	
	/**
	 * curBitmap at the end is the last frame of an animation that was never recycled, so it is
	 * freed here. Clearing the overlay thread's flag lets its loop stop after the pass it is in.
	 */
	public void endup() {
		if (curBitmap != null) {
			curBitmap.recycle();
			curBitmap = null;
		}
		if (showOverThread != null)
			showOverThread.flag = false;
	}
	
	/**
	 * The first loop covers slots 30 to 80 − 20 = 60, exclusive. These are the frames decoded in
	 * the constructor; the shared slots 0–29 are left alone.
	 */
	public void recycle() {
		for (int i = 30; i < shakeBitmaps.length - recycleCount; i++) {
			shakeBitmaps[i].recycle();
			shakeBitmaps[i] = null;
		}
		// Slots 60–79 may already have been freed by a dismount, so they are freed only if slot 60
		// is still loaded.
		if (shakeBitmaps[60] != null) {
			for (int i = 60; i < 80; i++) {
				shakeBitmaps[i].recycle();
				shakeBitmaps[i] = null;
			}
		}
		System.gc();
	}
	
	/**
	 * Draws the landing-ready prompt half a bar height above the balance bar, with a frame of the
	 * overlay loop on top.
	 */
	public void onDrawOver(Canvas canvas) {
		if (ifShowOver) {
			canvas.drawText("着陆预备!", gameView.menu.balanceBarRect.width() / 8, gameView.menu.balanceBarRect.top - gameView.menu.balanceBarRect.height() / 2, showOverPaint);
			// ShowOverThread sets ifShowOver before it decodes frame 0, so a draw in that gap sees
			// index -1. The exception is caught and only logged.
			try {
				canvas.drawBitmap(showOverBitmaps[showOverIndex], null, showOverRect, gameView.picPaint);
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.d("index", showOverIndex + "");				
			}
		}
	}

	/**
	 * The effect is drawn first, so the figure covers it.
	 */
	public void onDraw(Canvas canvas) {
		if (effectIndex != -1)
			canvas.drawBitmap(effectBitmaps[effectIndex], null, effectRect, gameView.picPaint);
		canvas.drawBitmap(curBitmap, null, curRect, gameView.picPaint);
	}
	
	public void showStage() {
		BeamConstant.state = BeamConstant.STATE_SHOW_STAGE;
		new ShowStageThread().start();
	}
	
	/**
	 * Maps a tilt of −80..80 to a shake frame as (dDegree + 80)/2. For example 0 → 40, −80 → 0, 79
	 * → 79 and 80 → 80, which throws and falls back to 79. Tilts outside the range clamp to the
	 * end frames.
	 */
	public void shake(int dDegree) {
		if (dDegree < -80) {
			curBitmap = shakeBitmaps[0];
		} else if (dDegree > 80){
			curBitmap = shakeBitmaps[79];
		} else {
			try {
				curBitmap = shakeBitmaps[(dDegree + 80) / 2];
			} catch (IndexOutOfBoundsException e) {
				curBitmap = shakeBitmaps[79];
			}
		}
		
	}
	
	/**
	 * Ignored while a PerformThread is still alive, so one routine never runs two physics loops.
	 */
	public void startPerform() {
		if (performThread == null || !performThread.isAlive()) {
			BeamConstant.state = BeamConstant.STATE_GAME;
			
			shake(0);
			curRect = shakeRect;
			
			gameView.menu.startColour();
			
			performThread = new PerformThread();
			performThread.start();
		}
	}
	
	public void changeDirection(int dir) {
		switch (dir) {
		case BeamConstant.DIRECTION_LEFT:
			// The push built up so far is folded into dGameForce before it is reset, so the sum
			// that moves the dial does not jump. Left pushes negative, right pushes positive and none
			// stops the push; other values are ignored.
			dGameForce += dExtForce;
			dExtForce = -1;
			// While this push lasts, PerformThread adds EXT_FACTOR to dExtForce every tick and
			// multiplies EXT_FACTOR by the level's EXT_FACTOR_MULT. So from −1 the push grows by a
			// changing step.
			BeamConstant.EXT_FACTOR = -BeamConstant.EXT_FACTOR_VALUE[Constant.ABILITY_ONE_LEVEL - 1];
			break;
		case BeamConstant.DIRECTION_RIGHT:
			dGameForce += dExtForce;
			dExtForce = 1;
			BeamConstant.EXT_FACTOR = BeamConstant.EXT_FACTOR_VALUE[Constant.ABILITY_ONE_LEVEL - 1];
			break;
		case BeamConstant.DIRECTION_NONE:
			dGameForce += dExtForce;
			dExtForce = 0;
			BeamConstant.EXT_FACTOR = 0;
			break;
		default:
			break;
		}
	}
	
	/**
	 * A trick is only accepted while action_state is non-zero. Once a perfect trick is playing,
	 * the request is turned into index 4, which only a state-3 input can use, to trigger the
	 * perfect landing.
	 */
	public void doAction(boolean ifDown) {
		if (BeamConstant.action_state != 0) {
			if (ifPerfect) {
				doIndexAction(4);
			} else {
				doIndexAction(BeamConstant.action_state);
			}
		}
	}

	/**
	 * Example: with action_state 2 and no perfect trick running, index is 2, 2 ≥ 2 passes and the
	 * x trick is queued. With a perfect trick running, index is 4, so state 2 fails 2 ≥ 4 and is
	 * ignored.
	 */
	private void doIndexAction(int index) {
		// A state-3 input during a perfect trick ends the routine with a perfect landing instead
		// of queueing another trick.
		if (BeamConstant.action_state == 3 && index == 4) {
			perfectOver();
		} else if (BeamConstant.action_state >= index) {
			
			// A dial at index 1 makes this a perfect trick. showEffect sets ifPerfect, which later
			// picks the symbol and the landing score.
			if (gameView.menu.dialIndex == 1) {
				showEffect();
				BeamConstant.mainActivity.playSound(BeamConstant.SOUND_PERFECT);
				if (ifShowOver) {
					gameView.menu.stopTime();
					ifShowOver = false;
					overActionIndex = 2;
				}
			}
			
			// A trick started while the landing prompt shows becomes the dismount. The clock
			// stops, the prompt hides, and overActionIndex 2 sends PerformThread to the success
			// landing when the trick ends.
			if (ifShowOver) {
				gameView.menu.stopTime();
				ifShowOver = false;
				overActionIndex = 2;
			}
			
			// PerformThread picks up actionIndex on its next tick and plays that trick in place of
			// the physics step.
			BeamConstant.state = BeamConstant.STATE_ACTION;
			actionIndex = index;
		}
	}
	
	public void perfectOver() {
		gameView.menu.stopTime();
		ifShowOver = false;
		// ifPerfect is set only while an action plays, so the landing is handed to PerformThread,
		// which starts throwDownSuccess once that action ends. showEffect keeps ifPerfect set, so
		// on this path the landing always scores 1500.
		performThread.flag = false;
		showEffect();
		overActionIndex = 2;
	}

	/**
	 * Falls to the left and ends the run. It runs on the calling thread (PerformThread when the
	 * dial gives out) and blocks it for the whole animation, 57 frames at 40 ms each. It is
	 * skipped if either dismount thread is still running.
	 */
	private void leftThrowDown() {
		if ((throwDownFailThread == null || !throwDownFailThread.flag) 
				&& (throwDownSuccessThread == null || !throwDownSuccessThread.flag)) {
			BeamConstant.state = BeamConstant.STATE_DOWN;
			
			gameView.menu.stopTime();
			
			BeamConstant.mainActivity.playSound(BeamConstant.SOUND_DISMOUNT_BAD);
			
			try {
				throwLeftBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throwdown_left/10001.png"));					
				curBitmap = throwLeftBitmaps[0];
				curRect = throwLeftRect;
				// From frame 2 on, each new frame is shown before the one two back is recycled.
				// Only the shown frame and the one before it stay decoded.
				threadsleep(40);
				
				throwLeftBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throwdown_left/10002.png"));					
				curBitmap = throwLeftBitmaps[1];
				threadsleep(40);
				
				for (int i = 2; i < throwLeftBitmaps.length; i++) {
					throwLeftBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throwdown_left/" + (10001 + i) + ".png"));
					curBitmap = throwLeftBitmaps[i];
					throwLeftBitmaps[i - 2].recycle();
					throwLeftBitmaps[i - 2] = null;
					threadsleep(40);
				}
				// The loop stops after freeing frame 54, so 55 is freed here and 56 stays as
				// curBitmap until endup recycles it.
				throwLeftBitmaps[55].recycle();
				throwLeftBitmaps[55] = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			BeamConstant.state = BeamConstant.STATE_OVER;
			BeamConstant.MENU_INDEX = BeamConstant.MENU_CONTINUE;
			
			ifThrowBeforeOver = true;
			
			Score.saveScore(BeamConstant.TOTAL_SCORE);
		}
	}
	
	/**
	 * Mirror of leftThrowDown, with 44 frames in the right-hand box.
	 */
	private void rightThrowDown() {
		if ((throwDownFailThread == null || !throwDownFailThread.flag) 
				&& (throwDownSuccessThread == null || !throwDownSuccessThread.flag)) {
			BeamConstant.state = BeamConstant.STATE_DOWN;
			
			gameView.menu.stopTime();
			
			BeamConstant.mainActivity.playSound(BeamConstant.SOUND_DISMOUNT_BAD);
			
			try {
				throwRightBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throwdown_right/10001.png"));					
				curBitmap = throwRightBitmaps[0];
				curRect = throwRightRect;
				threadsleep(40);
				
				throwRightBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throwdown_right/10002.png"));					
				curBitmap = throwRightBitmaps[1];
				threadsleep(40);
				
				for (int i = 2; i < throwRightBitmaps.length; i++) {
					throwRightBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throwdown_right/" + (10001 + i) + ".png"));
					curBitmap = throwRightBitmaps[i];
					throwRightBitmaps[i - 2].recycle();
					throwRightBitmaps[i - 2] = null;
					threadsleep(40);
				}
				// Frame 43 is left on screen as curBitmap.
				throwRightBitmaps[42].recycle();
				throwRightBitmaps[42] = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			BeamConstant.state = BeamConstant.STATE_OVER;
			BeamConstant.MENU_INDEX = BeamConstant.MENU_CONTINUE;
			
			ifThrowBeforeOver = true;
			
			Score.saveScore(BeamConstant.TOTAL_SCORE);			
		}
	}

	/**
	 * Sets ifPerfect at once, before any effect frame is loaded, so the trick now playing is
	 * scored as perfect.
	 */
	public void showEffect() {
		ifPerfect = true;
		new ShowEffectThread().start();
	}
	
	public void throwDownFail() {
		// Neither dismount may start while the other is running. ThrowDownFailThread and
		// ThrowDownSuccessThread set flag true in its initializer, so the guard holds from the
		// moment the thread object exists.
		if ((throwDownFailThread == null || !throwDownFailThread.flag) 
				&& (throwDownSuccessThread == null || !throwDownSuccessThread.flag)) {
			// 停表
			gameView.menu.stopTime();
			
			// 扔下梁		
			for (int i = 60; i < 80; i++) {
				// Frees the 20 upper shake frames for the dismount frames. When called from
				// PerformThread, shake(0) has just set curBitmap to frame 40, which lies outside
				// this range.
				shakeBitmaps[i].recycle();
				shakeBitmaps[i] = null;
			}
			throwDownFailThread = new ThrowDownFailThread();
			throwDownFailThread.start();
		}
	}
	
	/**
	 * Same guard and freeing as throwDownFail, then the landing animation.
	 */
	public void throwDownSuccess() {
		if ((throwDownSuccessThread == null || !throwDownSuccessThread.flag) 
				&& (throwDownFailThread == null || !throwDownFailThread.flag)) {
			// 停表
			gameView.menu.stopTime();
			
			// 扔下梁		
			for (int i = 60; i < 80; i++) {
				shakeBitmaps[i].recycle();
				shakeBitmaps[i] = null;
			}
			throwDownSuccessThread = new ThrowDownSuccessThread();
			throwDownSuccessThread.start();		
		}
	}

	/**
	 * Starts the looping landing-ready overlay; it runs until endup clears its flag.
	 */
	public void showOver() {
		showOverThread = new ShowOverThread();
		showOverThread.start();
	}
	
	/**
	 * Interruption is swallowed, so the worker threads can only be stopped through their flags.
	 */
	private void threadsleep(int time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {}
	}
	
	/**
	 * The routine's main loop. While actionIndex is 0 it steps the balance physics every 40 ms
	 * (about 25 ticks a second). Otherwise it plays the chosen trick to the end and returns to
	 * balancing.
	 */
	class PerformThread extends Thread {
		/**
		 * Set in run and cleared by a fall or by perfectOver; the loop finishes the pass it is in
		 * before it sees the change.
		 */
		boolean flag;

		public void run() {
			flag = true;
			while (flag) {
				if (actionIndex == 0) {
					float dir = dGameForce + dExtForce;
					
					// translateDial returning true means balance is lost. The side is taken from
					// the dial's left edge against the centre, and the fall animation runs here
					// before the loop stops.
					if (gameView.menu.translateDial(dir)) {
						if (gameView.menu.dialRect.left < gameView.menu.dialCenter)
							leftThrowDown();
						else
							rightThrowDown();
						flag = false;
						gameView.menu.stopColour();
					}
					
					// The drift and the push keep building each tick, so the dial drifts further
					// and further unless the player counters it.
					dGameForce += BeamConstant.GAME_FACTOR;
					dExtForce += BeamConstant.EXT_FACTOR;
					BeamConstant.EXT_FACTOR *= BeamConstant.EXT_FACTOR_MULT[Constant.ABILITY_ONE_LEVEL - 1];
					threadsleep(40);
				} else {
					try {
						switch (actionIndex) {
						case 1:
							BeamConstant.mainActivity.playSound(BeamConstant.SOUND_TRICK1);
							
							zBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/z/10001.png"));					
							curBitmap = zBitmaps[0];
							curRect = actionRects[actionIndex - 1];
							threadsleep(40);
							
							zBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/z/10002.png"));					
							curBitmap = zBitmaps[1];
							threadsleep(40);
							
							// Two-frame window, as in the falls: frame i is shown, then frame i −
							// 2 is freed.
							for (int i = 2; i < zBitmaps.length; i++) {
								zBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/z/" + (10001 + i) + ".png"));
								curBitmap = zBitmaps[i];
								zBitmaps[i - 2].recycle();
								zBitmaps[i - 2] = null;
								threadsleep(40);
							}
							zBitmaps[36].recycle();
							zBitmaps[36] = null;
							threadsleep(40);
							
							// Going back to shake frame 40 before freeing frame 37 keeps the draw
							// from using a recycled bitmap.
							actionIndex = 0;
							shake(0);
							curRect = shakeRect;
							
							zBitmaps[37].recycle();
							zBitmaps[37] = null;							
							
							// Each trick costs meter colour by its own power and adds 250, 500 or
							// 1000 points.
							gameView.menu.colourIndex -= BeamConstant.ACTION_ONE_POWER;
							gameView.menu.showWords(1);
							BeamConstant.TOTAL_SCORE += 250;
							
							// pad the score to six digits
							String num=BeamConstant.TOTAL_SCORE+"";
							// Left-pads the score with zeros to six characters, for example 1250 →
							// "001250". A score of seven or more digits gets no zeros.
							BeamConstant.TOTAL_SCORE_STRING="";							
							for (int loci=num.length();loci<6;loci++){
								BeamConstant.TOTAL_SCORE_STRING+="0";
							}
							BeamConstant.TOTAL_SCORE_STRING+=num;
							
							gameView.menu.showSymbol(1, ifPerfect);
							
							break;
						case 2:
							BeamConstant.mainActivity.playSound(BeamConstant.SOUND_TRICK2);
							
							xBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/x/10001.png"));					
							curBitmap = xBitmaps[0];
							curRect = actionRects[actionIndex - 1];
							threadsleep(40);
							
							xBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/x/10002.png"));					
							curBitmap = xBitmaps[1];
							threadsleep(40);
							
							for (int i = 2; i < xBitmaps.length; i++) {
								xBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/x/" + (10001 + i) + ".png"));
								curBitmap = xBitmaps[i];
								xBitmaps[i - 2].recycle();
								xBitmaps[i - 2] = null;
								threadsleep(40);
							}
							xBitmaps[69].recycle();
							xBitmaps[69] = null;
							threadsleep(40);
							
							actionIndex = 0;
							shake(0);
							curRect = shakeRect;
							
							xBitmaps[70].recycle();
							xBitmaps[70] = null;							
							
							gameView.menu.colourIndex -= BeamConstant.ACTION_TWO_POWER;
							gameView.menu.showWords(2);
							BeamConstant.TOTAL_SCORE += 500;
							
							num=BeamConstant.TOTAL_SCORE+"";
							BeamConstant.TOTAL_SCORE_STRING="";							
							for (int loci=num.length();loci<6;loci++){
								BeamConstant.TOTAL_SCORE_STRING+="0";
							}
							BeamConstant.TOTAL_SCORE_STRING+=num;
							
							gameView.menu.showSymbol(2, ifPerfect);
							
							break;
						case 3:
							BeamConstant.mainActivity.playSound(BeamConstant.SOUND_TRICK3);
							
							cBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/c/10001.png"));					
							curBitmap = cBitmaps[0];
							curRect = actionRects[actionIndex - 1];
							threadsleep(40);
							
							cBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/c/10002.png"));					
							curBitmap = cBitmaps[1];
							threadsleep(40);
							
							for (int i = 2; i < cBitmaps.length; i++) {
								cBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/c/" + (10001 + i) + ".png"));
								curBitmap = cBitmaps[i];
								cBitmaps[i - 2].recycle();
								cBitmaps[i - 2] = null;
								threadsleep(40);
							}
							cBitmaps[60].recycle();
							cBitmaps[60] = null;
							threadsleep(40);
							
							actionIndex = 0;
							shake(0);
							curRect = shakeRect;
							
							cBitmaps[61].recycle();
							cBitmaps[61] = null;							
							
							gameView.menu.colourIndex -= BeamConstant.ACTION_THREE_POWER;
							gameView.menu.showWords(3);
							BeamConstant.TOTAL_SCORE += 1000;
							
							num=BeamConstant.TOTAL_SCORE+"";
							BeamConstant.TOTAL_SCORE_STRING="";
							for (int loci=num.length();loci<6;loci++){
								BeamConstant.TOTAL_SCORE_STRING+="0";
							}
							BeamConstant.TOTAL_SCORE_STRING+=num;
							
							gameView.menu.showSymbol(3, ifPerfect);
							
							break;
						default:
							break;
						}
						// A value of 1 ends in a fall and 2 ends in a landing. Either way the
						// meter stops, as it does after a fall from the beam. The return ends
						// this thread, and the ending runs on its own thread, which still reads
						// ifPerfect for a perfect landing.
						if (overActionIndex != 0) {
							gameView.menu.stopColour();
							if (overActionIndex == 1) {
								throwDownFail();					
								return;
							} else if (overActionIndex == 2) {
								throwDownSuccess();
								return;
							}
						}
						ifPerfect = false;
						// After a normal trick, the drift is pushed further toward whichever side
						// the dial centre is on, making balance harder after each trick.
						BeamConstant.state = BeamConstant.STATE_GAME;
						
						// 修改dGameForce
						if (gameView.menu.dialRect.centerX() < gameView.menu.dialCenter)
							dGameForce += -BeamConstant.ADD_GAME_FORCE;
						else
							dGameForce += BeamConstant.ADD_GAME_FORCE;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Plays the 32-frame perfect burst at 60 ms per frame around the figure, with the same
	 * two-frame window as the tricks.
	 */
	private class ShowEffectThread extends Thread {
		
		public void run() {
			try {
				effectBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/effect/8880004.png"));
				effectIndex = 0;
				threadsleep(60);
				
				effectBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/effect/8880005.png"));
				effectIndex = 1;
				threadsleep(60);
				
				for (int i = 2; i < effectBitmaps.length; i++) {
					effectBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/effect/" + (8880004 + i) + ".png"));
					effectIndex = i;
					effectBitmaps[i - 2].recycle();
					effectBitmaps[i - 2] = null;
					threadsleep(60);
				}
				effectBitmaps[30].recycle();
				effectBitmaps[30] = null;
				threadsleep(40);				
				// effectIndex is cleared before the last frame is freed, so onDraw stops painting
				// it first.
				effectIndex = -1;
				effectBitmaps[31].recycle();
				effectBitmaps[31] = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loops the 76-frame landing-ready overlay two frames per step. Each frame also toggles the
	 * prompt paint between yellow and white, so the text blinks. ifShowOver is set here but
	 * cleared only elsewhere, and clearing it hides the overlay without stopping this loop.
	 */
	class ShowOverThread extends Thread {
		boolean flag;
		public void run() {
			flag = true;
			ifShowOver = true;
			while (flag) {
				try {
					showOverBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/showover/0100001.png"));
					showOverIndex = 0;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Frames 74 and 75 are left over from the previous pass and are freed once frames
				// 0 and 1 have replaced them.
				if (showOverBitmaps[74] != null) {
					showOverBitmaps[74].recycle();
					showOverBitmaps[74] = null;
				}				
				showOverPaint.setColor(Color.YELLOW);
				threadsleep(40);
				
				try {
					showOverBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/showover/0100002.png"));
					showOverIndex = 1;
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (showOverBitmaps[75] != null) {
					showOverBitmaps[75].recycle();
					showOverBitmaps[75] = null;
				}				
				showOverPaint.setColor(Color.WHITE);
				threadsleep(40);
				
				// i runs 1 to 37 and loads frames 2i and 2i+1, with asset numbers "0" + (100001 +
				// index); i = 1 loads 0100003 and 0100004. The flag is checked in this loop too,
				// so endup can stop it mid-pass.
				for (int i = 1; i < showOverBitmaps.length / 2 && flag; i++) {
					try {
						showOverBitmaps[i * 2] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/showover/0" + (100001 + i * 2) + ".png"));
						showOverIndex = i * 2;
					} catch (IOException e) {
						e.printStackTrace();
					}
					showOverBitmaps[i * 2 - 2].recycle();
					showOverBitmaps[i * 2 - 2] = null;					
					showOverPaint.setColor(Color.YELLOW);
					threadsleep(40);
					
					try {
						showOverBitmaps[i * 2 + 1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/showover/0" + (100001 + i * 2 + 1) + ".png"));
						showOverIndex = i * 2 + 1;
					} catch (IOException e) {
						e.printStackTrace();
					}
					showOverBitmaps[i * 2 - 1].recycle();
					showOverBitmaps[i * 2 - 1] = null;					
					showOverPaint.setColor(Color.WHITE);
					threadsleep(40);
				}
			}
		}
	}
	
	/**
	 * Mount animation at 60 ms per frame, with a three-frame window (frame i shown, i − 3 freed).
	 * At the end it hands control to the clock.
	 */
	private class ShowStageThread extends Thread {
		
		public void run() {
			try {
				startBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("start/10009.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			curBitmap = startBitmaps[1];
			threadsleep(60);
			
			try {
				startBitmaps[2] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("start/10011.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			curBitmap = startBitmaps[2];
			threadsleep(60);
			
			// Asset number is 10007 + 2i, so i = 3 loads 10013.png. Freeing slot i − 3 at i = 3
			// releases the init frame startBitmaps[0].
			for (int i = 3; i < 62; i++) {
				try {
					startBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("start/" + (10007 + 2 * i) + ".png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				curBitmap = startBitmaps[i];
				startBitmaps[i - 3].recycle();
				startBitmaps[i - 3] = null;
				// During frames 36–39 the springboard shows pedal frames 1–4 (pedal
				// 220002–220005), and the mount sound plays at 36. Any other frame shows pedal
				// frame 0.
				if (i >= 36 && i <= 39) {
					if (i == 36)
						BeamConstant.mainActivity.playSound(BeamConstant.SOUND_MOUNT);
						
					try {
						gameView.background.pedalBitmaps[i - 35] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("pedal/" + (220001 + i - 35) + ".png"));
					} catch (IOException e) {
						e.printStackTrace();
					}
					gameView.background.pedalIndex = i - 35;
				} else
					gameView.background.pedalIndex = 0;
				threadsleep(60);
			}
			// Pedal frames 1–4 are shown only at i = 36–39 and pedalIndex is 0 afterwards, so they
			// can be freed here.
			gameView.background.pedalBitmaps[1].recycle();
			gameView.background.pedalBitmaps[1] = null;
			gameView.background.pedalBitmaps[2].recycle();
			gameView.background.pedalBitmaps[2] = null;
			gameView.background.pedalBitmaps[3].recycle();
			gameView.background.pedalBitmaps[3] = null;
			gameView.background.pedalBitmaps[4].recycle();
			gameView.background.pedalBitmaps[4] = null;
			// The loop freed up to frame 58. Frames 59 and 60 are freed here, and 61 stays as
			// curBitmap.
			startBitmaps[59].recycle();
			startBitmaps[59] = null;
			threadsleep(40);
			startBitmaps[60].recycle();
			startBitmaps[60] = null;
			
			gameView.menu.showClock();
		}
	}

	/**
	 * Fall from the beam during the dismount: 75 frames at 50 ms, loading every other asset (10001
	 * + 2i), with a three-frame window.
	 */
	private class ThrowDownFailThread extends Thread {
		boolean flag = true;
		public void run() {
			try {
				throwBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throw/10001.png"));					
				curBitmap = throwBitmaps[0];
				curRect = throwRect;
				threadsleep(50);
				
				throwBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throw/10003.png"));					
				curBitmap = throwBitmaps[1];
				threadsleep(50);
				
				throwBitmaps[2] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throw/10005.png"));					
				curBitmap = throwBitmaps[2];
				threadsleep(50);
				
				for (int i = 3; i < throwBitmaps.length / 2; i++) {
					throwBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throw/" + (10001 + i * 2) + ".png"));
					curBitmap = throwBitmaps[i];
					throwBitmaps[i - 3].recycle();
					throwBitmaps[i - 3] = null;
					threadsleep(50);
				}
				// At the midpoint (i = 75/2 = 37) the bad-dismount sound plays and the fall words
				// show, while the rest of the frames play on.
				BeamConstant.mainActivity.playSound(BeamConstant.SOUND_DISMOUNT_BAD);
				gameView.menu.showWords(4);
				for (int i = throwBitmaps.length / 2; i < throwBitmaps.length; i++) {
					throwBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throw/" + (10001 + i * 2) + ".png"));
					curBitmap = throwBitmaps[i];
					throwBitmaps[i - 3].recycle();
					throwBitmaps[i - 3] = null;
					threadsleep(50);
				}
				// The loop freed through frame 71. Frames 72 and 73 are freed here, and 74 stays
				// on screen.
				throwBitmaps[72].recycle();
				throwBitmaps[72] = null;
				threadsleep(50);
				throwBitmaps[73].recycle();
				throwBitmaps[73] = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// flag is cleared only after the state is set and the score saved, so the guard in the
			// dismount methods stays closed until the run is fully over.
			BeamConstant.state = BeamConstant.STATE_OVER;
			BeamConstant.MENU_INDEX = BeamConstant.MENU_CONTINUE;
			
			Score.saveScore(BeamConstant.TOTAL_SCORE);
			
			flag = false;
		}
	}

	/**
	 * Landing animation: 60 frames at 50 ms, with assets 10001 + 2i and a three-frame window.
	 * Points are added at the midpoint (i = 30).
	 */
	private class ThrowDownSuccessThread extends Thread {
		boolean flag = true;

		public void run() {
			try {
				throwSuccessBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throw_success/10001.png"));					
				curBitmap = throwSuccessBitmaps[0];
				curRect = throwSuccessRect;
				threadsleep(50);
				
				throwSuccessBitmaps[1] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throw_success/10003.png"));					
				curBitmap = throwSuccessBitmaps[1];
				threadsleep(50);
				
				throwSuccessBitmaps[2] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throw_success/10005.png"));					
				curBitmap = throwSuccessBitmaps[2];
				threadsleep(50);
				
				for (int i = 3; i < throwSuccessBitmaps.length / 2; i++) {
					throwSuccessBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throw_success/" + (10001 + i * 2) + ".png"));
					curBitmap = throwSuccessBitmaps[i];
					throwSuccessBitmaps[i - 3].recycle();
					throwSuccessBitmaps[i - 3] = null;
					threadsleep(50);
				}
				// ifPerfect is still set if the last trick was perfect (PerformThread returns
				// before clearing it), giving 1500 points instead of 500.
				if (ifPerfect){
					BeamConstant.mainActivity.playSound(BeamConstant.SOUND_DISMOUNT_SUPER);
					gameView.menu.showWords(6);
					BeamConstant.TOTAL_SCORE += 1500;
					
					String num=BeamConstant.TOTAL_SCORE+"";					
					BeamConstant.TOTAL_SCORE_STRING="";
					for (int loci=num.length();loci<6;loci++){
						BeamConstant.TOTAL_SCORE_STRING+="0";
					}
					BeamConstant.TOTAL_SCORE_STRING+=num;
					
				} else {
					BeamConstant.mainActivity.playSound(BeamConstant.SOUND_DISMOUNT_NORMAL);
					
					gameView.menu.showWords(5);
					BeamConstant.TOTAL_SCORE += 500;
					
					String num=BeamConstant.TOTAL_SCORE+"";
					BeamConstant.TOTAL_SCORE_STRING="";
					for (int loci=num.length();loci<6;loci++){
						BeamConstant.TOTAL_SCORE_STRING+="0";
					}
					BeamConstant.TOTAL_SCORE_STRING+=num;
					
				}
				
				for (int i = throwSuccessBitmaps.length / 2; i < throwSuccessBitmaps.length; i++) {
					throwSuccessBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity.getAssets().open("action/throw_success/" + (10001 + i * 2) + ".png"));
					curBitmap = throwSuccessBitmaps[i];
					throwSuccessBitmaps[i - 3].recycle();
					throwSuccessBitmaps[i - 3] = null;
					threadsleep(50);
				}
				// Frames 57 and 58 are freed here, and frame 59 stays as curBitmap.
				throwSuccessBitmaps[57].recycle();
				throwSuccessBitmaps[57] = null;
				threadsleep(50);
				throwSuccessBitmaps[58].recycle();
				throwSuccessBitmaps[58] = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			BeamConstant.state = BeamConstant.STATE_OVER;
			BeamConstant.MENU_INDEX = BeamConstant.MENU_CONTINUE;
			
			Score.saveScore(BeamConstant.TOTAL_SCORE);			
			
			flag = false;
		}
	}
	
}
