package com.valnemex.d9.disneygame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/** Keeps what a layer draws, and fails on a missing or recycled bitmap as a device would. */
public class RecordingCanvas extends Canvas {
	static class Draw {
		final Bitmap bitmap;
		final Rect dst;
		final Paint paint;

		Draw(Bitmap bitmap, Rect dst, Paint paint) {
			this.bitmap = bitmap;
			this.dst = dst;
			this.paint = paint;
		}
	}

	final List<Draw> draws = new ArrayList<>();
	public final List<String> texts = new ArrayList<>();

	public RecordingCanvas() {
		super(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
	}

	private void check(Bitmap bitmap, Rect dst, Paint paint) {
		assertNotNull("a bitmap the screen draws is not loaded", bitmap);
		assertFalse("a bitmap the screen draws is recycled", bitmap.isRecycled());
		draws.add(new Draw(bitmap, dst, paint));
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		check(bitmap, dst, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		check(bitmap, null, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
		check(bitmap, null, paint);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
	}

	/** The bitmaps drawn into the rect, in order. */
	List<Bitmap> at(Rect rect) {
		List<Bitmap> found = new ArrayList<>();
		for (Draw draw : draws) {
			if (rect.equals(draw.dst)) {
				found.add(draw.bitmap);
			}
		}
		return found;
	}

	boolean drewWith(Rect rect, Paint paint) {
		for (Draw draw : draws) {
			if (rect.equals(draw.dst) && draw.paint == paint) {
				return true;
			}
		}
		return false;
	}

	static RecordingCanvas draw(LoaderSurfaceView view) throws Exception {
		RecordingCanvas canvas = new RecordingCanvas();
		view.background.onDraw(canvas);
		view.infor.onDraw(canvas);
		view.menu.onDraw(canvas);
		return canvas;
	}
}
