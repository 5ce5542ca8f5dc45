/*
 * Repaints the game view in a loop under the surface holder's lock, waiting
 * BeamConstant.DRAW_SPACE between frames, and recycles the view's remaining modules when stopped.
 */
package com.valnemex.d9.disneybalancebeam;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class RepeatDrawThread extends Thread {
	GameSurfaceView gameView;
	public volatile boolean flag;

	public RepeatDrawThread(GameSurfaceView gameView) {
		this.gameView = gameView;
	}

	public void run() {
		flag = true;

		SurfaceHolder holder = gameView.getHolder();
		Canvas canvas = null;
		while (flag) {
			try {
				canvas = holder.lockCanvas(new Rect(0, 0,
						BeamConstant.TOTAL_WIDTH, BeamConstant.TOTAL_HEIGHT));
				synchronized (holder) {

					// ---------------- draw -----------
					gameView.onDraw(canvas);
					// -----------------------------------
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}

			try {
				// Checking the flag again right after posting means a stop request made during a
				// frame recycles at once instead of waiting out another sleep.
				if (flag) {
					sleep(BeamConstant.DRAW_SPACE);
				} else {
					gameView.recycleRemain();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		gameView.recycleRemain();
	}
}
