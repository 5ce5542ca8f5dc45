/*
 * Redraws the given AnimSurfaceView about every 35 ms on a max-priority thread until flag is
 * cleared. Each frame locks the full TOTAL_WIDTH by TOTAL_HEIGHT area, runs onDraw while holding
 * the holder's lock, and posts the frame.
 */
package com.valnemex.d9.disneygame;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class AnimRepeatDrawThread extends Thread{
	AnimSurfaceView animView;
	volatile boolean flag;
	public AnimRepeatDrawThread(AnimSurfaceView animView){
		this.animView=animView;
		this.setPriority(Thread.MAX_PRIORITY);
	}
	@Override
	public void run() {
		// The flag is raised only once run starts, so clearing it before start has no effect.
		flag=true;
		SurfaceHolder holder=this.animView.getHolder();
		Canvas canvas=null;
		while(flag){
			long start=System.currentTimeMillis();
			try
			{
				canvas = holder.lockCanvas(new Rect(0,0,Constant.TOTAL_WIDTH,Constant.TOTAL_HEIGHT));
				synchronized(holder)
				{
					this.animView.onDraw(canvas);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(canvas != null)
				{
					holder.unlockCanvasAndPost(canvas);
				}
			}
			try
			{
				// A frame that took 10 ms sleeps the remaining 25 ms, while one that took 35 ms or
				// more starts the next frame at once.
				if((System.currentTimeMillis() - start) < 35)
				{
					Thread.sleep(35 - (System.currentTimeMillis() - start));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
