package com.valnemex.d9.disneygame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.IOException;

/**
 * The first layer of the four loader screens: one backdrop a screen, stretched over the whole
 * screen, so it also covers the previous frame on the surface. Like Infor, each goX method recycles
 * what the screen being left shows and loads what the next one draws.
 */
public class Background {
    
    //图片参数
    Bitmap bgBitmap;
    
    //绘制区域
    Rect bgRect;
    
    LoaderSurfaceView loaderView;
    
    public Background(LoaderSurfaceView loaderView) {
	this.loaderView = loaderView;
	
	bgRect = new Rect(0, 0, Constant.TOTAL_WIDTH, Constant.TOTAL_HEIGHT);
	// Loads the same backdrop as goPick so the state-1 screen can be drawn straight away.
	loadBackground("pick");
    }
    
    public void goPick() {
	loadBackground("pick");
    }
    
    public void goHelp() {
	loadBackground("help");
    }
    
    public void goScore() {
	loadBackground("score");
    }
    
    public void goUpdate() {
	loadBackground("update");
    }
    
    /**
     * The game draws its own backdrop, so the loader's is only released here.
     */
    public void goStart() {
	//回收资源
	bgBitmap.recycle();
	bgBitmap = null;
    }
    
    public void onDraw(Canvas canvas) {
	canvas.drawBitmap(bgBitmap, null, bgRect, loaderView.picPaint);
    }
    
    /**
     * Only one backdrop is held at a time, so the one being left is recycled first. It is null
     * when the game hands back, because goStart already released it.
     */
    private void loadBackground(String name) {
	if(bgBitmap != null) {
	    bgBitmap.recycle();
	    bgBitmap = null;
	}
	try {
	    bgBitmap = BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/background/" + name + ".png"));
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
}
