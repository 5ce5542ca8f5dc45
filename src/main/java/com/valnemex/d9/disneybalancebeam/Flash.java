/*
 * Plays a repeating animation of four overlapping bursts of a nine-frame image sequence at fixed
 * screen spots. A FlashThread writes the four frame indices on a timer, and onDraw, called from
 * the drawing side, reads them and skips any index that is -1. startFlash launches a new thread
 * each time; stopFlash clears that thread's flag, and the loop checks it only before each cycle,
 * so the current cycle runs to its end.
 */
package com.valnemex.d9.disneybalancebeam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.IOException;

public class Flash {
	
	int flashIndex1, flashIndex2, flashIndex3, flashIndex4;
	
	GameSurfaceView gameView;
	
	FlashThread flashThread;
	
	Rect flashRect1, flashRect2;
	Rect flashRect3, flashRect4;
	
	Bitmap[] flashBitmaps;
	
	
	public Flash(GameSurfaceView gameView) {
		this.gameView = gameView;
		
		// Slot 0 is loaded from flashes0009.png and slots 1 to 8 from flashes0010 to flashes0017,
		// because i=1 gives "00"+10. An IOException stops loading, so later slots stay null.
		flashBitmaps = new Bitmap[9];
		
		try {
			flashBitmaps[0] = BitmapFactory.decodeStream(BeamConstant.mainActivity
					.getAssets().open("flashes/flashes0009.png"));
			for (int i = 1; i < 9; i++) {
				flashBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity
						.getAssets().open("flashes/flashes00" + (i+9) + ".png"));
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A square whose side is a quarter of the screen width, starting above the top edge; on an
		// 800x480 screen it spans 0..200 across and -48..152 down.
		flashRect1 = new Rect(0, -BeamConstant.TOTAL_HEIGHT/10,
				BeamConstant.TOTAL_WIDTH/4, -BeamConstant.TOTAL_HEIGHT/10 + BeamConstant.TOTAL_WIDTH/4);
		
		// On 800x480 the top is -80+24 = -56, so the square spans 400..600 across and -56..144
		// down.
		flashRect2 = new Rect(BeamConstant.TOTAL_WIDTH/2, -BeamConstant.TOTAL_WIDTH/10 + BeamConstant.TOTAL_HEIGHT/20, 
				BeamConstant.TOTAL_WIDTH*3/4, -BeamConstant.TOTAL_WIDTH/10 + BeamConstant.TOTAL_HEIGHT/20 + BeamConstant.TOTAL_WIDTH/4);
		
		flashRect3 = new Rect(flashRect2);
		// Rect 3 is rect 2 shifted by width/5 and height/40, which on 800x480 is 160 and 12.
		flashRect3.offset(BeamConstant.TOTAL_WIDTH/5, BeamConstant.TOTAL_HEIGHT/40);
		
		flashRect4 = new Rect(flashRect1);
		// Rect 4 is rect 1 moved by a fifth of its own size, which is 40 and 40 on an 800x480
		// screen.
		flashRect4.offset(flashRect1.width()/5, flashRect1.height()/5);
		
		init();
	}
	
	
	public void init(){
		// -1 marks a spot as hidden, so all four bursts start hidden.
		flashIndex1 = -1;
		flashIndex2 = -1;
		flashIndex3 = -1;
		flashIndex4 = -1;
	}
		
	
	public void endup(){
		
	}
	
	public void recycle(){
		try {
			for (int i = 0; i < flashBitmaps.length; i++) {
				flashBitmaps[i].recycle();
				flashBitmaps[i] = null;
			}
		} catch (Exception e) {
		}
	}
	
	
	public void onDraw(Canvas canvas){
		if(flashIndex1 != -1){
			canvas.drawBitmap(flashBitmaps[flashIndex1], null, flashRect1,
					gameView.picPaint);
		}
		
		if(flashIndex2 != -1){
			canvas.drawBitmap(flashBitmaps[flashIndex2], null, flashRect2,
					gameView.picPaint);
		}
		
		if(flashIndex3 != -1){
			canvas.drawBitmap(flashBitmaps[flashIndex3], null, flashRect3,
					gameView.picPaint);
		}
		
		if(flashIndex4 != -1){
			canvas.drawBitmap(flashBitmaps[flashIndex4], null, flashRect4,
					gameView.picPaint);
		}
	}
	
	public void startFlash(){
		flashThread = new FlashThread();
		flashThread.start();
	}
	
	public void stopFlash(){
		// Needs an earlier startFlash, because flashThread stays null until then.
		flashThread.flag = false;
	}
	
	private class FlashThread extends Thread{
		boolean flag;

		@Override
		public void run() {
			flag = true;
			// One cycle waits 1600 ms and then runs 26 steps of 40 ms each, so it repeats about
			// every 2640 ms. Each burst begins while the previous one is still on frames 3 to 8,
			// so the bursts overlap.
			threadsleep(1600);
			while(flag){
				flashIndex1 = 0;
				threadsleep(40);
				flashIndex1 = 1;
				threadsleep(40);
				flashIndex1 = 2;
				threadsleep(40);
				flashIndex1 = 3;
				threadsleep(40);
				flashIndex1 = 4;
				flashIndex2 = 0;
				threadsleep(40);
				flashIndex1 = 5;
				flashIndex2 = 1;
				threadsleep(40);
				flashIndex1 = 6;
				flashIndex2 = 2;
				threadsleep(40);
				flashIndex1 = 7;
				flashIndex2 = 3;
				threadsleep(40);
				flashIndex1 = 8;
				flashIndex2 = 4;
				threadsleep(40);
				flashIndex1 = -1;
				flashIndex2 = 5;
				flashIndex3 = 0;
				threadsleep(40);
				flashIndex2 = 6;
				flashIndex3 = 1;
				threadsleep(40);
				flashIndex2 = 7;
				flashIndex3 = 2;
				threadsleep(40);
				flashIndex2 = 8;
				flashIndex3 = 3;
				threadsleep(40);
				flashIndex2 = -1;
				flashIndex3 = 4;
				threadsleep(40);
				flashIndex3 = 5;
				threadsleep(40);
				flashIndex3 = 6;
				threadsleep(40);
				flashIndex3 = 7;
				threadsleep(40);
				flashIndex3 = 8;
				flashIndex4 = 0;
				threadsleep(40);
				flashIndex3 = -1;
				flashIndex4 = 1;
				threadsleep(40);
				flashIndex4 = 2;
				threadsleep(40);
				flashIndex4 = 3;
				threadsleep(40);
				flashIndex4 = 4;
				threadsleep(40);
				flashIndex4 = 5;
				threadsleep(40);
				flashIndex4 = 6;
				threadsleep(40);
				flashIndex4 = 7;
				threadsleep(40);
				flashIndex4 = 8;
				threadsleep(40);
				flashIndex4 = -1;
				
				threadsleep(1600);
			}
		}
	}
	
	/**
	 * An interrupt is swallowed, so only the flag can end the thread.
	 */
	private void threadsleep(int time){
		try {
			Thread.sleep(time);
		} catch (Exception e) {}
	}
}
