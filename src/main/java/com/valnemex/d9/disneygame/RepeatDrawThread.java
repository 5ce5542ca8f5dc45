/*
 * Background loop that redraws the loader view. While flag stays true it locks the full-screen
 * canvas, calls the view's onDraw under the holder monitor, posts the frame, then sleeps
 * Constant.DRAW_SPACE ms.
 */
package com.valnemex.d9.disneygame;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class RepeatDrawThread extends Thread {
	LoaderSurfaceView loaderView;
	
	public RepeatDrawThread(LoaderSurfaceView loaderView) {
		this.loaderView = loaderView;
	}
	/**
	 * Volatile so that a false written by stopDraw or surfaceDestroyed on another thread is seen
	 * by this loop.
	 */
	volatile boolean flag;
	@Override
	public void run() {
		flag = true;
		SurfaceHolder holder =loaderView.getHolder();
		Canvas canvas = null;
		while(flag) {
            try{
            	canvas=holder.lockCanvas
				(new Rect(0, 0, Constant.TOTAL_WIDTH, Constant.TOTAL_HEIGHT));// 关键:获取画布
            	
		        synchronized(holder) {
		        	loaderView.onDraw(canvas);// 关键:这是我们的布局管理者（绘图）
		        } 	
		        
            }catch(Exception e){
            	e.printStackTrace();
            }finally{
            	if (canvas != null){
            		holder.unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
            	}
            }
            try {
				Thread.sleep(Constant.DRAW_SPACE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
