/*
 * Loads the backdrop, the beam and the first pedal image from assets, sizes their destination
 * rects as fixed fractions of the screen, and draws them with the game view's shared paint. The
 * constructor reads BeamConstant.mainActivity and the screen size, so both must be set before it
 * runs. onDraw paints the backdrop and then the pedal frame picked by pedalIndex, while onDrawBeam
 * paints the beam in a separate call, so the beam's layering depends on when the caller invokes
 * it. recycle frees the three loaded bitmaps and nulls them.
 */
package com.valnemex.d9.disneybalancebeam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.IOException;

public class Background {
	
	GameSurfaceView gameView;
	
	Bitmap bgBitmap, beamBitmap;
	Bitmap[] pedalBitmaps;
	
	Rect bgRect, pedalRect, beamRect;//背景，蹬板，横梁矩形
	
	int pedalIndex;
	
	
	public Background(GameSurfaceView gameView) {
		this.gameView = gameView;
		
		// Five pedal slots; only slot 0 is decoded in this constructor.
		pedalBitmaps = new Bitmap[5];
		
		try {
			bgBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity
					.getAssets().open("background/bg.png"));
			
			beamBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity
					.getAssets().open("background/beam.png"));
			
			
			pedalBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity
					.getAssets().open("pedal/220001.png"));
			
		} catch (IOException e) {
			// On a failed open the stack trace is printed and that bitmap, plus any not yet
			// loaded, stays null.
			e.printStackTrace();
		}
		
		bgRect = new Rect(0, 0, BeamConstant.TOTAL_WIDTH, BeamConstant.TOTAL_HEIGHT);
		pedalRect = new Rect();
		// The pedal box is a fixed fraction of the screen; for a 1300x924 screen this gives left
		// 280, right 450, top 460 and bottom 530.
		pedalRect.left = (int) (BeamConstant.TOTAL_WIDTH*140/650.0f);
		pedalRect.right = (int) (BeamConstant.TOTAL_WIDTH*225/650.0f);
		pedalRect.top = (int) (BeamConstant.TOTAL_HEIGHT*230/462.0f);
		pedalRect.bottom = (int) (BeamConstant.TOTAL_HEIGHT*265/462.0f);
		
		beamRect = new Rect();
		// The beam starts 185/580 of the way across and 170/410 of the way down, then runs to the
		// right and bottom edges; for 1160x820 that is left 370 and top 340.
		beamRect.left = (int) (BeamConstant.TOTAL_WIDTH*185/580.0f);
		beamRect.right = BeamConstant.TOTAL_WIDTH;
		beamRect.top = (int) (BeamConstant.TOTAL_HEIGHT*170/410.0f);
		beamRect.bottom = BeamConstant.TOTAL_HEIGHT;
		
		init();
	}
	
	
	public void init(){
		// Index 0 selects the pedal frame decoded in the constructor.
		pedalIndex = 0;
	}
		
	
	public void endup(){
		
	}
	
	public void recycle(){
		if(bgBitmap != null){
			bgBitmap.recycle();
			bgBitmap = null;
		}
		
		if(pedalBitmaps[0] != null){
			pedalBitmaps[0].recycle();
			pedalBitmaps[0] = null;
		}
		
		if(beamBitmap != null){
			beamBitmap.recycle();
			beamBitmap = null;
		}
	}
	
	
	public void onDraw(Canvas canvas){
		// A null source rect draws the whole bitmap, stretched to fill the screen-sized bgRect.
		canvas.drawBitmap(bgBitmap, null, bgRect, gameView.picPaint);
		// Slots 1 to 4 are loaded only while Mini's ShowStageThread steps pedalIndex through them;
		// otherwise pedalIndex stays on slot 0.
		canvas.drawBitmap(pedalBitmaps[pedalIndex], null, pedalRect, gameView.picPaint);
	}
	
	public void onDrawBeam(Canvas canvas){
		canvas.drawBitmap(beamBitmap, null, beamRect, gameView.picPaint);
	}
}
