/*
 * Loads, lays out and draws the bitmaps of the loader's pick, help, score and update screens,
 * choosing what to draw by Constant.state. The constructor loads the pick screen and computes
 * every draw rectangle once from Constant.TOTAL_WIDTH and TOTAL_HEIGHT. Each go* method except
 * goStart reads Constant.state as the screen being left, so it must run before the state changes.
 * It recycles that screen's bitmaps, keeping some shared ones, and loads the next screen's, and
 * onDraw draws from those fields. On the update screen, FlashLightThread keeps rotating
 * lightMatrix, and updateAbility with UpdateAbilityThread swaps an ability bar and fades it in,
 * holding loaderView.holder's lock around each swap.
 */
package com.valnemex.d9.disneygame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;

/**
 * Every bitmap is a nullable field, and null means not loaded. goPick, goScore and goUpdate decode
 * bottomBarBitmap, squareSymbolBitmap and lanseBitmap only when they are null, so these three can
 * survive a screen change.
 */
public class Infor {
    
    //图片参数
    Bitmap lanseBitmap;
    /**
     * The pick-screen figure, scaled to the full screen height with its aspect kept; goPick
     * decodes it again each time.
     */
    Bitmap characterBitmap;
    Bitmap bottomBarBitmap;
    Bitmap callboardPickBitmap;
    Bitmap callboardUpdateBitmap;
    Bitmap squareSymbolBitmap;     //正方形标志图
    Bitmap circleSymbolBitmap;     //圆形标志图
    Bitmap titleBitmap;
    Bitmap scoreBarBitmap;
    /**
     * The two help pages; onDraw indexes this array with loaderView.menu.page, so that index must
     * stay 0 or 1.
     */
    Bitmap[] helpInforBitmaps;
    Bitmap lightBitmap;
    Bitmap characterBitmap2;
    /**
     * The three ability bars hold ability1.png when the matching Constant level is 1 and
     * ability2.png otherwise; updateAbility briefly shows ability3.png in one of them before it
     * settles on ability2.png.
     */
    Bitmap abilityBitmap1;
    Bitmap abilityBitmap2;
    Bitmap abilityBitmap3;
    Bitmap titleUpdateBitmap;
    Bitmap starInforBitmap;
    Bitmap updateInforBitmap;
    Bitmap abilityInforBitmap1;
    Bitmap abilityInforBitmap2;
    Bitmap abilityInforBitmap3;
    
    //绘制区域
    Rect bottomBarRect;
    /**
     * The pick screen's info board and the update screen's callboard both draw into this
     * rectangle, and most update-screen rectangles are placed as fractions of it.
     */
    Rect callboardRect;
    Rect squareSymbolPickRect;
    Rect circleSymbolRect;
    Rect helpInforRect;
    Rect scoreBarRect;
    Rect titleScoreRect;
    /**
     * Maps lightBitmap onto the screen. goUpdate resets it, and FlashLightThread keeps adding
     * rotation to it from its own thread while onDraw reads it.
     */
    Matrix lightMatrix;
    Rect characterRect2;
    Rect squareSymbolUpdateRect;
    Rect titleUpdateRect;
    Rect abilityRect1;
    Rect abilityRect2;
    Rect abilityRect3;
    Rect starInforRect;
    Rect updateInforRect;
    Rect abilityInforRect;
    
    //画笔
    Paint abilityPaint1;
    Paint abilityPaint2;
    Paint abilityPaint3;
    
    /**
     * Null until the first startFlashLight call; a thread that has ended is replaced with a new
     * one rather than restarted.
     */
    FlashLightThread flashLightThread;
    
    /**
     * Supplies the shared picPaint, textPaint and numPaint, the help page index and the holder
     * whose lock guards bitmap swaps.
     */
    LoaderSurfaceView loaderView;
    
    /**
     * Builds the paints, loads the pick screen's bitmaps and computes the layout rectangles; no
     * method in this class reassigns those rectangles later.
     */
    public Infor(LoaderSurfaceView loaderView) {
	this.loaderView = loaderView;
	
	// Each ability bar has its own paint so UpdateAbilityThread can fade one bar's alpha alone;
	// filtering smooths the scaling into the bar rectangles.
	abilityPaint1 = new Paint(); 
	abilityPaint1.setAntiAlias(true); //设置画笔为抗锯齿  
	abilityPaint1.setFilterBitmap(true);
	abilityPaint1.setDither(true); //设置画笔为抖动	
	abilityPaint2 = new Paint();
	abilityPaint2.setAntiAlias(true); //设置画笔为抗锯齿  
	abilityPaint2.setFilterBitmap(true);
	abilityPaint2.setDither(true); //设置画笔为抖动	
	abilityPaint3 = new Paint();
	abilityPaint3.setAntiAlias(true); //设置画笔为抗锯齿  
	abilityPaint3.setFilterBitmap(true);
	abilityPaint3.setDither(true); //设置画笔为抖动	
	
	// Only the array is made here; goHelp fills both slots.
	helpInforBitmaps = new Bitmap[2];

	// An IOException ends the whole block, so every bitmap after the one that failed stays null.
	try {	   	    
	    Bitmap temp = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/lanse.png"));
	    // The backdrop is scaled to half the screen width and 11/24 of its height, 400x220 on an
	    // 800x480 screen. The decoded source is recycled once the scaled bitmap is made.
	    lanseBitmap = Bitmap.createScaledBitmap(temp, Constant.TOTAL_WIDTH / 2, Constant.TOTAL_HEIGHT * 11 / 24, true);
	    temp.recycle();
	    temp = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/donald.png"));
	    // The width comes from the image's aspect ratio so the figure fills the screen height: a
	    // 300x600 image on a 480-high screen becomes 240x480.
	    characterBitmap = Bitmap.createScaledBitmap(temp, 
		    (int)((Constant.TOTAL_HEIGHT + 0.0f) / temp.getHeight() * temp.getWidth()), Constant.TOTAL_HEIGHT, true); 
	    temp.recycle();
	    bottomBarBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/bottombar.png"));
	    callboardPickBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/donald_infor.png"));
	    squareSymbolBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/square_donald.png"));
	    circleSymbolBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/circle_donald.png"));		    
	} catch (IOException e) {
	    e.printStackTrace();
	}
	
	// The bottom fifth of the screen at full width: (0, 384, 800, 480) on 800x480.
	bottomBarRect = new Rect(0, Constant.TOTAL_HEIGHT * 4 / 5, Constant.TOTAL_WIDTH, Constant.TOTAL_HEIGHT);
	// On 800x480 this is (360, 120, 760, 360), a 400x240 board whose left edge sits W/20 left of
	// the screen centre.
	callboardRect = new Rect(Constant.TOTAL_WIDTH / 2 - Constant.TOTAL_WIDTH / 20,
		Constant.TOTAL_HEIGHT / 4, Constant.TOTAL_WIDTH * 19 / 20, Constant.TOTAL_HEIGHT * 3 / 4);
	// A square of side H/5, inset from the board's top-left corner by 1/18 of the board's width
	// and 1/26 of its height: (382, 129, 478, 225) on 800x480.
	squareSymbolPickRect = new Rect(callboardRect.left + callboardRect.width() / 18,
		callboardRect.top + callboardRect.height() / 26,
		callboardRect.left + callboardRect.width() / 18 + Constant.TOTAL_HEIGHT / 5,
		callboardRect.top + callboardRect.height() / 26 + Constant.TOTAL_HEIGHT / 5);
	// A square of side H/4, centred horizontally over the lowest quarter of the screen: (340, 360,
	// 460, 480) on 800x480.
	circleSymbolRect = new Rect(Constant.TOTAL_WIDTH / 2 - Constant.TOTAL_HEIGHT / 8, Constant.TOTAL_HEIGHT * 3 / 4,
		Constant.TOTAL_WIDTH / 2 + Constant.TOTAL_HEIGHT / 8, Constant.TOTAL_HEIGHT);
	helpInforRect = new Rect(0, (int)(Constant.TOTAL_HEIGHT * 20.0f / 603),	Constant.TOTAL_WIDTH,
		(int)(Constant.TOTAL_HEIGHT * 490.0f / 603));
	// Spans W/15 to 14W/15 across and H/4 to 19H/20 down, so its height is 7/10 of the screen,
	// which drawPoints relies on. On 800x480 it is (53, 120, 746, 456).
	scoreBarRect = new Rect(Constant.TOTAL_WIDTH / 15, Constant.TOTAL_HEIGHT / 4,
		Constant.TOTAL_WIDTH * 14 / 15, Constant.TOTAL_HEIGHT * 19 / 20);	
	// The score title is placed by fractions of scoreBarRect's own size, so it moves with that
	// rectangle.
	titleScoreRect = new Rect((int)(scoreBarRect.left + 0.044345897f * scoreBarRect.width()),
		(int)(scoreBarRect.top + 0.06944445f * scoreBarRect.height()),
		(int)(scoreBarRect.left + 0.2660754f * scoreBarRect.width()),
		(int)(scoreBarRect.top + 0.21825397f * scoreBarRect.height()));
	lightMatrix = new Matrix();	
	// right is set on the next line. The width is 5/6 of the rectangle's height of 3H/4, giving
	// (40, 60, 340, 420) on 800x480.
	characterRect2 = new Rect(Constant.TOTAL_WIDTH / 20, Constant.TOTAL_HEIGHT / 8,
		0, Constant.TOTAL_HEIGHT * 7 / 8);
	characterRect2.right = Constant.TOTAL_WIDTH / 20 + 
		(int)(Constant.TOTAL_HEIGHT * 3.0f / 4.0f * 5.0f / 6.0f);
	// The fields are set in this order because each step reads earlier ones: top needs bottom, and
	// left and right need height(). On 800x480 the square is (348, 20, 448, 120). It rests on the
	// board's top edge, its side is a quarter of the board width, and it overhangs the board's
	// left edge by 1/8 of its side.
	squareSymbolUpdateRect = new Rect();
	squareSymbolUpdateRect.bottom = callboardRect.top;
	squareSymbolUpdateRect.top = squareSymbolUpdateRect.bottom - callboardRect.width() / 4;
	squareSymbolUpdateRect.left = callboardRect.left - squareSymbolUpdateRect.height() / 8;
	squareSymbolUpdateRect.right = squareSymbolUpdateRect.left + squareSymbolUpdateRect.height();
	// The update title fills the space from that square's right edge to the board's right edge and
	// starts 1/6 of the square's height lower: (448, 36, 760, 120) on 800x480.
	titleUpdateRect = new Rect();
	titleUpdateRect.bottom = callboardRect.top;
	titleUpdateRect.left = squareSymbolUpdateRect.right;
	titleUpdateRect.right = callboardRect.right;
	titleUpdateRect.top = squareSymbolUpdateRect.top + squareSymbolUpdateRect.height() / 6;
	// The three bars share a left edge and a size of half the board wide by 1/12 of it high, and
	// each sits 1/6 of the board height lower than the last. On 800x480 their tops are 160, 200
	// and 240, each bar 200x20 starting at x 401.
	abilityRect1 = new Rect();
	abilityRect1.left = (int)(callboardRect.left + callboardRect.width() * 50.0f / 477.0f);
	abilityRect1.top = callboardRect.top + callboardRect.height() / 6;
	abilityRect1.right = abilityRect1.left + callboardRect.width() / 2;
	abilityRect1.bottom = abilityRect1.top + callboardRect.height() / 12;
	abilityRect2 = new Rect();
	abilityRect2.left = (int)(callboardRect.left + callboardRect.width() * 50.0f / 477.0f);
	abilityRect2.top = callboardRect.top + callboardRect.height() / 3;
	abilityRect2.right = abilityRect2.left + callboardRect.width() / 2;
	abilityRect2.bottom = abilityRect2.top + callboardRect.height() / 12;
	abilityRect3 = new Rect();
	abilityRect3.left = (int)(callboardRect.left + callboardRect.width() * 50.0f / 477.0f);
	abilityRect3.top = callboardRect.top + callboardRect.height() / 2;
	abilityRect3.right = abilityRect3.left + callboardRect.width() / 2;
	abilityRect3.bottom = abilityRect3.top + callboardRect.height() / 12;
	// Sits 1/6 of the board height above the board's bottom, 1/6 high and 3/4 wide: (410, 280,
	// 710, 320) on 800x480.
	starInforRect = new Rect();
	starInforRect.bottom = callboardRect.bottom - callboardRect.height() / 6;
	starInforRect.top = starInforRect.bottom - callboardRect.height() / 6;
	starInforRect.left = callboardRect.left + callboardRect.width() / 8;
	starInforRect.right = starInforRect.left + callboardRect.width() * 3 / 4;
	// The cost panel, placed by fractions of the board's size: (418, 227, 678, 324) on 800x480.
	updateInforRect = new Rect();
	updateInforRect.left = (int)(callboardRect.left + callboardRect.width() * 70.0f / 477.0f);
	updateInforRect.right = (int)(callboardRect.left + callboardRect.width() * 380.0f / 477.0f);
	updateInforRect.top = (int)(callboardRect.top + callboardRect.height() * 160.0f / 358.0f);
	updateInforRect.bottom = (int)(callboardRect.top + callboardRect.height() * 305.0f / 358.0f);
	// Its bottom is updateInforRect.top, so that rectangle must be built first and the description
	// ends where the cost panel begins. On 800x480 it is (389, 146, 703, 227).
	abilityInforRect = new Rect();
	abilityInforRect.left = (int)(callboardRect.left + callboardRect.width() * 35.0f / 477.0f);
	abilityInforRect.right = (int)(callboardRect.left + callboardRect.width() * 410.0f / 477.0f);
	abilityInforRect.top = (int)(callboardRect.top + callboardRect.height() * 40.0f / 358.0f);
	abilityInforRect.bottom = updateInforRect.top;
    }
    
    /**
     * Recycles only the bitmaps of the screen being left. Leaving the update screen keeps
     * lanseBitmap, bottomBarBitmap and squareSymbolBitmap, and the null checks below then reuse
     * them instead of decoding them again.
     */
    public void goPick() {
	
	if(Constant.state == Constant.STATE_HELP) {
	    helpInforBitmaps[0].recycle();
	    helpInforBitmaps[0] = null;
	    helpInforBitmaps[1].recycle();
	    helpInforBitmaps[1] = null;
	} else if(Constant.state == Constant.STATE_SCORE) {
	    titleBitmap.recycle();
	    titleBitmap = null;
	    scoreBarBitmap.recycle();
	    scoreBarBitmap = null;	    
	} else if(Constant.state == Constant.STATE_UPDATE) {
	    stopFlashLight();
	    lightBitmap.recycle();
	    lightBitmap = null;
	    characterBitmap2.recycle();
	    characterBitmap2 = null;
	    callboardUpdateBitmap.recycle();
	    callboardUpdateBitmap = null;
	    titleUpdateBitmap.recycle();
	    titleUpdateBitmap = null;
	    abilityBitmap1.recycle();
	    abilityBitmap1 = null;
	    abilityBitmap2.recycle();
	    abilityBitmap2 = null;
	    abilityBitmap3.recycle();
	    abilityBitmap3 = null;
	    starInforBitmap.recycle();
	    starInforBitmap = null;
	    updateInforBitmap.recycle();
	    updateInforBitmap = null;
	    abilityInforBitmap1.recycle();
	    abilityInforBitmap1 = null;
	    abilityInforBitmap2.recycle();
	    abilityInforBitmap2 = null;
	    abilityInforBitmap3.recycle();
	    abilityInforBitmap3 = null;
	}
	    	
	try {
	    // This is null only if a screen without the backdrop came in between; otherwise the bitmap
	    // from the previous screen is kept.
	    if(lanseBitmap == null) {
		Bitmap temp = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/lanse.png"));
		lanseBitmap = Bitmap.createScaledBitmap(temp, Constant.TOTAL_WIDTH / 2, Constant.TOTAL_HEIGHT * 11 / 24, true);
		temp.recycle();
	    }
	    // The figure, the board and the circle are decoded every time, because every other screen
	    // either recycles them or never loads them.
	    Bitmap temp = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/donald.png"));
	    characterBitmap = Bitmap.createScaledBitmap(temp, 
		    (int)((Constant.TOTAL_HEIGHT + 0.0f) / temp.getHeight() * temp.getWidth()), Constant.TOTAL_HEIGHT, true); 
	    temp.recycle();
	    if(bottomBarBitmap == null) {
		bottomBarBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/bottombar.png"));
	    }
	    callboardPickBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/donald_infor.png"));
	    if(squareSymbolBitmap == null) {
		squareSymbolBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/square_donald.png"));
	    }
	    circleSymbolBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/circle_donald.png"));	    

	} catch (IOException e) {
	    e.printStackTrace();
	}	    
    }

    /**
     * Leaving the pick screen recycles everything, bottomBarBitmap included. Leaving the score or
     * update screen keeps bottomBarBitmap loaded for a later null check to reuse. From the update
     * screen, squareSymbolBitmap and lanseBitmap are also recycled, because the help screen draws
     * neither.
     */
    public void goHelp() {
	if(Constant.state == Constant.STATE_PICK) {
	    lanseBitmap.recycle();
	    lanseBitmap = null;
	    characterBitmap.recycle();
	    characterBitmap = null;
	    bottomBarBitmap.recycle();
	    bottomBarBitmap = null;
	    callboardPickBitmap.recycle();
	    callboardPickBitmap = null;
	    squareSymbolBitmap.recycle();
	    squareSymbolBitmap = null;
	    circleSymbolBitmap.recycle();
	    circleSymbolBitmap = null;
	} else if(Constant.state == Constant.STATE_SCORE) {
	    titleBitmap.recycle();
	    titleBitmap = null;
	    scoreBarBitmap.recycle();
	    scoreBarBitmap = null;
	} else if(Constant.state == Constant.STATE_UPDATE) {
	    stopFlashLight();
	    lightBitmap.recycle();
	    lightBitmap = null;
	    characterBitmap2.recycle();
	    characterBitmap2 = null;
	    callboardUpdateBitmap.recycle();
	    callboardUpdateBitmap = null;
	    squareSymbolBitmap.recycle();
	    squareSymbolBitmap = null;
	    lanseBitmap.recycle();
	    lanseBitmap = null;
	    titleUpdateBitmap.recycle();
	    titleUpdateBitmap = null;
	    abilityBitmap1.recycle();
	    abilityBitmap1 = null;
	    abilityBitmap2.recycle();
	    abilityBitmap2 = null;
	    abilityBitmap3.recycle();
	    abilityBitmap3 = null;
	    starInforBitmap.recycle();
	    starInforBitmap = null;
	    updateInforBitmap.recycle();
	    updateInforBitmap = null;
	    abilityInforBitmap1.recycle();
	    abilityInforBitmap1 = null;
	    abilityInforBitmap2.recycle();
	    abilityInforBitmap2 = null;
	    abilityInforBitmap3.recycle();
	    abilityInforBitmap3 = null;
	}

	// Both pages are loaded together so turning a page needs no decoding; if the first decode
	// fails, the second slot is left unset.
	try {	   	    
	    helpInforBitmaps[0] = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/donald_help1.png"));
	    helpInforBitmaps[1] = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/donald_help2.png"));	    
	} catch (IOException e) {
	    e.printStackTrace();
	}
	    
    }
    
    /**
     * Leaving the pick screen keeps bottomBarBitmap because the score screen draws it too. Leaving
     * the update screen also keeps it, while squareSymbolBitmap and lanseBitmap are recycled.
     */
    public void goScore() {
	if(Constant.state == Constant.STATE_PICK) {
	    lanseBitmap.recycle();
	    lanseBitmap = null;
	    characterBitmap.recycle();
	    characterBitmap = null;
	    callboardPickBitmap.recycle();
	    callboardPickBitmap = null;
	    squareSymbolBitmap.recycle();
	    squareSymbolBitmap = null;
	    circleSymbolBitmap.recycle();
	    circleSymbolBitmap = null;
	} else if(Constant.state == Constant.STATE_HELP) {
	    helpInforBitmaps[0].recycle();
	    helpInforBitmaps[0] = null;
	    helpInforBitmaps[1].recycle();
	    helpInforBitmaps[1] = null;
	} else if(Constant.state == Constant.STATE_UPDATE) {
	    stopFlashLight();
	    lightBitmap.recycle();
	    lightBitmap = null;
	    characterBitmap2.recycle();
	    characterBitmap2 = null;
	    callboardUpdateBitmap.recycle();
	    callboardUpdateBitmap = null;
	    squareSymbolBitmap.recycle();
	    squareSymbolBitmap = null;
	    lanseBitmap.recycle();
	    lanseBitmap = null;
	    titleUpdateBitmap.recycle();
	    titleUpdateBitmap = null;
	    abilityBitmap1.recycle();
	    abilityBitmap1 = null;
	    abilityBitmap2.recycle();
	    abilityBitmap2 = null;
	    abilityBitmap3.recycle();
	    abilityBitmap3 = null;
	    starInforBitmap.recycle();
	    starInforBitmap = null;
	    updateInforBitmap.recycle();
	    updateInforBitmap = null;
	    abilityInforBitmap1.recycle();
	    abilityInforBitmap1 = null;
	    abilityInforBitmap2.recycle();
	    abilityInforBitmap2 = null;
	    abilityInforBitmap3.recycle();
	    abilityInforBitmap3 = null;
	}
	try {
	    if(bottomBarBitmap == null) {
		bottomBarBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/bottombar.png"));
	    }
	    // The title and score bar are always decoded fresh, because every go* method that leaves
	    // the score screen recycles them.
	    titleBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/title.png"));
	    scoreBarBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/scorebar.png"));
	} catch(IOException e) {
	    e.printStackTrace();
	}
	
    }
    
    /**
     * Coming from the pick screen keeps the backdrop, the bottom bar and the square symbol, which
     * the update screen also draws, so only the figure, the board and the circle are recycled.
     */
    public void goUpdate() {
	if(Constant.state == Constant.STATE_PICK) {
	    characterBitmap.recycle();
	    characterBitmap = null;
	    callboardPickBitmap.recycle();
	    callboardPickBitmap = null;
	    circleSymbolBitmap.recycle();
	    circleSymbolBitmap = null;
	} else if(Constant.state == Constant.STATE_HELP) {
	    helpInforBitmaps[0].recycle();
	    helpInforBitmaps[0] = null;
	    helpInforBitmaps[1].recycle();
	    helpInforBitmaps[1] = null;
	} else if(Constant.state == Constant.STATE_SCORE) {
	    titleBitmap.recycle();
	    titleBitmap = null;
	    scoreBarBitmap.recycle();
	    scoreBarBitmap = null;
        }
	
	try {
	    if(bottomBarBitmap == null) {
		bottomBarBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/bottombar.png"));
	    }
	    if(squareSymbolBitmap == null) {
		squareSymbolBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/square_donald.png"));
	    }
	    lightBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/light.png"));
	    // setTranslate replaces the whole matrix, which drops any rotation left from an earlier
	    // visit. preScale then stretches the light to half the screen width and 2/3 of its height,
	    // so on 800x480 it covers (0, 80) to (400, 400) before any rotation.
	    lightMatrix.setTranslate(0, Constant.TOTAL_HEIGHT / 6);
	    lightMatrix.preScale((Constant.TOTAL_WIDTH / 2.0f) / lightBitmap.getWidth(), 
		    (Constant.TOTAL_HEIGHT * 2.0f / 3.0f) / lightBitmap.getHeight());
	    characterBitmap2 = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/donald2.png"));
	    callboardUpdateBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/callboard.png"));
	    titleUpdateBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/title_update.png"));
	    if(lanseBitmap == null) {
		Bitmap temp = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/lanse.png"));
		lanseBitmap = Bitmap.createScaledBitmap(temp, Constant.TOTAL_WIDTH / 2, Constant.TOTAL_HEIGHT * 11 / 24, true);
		temp.recycle();
	    }
	    // A level of 1 picks ability1.png and any other level picks ability2.png, the same image
	    // UpdateAbilityThread leaves in a bar after an upgrade.
	    if(Constant.ABILITY_ONE_LEVEL == 1) {
		abilityBitmap1 = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/ability1.png"));
	    } else {
		abilityBitmap1 = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/ability2.png"));
	    }
	    if(Constant.ABILITY_TWO_LEVEL == 1) {
		abilityBitmap2 = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/ability1.png"));
	    } else {
		abilityBitmap2 = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/ability2.png"));
	    }
	    if(Constant.ABILITY_THREE_LEVEL == 1) {
		abilityBitmap3 = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/ability1.png"));
	    } else {
		abilityBitmap3 = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/ability2.png"));
	    }
	    starInforBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/star_infor.png"));
	    updateInforBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/update_infor.png"));
	    abilityInforBitmap1 = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/ability_infor1.png"));
	    abilityInforBitmap2 = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/ability_infor2.png"));
	    abilityInforBitmap3 = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/infor/ability_infor3.png"));
	} catch (IOException e) {
	    e.printStackTrace();
	} 
    }

    /**
     * Leaves the update screen without reading Constant.state, so it requires the update bitmaps
     * to be loaded and the light thread to have been started. bottomBarBitmap is the only
     * update-screen bitmap it keeps.
     */
    public void goStart() {
	//回收资源
	stopFlashLight();
	lightBitmap.recycle();
	lightBitmap = null;
	characterBitmap2.recycle();
	characterBitmap2 = null;
	callboardUpdateBitmap.recycle();
	callboardUpdateBitmap = null;
	squareSymbolBitmap.recycle();
	squareSymbolBitmap = null;
	lanseBitmap.recycle();
	lanseBitmap = null;
	titleUpdateBitmap.recycle();
	titleUpdateBitmap = null;
	abilityBitmap1.recycle();
	abilityBitmap1 = null;
	abilityBitmap2.recycle();
	abilityBitmap2 = null;
	abilityBitmap3.recycle();
	abilityBitmap3 = null;
	starInforBitmap.recycle();
	starInforBitmap = null;
	updateInforBitmap.recycle();
	updateInforBitmap = null;
	abilityInforBitmap1.recycle();
	abilityInforBitmap1 = null;
	abilityInforBitmap2.recycle();
	abilityInforBitmap2 = null;
	abilityInforBitmap3.recycle();
	abilityInforBitmap3 = null;
    }
    
    /**
     * Draws the screen named by Constant.state from the loaded fields, so the matching go* call
     * must already have run, because each bitmap is drawn without a null check. Any failure
     * propagates to the caller through the throws clause.
     */
    public void onDraw(Canvas canvas) throws Exception {
	if(Constant.state == Constant.STATE_PICK) {
	    // Later draw calls paint over earlier ones. The backdrop goes first, at y 100 on a
	    // 480-high screen, and the figure is then drawn from the top-left corner over it. The
	    // circle symbol comes after the bottom bar it overlaps.
	    canvas.drawBitmap(lanseBitmap, 0.0f, 0.20833333f * Constant.TOTAL_HEIGHT, loaderView.picPaint);
	    canvas.drawBitmap(characterBitmap, 0.0f, 0.0f, loaderView.picPaint);
	    canvas.drawBitmap(callboardPickBitmap, null, callboardRect, loaderView.picPaint);
	    canvas.drawBitmap(squareSymbolBitmap, null, squareSymbolPickRect, loaderView.picPaint);
	    canvas.drawBitmap(bottomBarBitmap, null, bottomBarRect, loaderView.picPaint);
	    canvas.drawBitmap(circleSymbolBitmap, null, circleSymbolRect, loaderView.picPaint);
	} else if(Constant.state == Constant.STATE_HELP){
	    // The page is chosen by the menu's page index, which must be 0 or 1.
	    canvas.drawBitmap(helpInforBitmaps[loaderView.menu.page], null, helpInforRect, loaderView.picPaint);
	} else if(Constant.state == Constant.STATE_SCORE) {
	    canvas.drawBitmap(bottomBarBitmap, null, bottomBarRect, loaderView.picPaint);
	    canvas.drawBitmap(scoreBarBitmap, null, scoreBarRect, loaderView.picPaint);
	    canvas.drawBitmap(titleBitmap, null, titleScoreRect, loaderView.picPaint);
	    drawPoints(canvas);
	} else if(Constant.state == Constant.STATE_UPDATE) {
	    canvas.drawBitmap(lanseBitmap, 0.0f, 0.20833333f * Constant.TOTAL_HEIGHT, loaderView.picPaint);
	    // lightMatrix is rotated by FlashLightThread between frames, so the light spins while
	    // everything else stays still.
	    canvas.drawBitmap(lightBitmap, lightMatrix, loaderView.picPaint);
	    canvas.drawBitmap(characterBitmap2, null, characterRect2, loaderView.picPaint);
	    canvas.drawBitmap(bottomBarBitmap, null, bottomBarRect, loaderView.picPaint);
	    canvas.drawBitmap(squareSymbolBitmap, null, squareSymbolUpdateRect, loaderView.picPaint);
	    canvas.drawBitmap(titleUpdateBitmap, null, titleUpdateRect, loaderView.picPaint);
	    canvas.drawBitmap(callboardUpdateBitmap, null, callboardRect, loaderView.picPaint);
	    
	    // Index 0 shows the three bars with their labels and the star count, and 1 to 3 show the
	    // description and cost of one ability. Any other value draws only the shared frame above.
	    if(Constant.UPDATE_ABILITY_INDEX == 0) {
		// Labels are 1/15 of the board height in size and sit 1/45 of it above each bar: 16 px
		// text with baselines at 155, 195 and 235 on 800x480. The size is reset afterwards because
		// textPaint belongs to loaderView and is shared.
		loaderView.textPaint.setTextSize(callboardRect.height() / 15);
		canvas.drawText("平衡：", abilityRect1.left, 
			abilityRect1.top - callboardRect.height() / 45, loaderView.textPaint);
		canvas.drawText("能力：", abilityRect1.left,
			abilityRect2.top - callboardRect.height() / 45, loaderView.textPaint);
		canvas.drawText("跳远：", abilityRect1.left,
			abilityRect3.top - callboardRect.height() / 45, loaderView.textPaint);
		loaderView.textPaint.setTextSize(Constant.TEXT_PAINT_SIZE);
		// The bars use their own paints, whose alpha UpdateAbilityThread ramps up during an
		// upgrade.
		canvas.drawBitmap(abilityBitmap1, null, abilityRect1, abilityPaint1);
		canvas.drawBitmap(abilityBitmap2, null, abilityRect2, abilityPaint2);
		canvas.drawBitmap(abilityBitmap3, null, abilityRect3, abilityPaint3);
		canvas.drawBitmap(starInforBitmap, null, starInforRect, loaderView.picPaint);
		// The count is 4/5 of the star panel's height in size, starts 2/5 across the panel and has
		// its baseline 1/10 of the height up from the bottom: size 32 at (530, 316) on 800x480.
		loaderView.textPaint.setTextSize(starInforRect.height() * 4 / 5);
		String str = "" + Constant.STAR_NUM;
		canvas.drawText(str, starInforRect.left + starInforRect.width() * 2 / 5, 
			starInforRect.bottom - starInforRect.height() / 10, loaderView.textPaint);
		loaderView.textPaint.setTextSize(Constant.TEXT_PAINT_SIZE);
	    } else if(Constant.UPDATE_ABILITY_INDEX == 1) {
		// The text size follows the description area at 0.4 of its height, about 32 px on 800x480.
		float fontSize = abilityInforRect.height() * 0.4f;
		loaderView.textPaint.setTextSize(fontSize);
		canvas.drawText("更好的平衡：", abilityInforRect.left, abilityInforRect.top + fontSize / 3.0f,
			loaderView.textPaint);
		canvas.drawBitmap(abilityInforBitmap1, null, abilityInforRect, loaderView.picPaint);
		canvas.drawBitmap(updateInforBitmap, null, updateInforRect, loaderView.picPaint);
		String str = "" + Constant.STAR_NUM;
		// The star count is drawn in black one pixel right and down, then in white on top, which
		// gives it a shadow; the paint stays white after this branch.
		loaderView.textPaint.setColor(Color.BLACK);
		// x is 45/342 of the cost panel's width in from its left edge, moved back half a font size
		// per digit so the number sits roughly centred there. On 800x480 a two-digit count starts
		// near 418 + 34 - 32 = 420.
		canvas.drawText(str, updateInforRect.left + updateInforRect.width() * 45.0f / 342 -
			str.length() * fontSize / 2.0f + 1,
			updateInforRect.bottom + 1, loaderView.textPaint);
		loaderView.textPaint.setColor(Color.WHITE);
		canvas.drawText(str, updateInforRect.left + updateInforRect.width() * 45.0f / 342 -
			str.length() * fontSize / 2.0f,
			updateInforRect.bottom, loaderView.textPaint);
		// The cost of the first ability is centred the same way at 220/342 of the panel width,
		// with its baseline 50/154 of the panel height down and raised by 1/8 of the font size.
		str = "" + Constant.ABILITY_ONE_STAR_NEED;
		canvas.drawText(str, updateInforRect.left + updateInforRect.width() * 220.0f / 342 -
			str.length() * fontSize / 2.0f,
			updateInforRect.top + updateInforRect.height() * 50.0f / 154 - 
			fontSize / 8.0f, loaderView.textPaint);
		loaderView.textPaint.setTextSize(Constant.TEXT_PAINT_SIZE);
	    } else if(Constant.UPDATE_ABILITY_INDEX == 2) {
		// Same layout as index 1, with the second ability's picture and cost.
		float fontSize = abilityInforRect.height() * 0.4f;
		loaderView.textPaint.setTextSize(fontSize);
		canvas.drawText("宽的平衡木：", abilityInforRect.left, abilityInforRect.top + fontSize / 3.0f,
			loaderView.textPaint);
		canvas.drawBitmap(abilityInforBitmap2, null, abilityInforRect, loaderView.picPaint);
		canvas.drawBitmap(updateInforBitmap, null, updateInforRect, loaderView.picPaint);
		String str = "" + Constant.STAR_NUM;
		loaderView.textPaint.setColor(Color.BLACK);
		canvas.drawText(str, updateInforRect.left + updateInforRect.width() * 45.0f / 342 -
			str.length() * fontSize / 2.0f + 1,
			updateInforRect.bottom + 1, loaderView.textPaint);
		loaderView.textPaint.setColor(Color.WHITE);
		canvas.drawText(str, updateInforRect.left + updateInforRect.width() * 45.0f / 342 -
			str.length() * fontSize / 2.0f,
			updateInforRect.bottom, loaderView.textPaint);
		str = "" + Constant.ABILITY_TWO_STAR_NEED;
		canvas.drawText(str, updateInforRect.left + updateInforRect.width() * 220.0f / 342 -
			str.length() * fontSize / 2.0f,
			updateInforRect.top + updateInforRect.height() * 50.0f / 154 - 
			fontSize / 8.0f, loaderView.textPaint);
		loaderView.textPaint.setTextSize(Constant.TEXT_PAINT_SIZE);
	    } else if(Constant.UPDATE_ABILITY_INDEX == 3) {
		// Same layout as index 1, with the third ability's picture and cost.
		float fontSize = abilityInforRect.height() * 0.4f;
		loaderView.textPaint.setTextSize(fontSize);
		canvas.drawText("完美着陆：", abilityInforRect.left, abilityInforRect.top + fontSize / 3.0f,
			loaderView.textPaint);
		canvas.drawBitmap(abilityInforBitmap3, null, abilityInforRect, loaderView.picPaint);
		canvas.drawBitmap(updateInforBitmap, null, updateInforRect, loaderView.picPaint);
		String str = "" + Constant.STAR_NUM;
		loaderView.textPaint.setColor(Color.BLACK);
		canvas.drawText(str, updateInforRect.left + updateInforRect.width() * 45.0f / 342 -
			str.length() * fontSize / 2.0f + 1,
			updateInforRect.bottom + 1, loaderView.textPaint);
		loaderView.textPaint.setColor(Color.WHITE);
		canvas.drawText(str, updateInforRect.left + updateInforRect.width() * 45.0f / 342 -
			str.length() * fontSize / 2.0f,
			updateInforRect.bottom, loaderView.textPaint);
		str = "" + Constant.ABILITY_THREE_STAR_NEED;
		canvas.drawText(str, updateInforRect.left + updateInforRect.width() * 220.0f / 342 -
			str.length() * fontSize / 2.0f,
			updateInforRect.top + updateInforRect.height() * 50.0f / 154 - 
			fontSize / 8.0f, loaderView.textPaint);
		loaderView.textPaint.setTextSize(Constant.TEXT_PAINT_SIZE);
	    }
	}    
    }
    
    /**
     * Writes the score screen's numbers with loaderView.numPaint. Each y is H/4 plus a fraction of
     * 7H/10, which are scoreBarRect's top and height, so the rows follow the bar. Each x starts at
     * W/15, the bar's left edge, plus a fraction of the whole screen width, and is pulled left by
     * a third of NUM_PAINT_SIZE per digit to centre the number near X.
     */
    private void drawPoints(Canvas canvas) {
	//绘制分数
	String temp;
	float X = Constant.TOTAL_WIDTH / 15 + 0.19216555f * Constant.TOTAL_WIDTH;
	temp = "" + Constant.FIRST_SCORE;
	// On 800x480 the first score's baseline is 120 + 0.466 x 336, about 277.
	canvas.drawText(temp, X - temp.length() * Constant.NUM_PAINT_SIZE / 3, 
		Constant.TOTAL_HEIGHT / 4 + 0.46626985f * Constant.TOTAL_HEIGHT * 7 / 10, 
		loaderView.numPaint);
	temp = "" + Constant.SECOND_SCORE;
	canvas.drawText(temp, X - temp.length() * Constant.NUM_PAINT_SIZE / 3, 
		Constant.TOTAL_HEIGHT / 4 + 0.5257937f * Constant.TOTAL_HEIGHT * 7 / 10, 
		loaderView.numPaint);
	temp = "" + Constant.THIRD_SCORE;
	canvas.drawText(temp, X - temp.length() * Constant.NUM_PAINT_SIZE / 3, 
		Constant.TOTAL_HEIGHT / 4 + 0.58531743f * Constant.TOTAL_HEIGHT * 7 / 10, 
		loaderView.numPaint);

	// The second column puts the target and total scores at the same heights as the first two
	// rows.
	X = Constant.TOTAL_WIDTH / 15 + 0.5092387f * Constant.TOTAL_WIDTH;
	temp = "" + Constant.TARGET_SCORE;
	canvas.drawText(temp, X - temp.length() * Constant.NUM_PAINT_SIZE / 3, 
		Constant.TOTAL_HEIGHT / 4 + 0.46626985f * Constant.TOTAL_HEIGHT * 7 / 10, 
		loaderView.numPaint);
	temp = "" + Constant.TOTAL_SCORE;
	canvas.drawText(temp, X - temp.length() * Constant.NUM_PAINT_SIZE / 3, 
		Constant.TOTAL_HEIGHT / 4 + 0.5257937f * Constant.TOTAL_HEIGHT * 7 / 10, 
		loaderView.numPaint);

	X = Constant.TOTAL_WIDTH / 15 + 0.4323725f * Constant.TOTAL_WIDTH;
	// The star count is drawn here and again at a second position below, both from the same temp
	// string.
	temp = "" + Constant.STAR_NUM;
	canvas.drawText(temp, X - temp.length() * Constant.NUM_PAINT_SIZE / 3, 
		Constant.TOTAL_HEIGHT / 4 + 0.5952381f * Constant.TOTAL_HEIGHT * 7 / 10, 
		loaderView.numPaint);

	X = Constant.TOTAL_WIDTH / 15 + 0.69179606f * Constant.TOTAL_WIDTH;
	canvas.drawText(temp, X - temp.length() * Constant.NUM_PAINT_SIZE / 3, 
		Constant.TOTAL_HEIGHT / 4 + 0.28174603f * Constant.TOTAL_HEIGHT * 7 / 10, 
		loaderView.numPaint);

	// The last number is the total score, pulled left by only a sixth of NUM_PAINT_SIZE per digit
	// instead of a third.
	X = Constant.TOTAL_WIDTH / 15 + 0.6821878f * Constant.TOTAL_WIDTH;
	temp = "" + Constant.TOTAL_SCORE;
	canvas.drawText(temp, X - temp.length() * Constant.NUM_PAINT_SIZE / 6, 
		Constant.TOTAL_HEIGHT / 4 + 0.20833333f * Constant.TOTAL_HEIGHT * 7 / 10, 
		loaderView.numPaint);
    }
    
    /**
     * Turns the light by one degree every 50 ms, about 20 degrees a second or one full turn in
     * roughly 18 s, until flag is cleared.
     */
    private class FlashLightThread extends Thread {
	
	// True from the start, so a screen left before the thread runs still stops it.
	volatile boolean flag = true;
	
	@Override
	public void run() {
	    while(flag) {
		// preRotate acts in the bitmap's own coordinates, before the matrix's scale and
		// translation, so the pivot is the bitmap's pixel centre and the light spins in place on
		// screen.
		lightMatrix.preRotate(1.0f, 
			lightBitmap.getWidth() / 2,
			lightBitmap.getHeight() / 2);
		try {
		    sleep(50);
		} catch (Exception e) {
		}
	    }
	}
    }
    
    /**
     * A thread is started only if none exists or the last one has ended, so repeated calls never
     * run two rotators at once; a new Thread is made each time because one cannot be started
     * twice.
     */
    public void startFlashLight() {
	if(flashLightThread == null || !flashLightThread.isAlive()) {
	    flashLightThread = new FlashLightThread();
	    flashLightThread.start();
	}
    }

    /**
     * Stops the light's thread and waits for it to end, so its bitmap can then be recycled.
     */
    private void stopFlashLight() {
	// Clearing flag lets the loop exit after its current sleep, so join may wait up to about 50
	// ms.
	flashLightThread.flag = false;
	try {
	    flashLightThread.join();
	} catch (InterruptedException e) {
	}
    }

    /**
     * Shows ability3.png in the chosen bar at once, then starts UpdateAbilityThread for the sound,
     * the swap to ability2.png and the fade-in. Indexes other than 1 to 3 change no bitmap but
     * still start the thread, which then only plays the sound.
     */
    public void updateAbility(int abilityIndex) {
	// The bar is swapped under the holder's lock, between two frames of the draw loop.
	synchronized(loaderView.holder) {
	    switch(abilityIndex) {
	    case 1:
		abilityBitmap1.recycle();
		abilityBitmap1 = null;
		try {
		    abilityBitmap1 = BitmapFactory.decodeStream(
			    Constant.mainActivity.getAssets().open("loader/infor/ability3.png"));
		} catch (IOException e) {
		    e.printStackTrace();
		}
		break;
	    case 2:
		abilityBitmap2.recycle();
		abilityBitmap2 = null;
		try {
		    abilityBitmap2 = BitmapFactory.decodeStream(
			    Constant.mainActivity.getAssets().open("loader/infor/ability3.png"));
		} catch (IOException e) {
		    e.printStackTrace();
		}
		break;
	    case 3:
		abilityBitmap3.recycle();
		abilityBitmap3 = null;
		try {
		    abilityBitmap3 = BitmapFactory.decodeStream(
			    Constant.mainActivity.getAssets().open("loader/infor/ability3.png"));
		} catch (IOException e) {
		    e.printStackTrace();
		}
		break;
	    }
	}
	new UpdateAbilityThread(abilityIndex).start();
    }

    /**
     * After the sound, the thread waits 240 ms and swaps the bar. The bar's paint alpha then goes
     * 0, 21, ..., 231 in 12 steps 40 ms apart and ends at 255, about 720 ms in all.
     */
    private class UpdateAbilityThread extends Thread {

	/**
	 * 1, 2 or 3 selects the bar and its paint; any other value only plays the sound.
	 */
	int abilityIndex;
	
	public UpdateAbilityThread(int abilityIndex) {
	    this.abilityIndex = abilityIndex;
	}
	
	@Override
	public void run() {
	    Constant.mainActivity.playSound(Constant.SOUND_LOADER_UPDATE);
	    try {
		sleep(240);
	    } catch (Exception e) {
	    }
	    switch(abilityIndex) {
	    case 1:
		// The bar is swapped under the holder's lock, between two frames of the draw loop.
		synchronized(loaderView.holder) {
		    abilityBitmap1.recycle();
		    abilityBitmap1 = null;
		    try {
			abilityBitmap1 = BitmapFactory.decodeStream(
				Constant.mainActivity.getAssets().open("loader/infor/ability2.png"));
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
		// The fade changes only the paint, so it runs outside the lock, and onDraw uses each new
		// alpha on its next frame.
		for(int i = 0; i < 12; i++) {
		    abilityPaint1.setAlpha(i * 21);
		    try {
			sleep(40);
		    } catch (Exception e) {
		    }
		}
		abilityPaint1.setAlpha(255);
		break;
	    case 2:
		// Same swap and fade as case 1, for the second bar.
		synchronized(loaderView.holder) {
		    abilityBitmap2.recycle();
		    abilityBitmap2 = null;
		    try {
			abilityBitmap2 = BitmapFactory.decodeStream(
				Constant.mainActivity.getAssets().open("loader/infor/ability2.png"));
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
		for(int i = 0; i < 12; i++) {
		    abilityPaint2.setAlpha(i * 21);
		    try {
			sleep(40);
		    } catch (Exception e) {
		    }
		}	
		abilityPaint2.setAlpha(255);
		break;
	    case 3:
		// Same swap and fade as case 1, for the third bar.
		synchronized(loaderView.holder) {
		    abilityBitmap3.recycle();
		    abilityBitmap3 = null;
		    try {
			abilityBitmap3 = BitmapFactory.decodeStream(
				Constant.mainActivity.getAssets().open("loader/infor/ability2.png"));
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
		for(int i = 0; i < 12; i++) {
		    abilityPaint3.setAlpha(i * 21);
		    try {
			sleep(40);
		    } catch (Exception e) {
		    }
		}
		abilityPaint3.setAlpha(255);
		
		break;
	    }
	}	
    }
}
