package com.valnemex.d9.disneygame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.IOException;

/**
 * The top layer of the four loader screens: their buttons, the help page number and the two
 * confirm dialogs, picked by Constant.state (1 to 4) in onDraw. The button focused by
 * Constant.MENU_INDEX shows the pressed image. Like Infor, each goX method recycles what the
 * screen being left holds and loads what the next one draws, and sets the rects that
 * LoaderSurfaceView.onTouchEvent tests for that screen.
 */
public class Menu {
    
    //图片参数
    Bitmap buttonBitmap;
    /**
     * GameSurfaceView draws this over its continue button, so goStart keeps it loaded.
     */
    public Bitmap buttonDownBitmap;
    Bitmap dialogBitmap;
    
    //按钮区域
    Rect helpRect;
    Rect scoreRect;
    Rect startRect;
    Rect closeRect;
    Rect leftArrowRect;
    Rect rightArrowRect;
    Rect homeRect;
    Rect resetRect;
    Rect okScoreRect;
    Rect noScoreRect;
    Rect returnRect;
    Rect updateRect1;
    Rect updateRect2;
    Rect updateRect3;
    Rect okUpdateRect;
    Rect noUpdateRect;
    Rect dialogRect;
    
    int page;                  //帮助页码，0或1
    boolean ifShowingReset;    //是否显示重置对话框
    boolean ifFlashOn;         //焦点按钮闪烁
    
    //按钮大小
    int buttonWidth;
    int buttonHeight;
    
    LoaderSurfaceView loaderView;
    
    public Menu(LoaderSurfaceView loaderView) {
	this.loaderView = loaderView;
	
	buttonWidth = Constant.TOTAL_WIDTH / 6;
	buttonHeight = Constant.TOTAL_HEIGHT / 10;
	// The score screen's dialog covers the middle half of the screen each way. With an
	// 800x480 screen it is (200, 120)-(600, 360).
	dialogRect = new Rect(Constant.TOTAL_WIDTH / 4, Constant.TOTAL_HEIGHT / 4,
		Constant.TOTAL_WIDTH * 3 / 4, Constant.TOTAL_HEIGHT * 3 / 4);
	
	// Loads the same set as goPick so the state-1 screen can be drawn straight away.
	buttonBitmap = loadBitmap(buttonBitmap, "button");
	buttonDownBitmap = loadBitmap(buttonDownBitmap, "button_down");
	setPickRects();
    }
    
    public void goPick() {
	recycleDialog();
	buttonBitmap = loadBitmap(buttonBitmap, "button");
	setPickRects();
    }
    
    public void goHelp() {
	recycleDialog();
	buttonBitmap = loadBitmap(buttonBitmap, "button");
	page = 0;
	// The three buttons share the bottom row: previous page, close, next page.
	leftArrowRect = new Rect(Constant.TOTAL_WIDTH / 40, Constant.TOTAL_HEIGHT * 39 / 40 - buttonHeight,
		Constant.TOTAL_WIDTH / 40 + buttonWidth, Constant.TOTAL_HEIGHT * 39 / 40);
	closeRect = new Rect(leftArrowRect);
	closeRect.offsetTo(Constant.TOTAL_WIDTH / 2 - buttonWidth / 2, leftArrowRect.top);
	rightArrowRect = new Rect(leftArrowRect);
	rightArrowRect.offsetTo(Constant.TOTAL_WIDTH * 39 / 40 - buttonWidth, leftArrowRect.top);
    }
    
    public void goScore() {
	// The update screen's dialog is kept, because the score screen draws it too.
	buttonBitmap = loadBitmap(buttonBitmap, "button");
	dialogBitmap = loadBitmap(dialogBitmap, "dialog");
	ifShowingReset = false;
	// Help, home and reset stand in one column in the top right corner, above Infor's score bar,
	// which starts at H/4. With H = 480 they are 34 px tall and end at y = 118.
	int height = Constant.TOTAL_HEIGHT / 14;
	int left = Constant.TOTAL_WIDTH * 39 / 40 - buttonWidth;
	helpRect = new Rect(left, Constant.TOTAL_HEIGHT / 60, left + buttonWidth, Constant.TOTAL_HEIGHT / 60 + height);
	homeRect = new Rect(helpRect);
	homeRect.offset(0, height + Constant.TOTAL_HEIGHT / 120);
	resetRect = new Rect(homeRect);
	resetRect.offset(0, height + Constant.TOTAL_HEIGHT / 120);
	// Confirm on the left, cancel on the right, near the bottom of the dialog.
	okScoreRect = new Rect(dialogRect.left + Constant.TOTAL_WIDTH / 20, dialogRect.bottom - Constant.TOTAL_HEIGHT / 20 - buttonHeight,
		dialogRect.left + Constant.TOTAL_WIDTH / 20 + buttonWidth, dialogRect.bottom - Constant.TOTAL_HEIGHT / 20);
	noScoreRect = new Rect(okScoreRect);
	noScoreRect.offsetTo(dialogRect.right - Constant.TOTAL_WIDTH / 20 - buttonWidth, okScoreRect.top);
    }
    
    public void goUpdate() {
	buttonBitmap = loadBitmap(buttonBitmap, "button");
	dialogBitmap = loadBitmap(dialogBitmap, "dialog");
	// The bottom row runs score, home, start from left to right, ending where the pick screen's
	// start button stands.
	setPickRects();
	returnRect = new Rect(scoreRect);
	scoreRect.offset(-(buttonWidth + Constant.TOTAL_WIDTH / 40), 0);
	// Help sits in the top left corner, above Infor's character, which starts at H/8.
	helpRect = new Rect(Constant.TOTAL_WIDTH / 80, Constant.TOTAL_HEIGHT / 80,
		Constant.TOTAL_WIDTH / 80 + buttonWidth, Constant.TOTAL_HEIGHT / 80 + buttonHeight);
	// One upgrade button right of each ability bar, centred on it. An ability already raised
	// gets the all -1 rect that LoaderSurfaceView.updateAbility also sets, which no tap is in.
	updateRect1 = getUpdateRect(loaderView.infor.abilityRect1, Constant.ABILITY_ONE_LEVEL);
	updateRect2 = getUpdateRect(loaderView.infor.abilityRect2, Constant.ABILITY_TWO_LEVEL);
	updateRect3 = getUpdateRect(loaderView.infor.abilityRect3, Constant.ABILITY_THREE_LEVEL);
	// The confirm pair sits under Infor's callboard, centred on it and above the bottom row.
	Rect callboardRect = loaderView.infor.callboardRect;
	okUpdateRect = new Rect(callboardRect.centerX() - Constant.TOTAL_WIDTH / 80 - buttonWidth, callboardRect.bottom + Constant.TOTAL_HEIGHT / 80,
		callboardRect.centerX() - Constant.TOTAL_WIDTH / 80, callboardRect.bottom + Constant.TOTAL_HEIGHT / 80 + buttonHeight);
	noUpdateRect = new Rect(okUpdateRect);
	noUpdateRect.offsetTo(callboardRect.centerX() + Constant.TOTAL_WIDTH / 80, okUpdateRect.top);
    }
    
    /**
     * May only be called from the update screen, whose dialog it releases. buttonDownBitmap stays.
     */
    public void goStart() {
	//回收资源
	buttonBitmap.recycle();
	buttonBitmap = null;
	dialogBitmap.recycle();
	dialogBitmap = null;
    }
    
    public void showReset() {
	ifShowingReset = true;
    }
    
    public void dismissReset() {
	ifShowingReset = false;
    }
    
    public void onDraw(Canvas canvas) {
	if(Constant.state == Constant.STATE_PICK) {
	    drawButton(canvas, helpRect, "帮助", Constant.MENU_INDEX == Constant.PICK_MENU_HELP);
	    drawButton(canvas, scoreRect, "分数", Constant.MENU_INDEX == Constant.PICK_MENU_SCORE);
	    drawButton(canvas, startRect, "开始", Constant.MENU_INDEX == Constant.PICK_MENU_START);
	} else if(Constant.state == Constant.STATE_HELP) {
	    // Help has no focus id. Enter always closes it, so close is the one shown pressed.
	    drawButton(canvas, leftArrowRect, "上一页", false);
	    drawButton(canvas, closeRect, "关闭", true);
	    drawButton(canvas, rightArrowRect, "下一页", false);
	} else if(Constant.state == Constant.STATE_SCORE) {
	    // While the dialog is open only its own buttons show focus.
	    drawButton(canvas, helpRect, "帮助", !ifShowingReset && Constant.MENU_INDEX == Constant.SCORE_MENU_HELP);
	    drawButton(canvas, homeRect, "首页", !ifShowingReset && Constant.MENU_INDEX == Constant.SCORE_MENU_HOME);
	    drawButton(canvas, resetRect, "重置", !ifShowingReset && Constant.MENU_INDEX == Constant.SCORE_MENU_RESET);
	    if(ifShowingReset) {
		canvas.drawBitmap(dialogBitmap, null, dialogRect, loaderView.picPaint);
		String str = "是否重置所有分数?";
		canvas.drawText(str, dialogRect.centerX() - loaderView.textPaint.measureText(str) / 2,
			dialogRect.top + dialogRect.height() / 3, loaderView.textPaint);
		drawButton(canvas, okScoreRect, "确定", Constant.MENU_INDEX == Constant.RESET_MENU_YES);
		drawButton(canvas, noScoreRect, "取消", Constant.MENU_INDEX == Constant.RESET_MENU_NO);
	    }
	} else if(Constant.state == Constant.STATE_UPDATE) {
	    drawButton(canvas, helpRect, "帮助", Constant.MENU_INDEX == Constant.UPDATE_MENU_HELP);
	    drawButton(canvas, scoreRect, "分数", Constant.MENU_INDEX == Constant.UPDATE_MENU_SCORE);
	    drawButton(canvas, returnRect, "首页", Constant.MENU_INDEX == Constant.UPDATE_MENU_RETURN);
	    drawButton(canvas, startRect, "开始", Constant.MENU_INDEX == Constant.UPDATE_MENU_START);
	    // While Infor shows an ability's details the confirm pair replaces the upgrade buttons.
	    if(Constant.UPDATE_ABILITY_INDEX == 0) {
		if(Constant.ABILITY_ONE_LEVEL == 1) {
		    drawButton(canvas, updateRect1, "升级", Constant.MENU_INDEX == Constant.UPDATE_MENU_ABILITY1);
		}
		if(Constant.ABILITY_TWO_LEVEL == 1) {
		    drawButton(canvas, updateRect2, "升级", Constant.MENU_INDEX == Constant.UPDATE_MENU_ABILITY2);
		}
		if(Constant.ABILITY_THREE_LEVEL == 1) {
		    drawButton(canvas, updateRect3, "升级", Constant.MENU_INDEX == Constant.UPDATE_MENU_ABILITY3);
		}
	    } else {
		drawButton(canvas, okUpdateRect, "确定", Constant.MENU_INDEX == Constant.ABILITY_MENU_YES);
		drawButton(canvas, noUpdateRect, "取消", Constant.MENU_INDEX == Constant.ABILITY_MENU_NO);
	    }
	}
    }
    
    public void startPickMenuFlash() {
	new MenuFlashThread(Constant.STATE_PICK).start();
    }
    
    public void startHelpMenuFlash() {
	new MenuFlashThread(Constant.STATE_HELP).start();
    }
    
    public void startScoreMenuFlash() {
	new MenuFlashThread(Constant.STATE_SCORE).start();
    }
    
    public void startUpdateMenuFlash() {
	new MenuFlashThread(Constant.STATE_UPDATE).start();
    }
    
    /**
     * Nothing stops this thread: it ends by itself once Constant.state leaves its screen.
     */
    private class MenuFlashThread extends Thread {
	
	int state;
	
	public MenuFlashThread(int state) {
	    this.state = state;
	}
	
	@Override
	public void run() {
	    // Every other beat of 300 ms draws the focused button again through colorFilterPaint.
	    while(Constant.state == state) {
		ifFlashOn = !ifFlashOn;
		try {
		    sleep(300);
		} catch (Exception e) {
		}
	    }
	}
    }
    
    /**
     * The label is centred in textPaint, whose size Infor sets back to Constant.TEXT_PAINT_SIZE
     * after its own text.
     */
    private void drawButton(Canvas canvas, Rect rect, String label, boolean ifFocused) {
	if(ifFocused) {
	    canvas.drawBitmap(buttonDownBitmap, null, rect, loaderView.picPaint);
	    if(ifFlashOn) {
		canvas.drawBitmap(buttonDownBitmap, null, rect, loaderView.colorFilterPaint);
	    }
	} else {
	    canvas.drawBitmap(buttonBitmap, null, rect, loaderView.picPaint);
	}
	canvas.drawText(label, rect.centerX() - loaderView.textPaint.measureText(label) / 2,
		rect.centerY() + Constant.TEXT_PAINT_SIZE / 3, loaderView.textPaint);
    }
    
    /**
     * The pick screen's buttons: help in the top right corner, score left of start in the bottom
     * right corner. The update screen reuses the bottom row.
     */
    private void setPickRects() {
	startRect = new Rect(Constant.TOTAL_WIDTH * 39 / 40 - buttonWidth, Constant.TOTAL_HEIGHT * 39 / 40 - buttonHeight,
		Constant.TOTAL_WIDTH * 39 / 40, Constant.TOTAL_HEIGHT * 39 / 40);
	scoreRect = new Rect(startRect);
	scoreRect.offset(-(buttonWidth + Constant.TOTAL_WIDTH / 40), 0);
	helpRect = new Rect(startRect.left, Constant.TOTAL_HEIGHT / 40, startRect.right, Constant.TOTAL_HEIGHT / 40 + buttonHeight);
    }
    
    private Rect getUpdateRect(Rect abilityRect, int level) {
	if(level != 1) {
	    return new Rect(-1, -1, -1, -1);
	}
	return new Rect(abilityRect.right + Constant.TOTAL_WIDTH / 80, abilityRect.centerY() - Constant.TOTAL_HEIGHT / 30,
		abilityRect.right + Constant.TOTAL_WIDTH / 80 + Constant.TOTAL_WIDTH / 8, abilityRect.centerY() + Constant.TOTAL_HEIGHT / 30);
    }
    
    /**
     * The game releases the plain button and the dialog in goStart, and leaving the score or
     * update screen releases the dialog, so a bitmap is loaded only when missing.
     */
    private Bitmap loadBitmap(Bitmap bitmap, String name) {
	try {
	    if(bitmap == null) {
		bitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/menu/" + name + ".png"));
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return bitmap;
    }
    
    /**
     * Only the score and update screens hold the dialog, so only leaving one of them releases it.
     */
    private void recycleDialog() {
	if(Constant.state == Constant.STATE_SCORE || Constant.state == Constant.STATE_UPDATE) {
	    dialogBitmap.recycle();
	    dialogBitmap = null;
	}
    }
}
