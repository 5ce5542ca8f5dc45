package com.valnemex.d9.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's display, not part of the game: a Robolectric shadow of SurfaceView,
 * registered with shadows= in robolectric.properties. Robolectric's own holder hands out no
 * canvas; this one hands out a canvas over a frame bitmap the size of the asked rectangle (no
 * rectangle: the last frame's) and keeps the frame last posted.
 */
@Implements(SurfaceView.class)
public class ShadowFrameSurfaceView extends ShadowSurfaceView {

	final FrameHolder frameHolder = new FrameHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return frameHolder;
	}

	public static class FrameHolder extends FakeSurfaceHolder {
		private Rect frame = new Rect(0, 0, 1, 1);
		private Bitmap postedFrame;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(frame);
		}

		@Override
		public synchronized Canvas lockCanvas(Rect dirty) {
			frame = new Rect(dirty);
			return new FrameCanvas(Bitmap.createBitmap(Math.max(1, dirty.width()),
					Math.max(1, dirty.height()), Bitmap.Config.ARGB_8888));
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			postedFrame = ((FrameCanvas) canvas).frame;
		}

		public synchronized Bitmap getPostedFrame() {
			return postedFrame;
		}
	}

	private static class FrameCanvas extends Canvas {
		final Bitmap frame;

		FrameCanvas(Bitmap frame) {
			super(frame);
			this.frame = frame;
		}
	}
}
