package com.valnemex.d9.disneybalancebeam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.valnemex.d9.disneygame.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app in Robolectric as Android would and drives it with keys and taps. */
public final class AppHost {
	private AppHost() {
	}

	/** The app keeps its state in statics, which outlive an activity between tests. */
	public static DisneyBalanceBeamActivity launch() {
		Constant.state = Constant.STATE_PICK;
		Constant.MENU_INDEX = Constant.PICK_MENU_START;
		Constant.UPDATE_ABILITY_INDEX = 0;
		BeamConstant.state = 0;
		BeamConstant.MENU_INDEX = BeamConstant.MENU_CONTINUE;
		BeamConstant.TIME = 60;
		BeamConstant.action_state = 0;
		// A track longer than any test, since the shadow player's loop events would swamp the looper.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
		return Robolectric.buildActivity(DisneyBalanceBeamActivity.class).setup().get();
	}

	/** The app's saved scores, as the next start of the app reads them. */
	public static SharedPreferences.Editor savedScores() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("diney_diving", Context.MODE_PRIVATE).edit();
	}

	/** The music now asked for is the raw resource, by the number the app opens it with. */
	public static void assertMusic(DisneyBalanceBeamActivity activity, int rawId) {
		assertEquals(DataSource.toDataSource(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/" + rawId)),
				shadowOf(activity.musicPlayer).getDataSource());
	}

	public static void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Robolectric's SystemClock.sleep only moves its own clock, so the app's threads get
			// no time unless this thread really sleeps.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void key(DisneyBalanceBeamActivity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(View view, Rect rect) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the sound was played since the last call, which forgets it. */
	public static boolean played(DisneyBalanceBeamActivity activity, int rawId) {
		SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
		boolean played = shadowOf(soundPool).wasResourcePlayed(rawId);
		shadowOf(soundPool).clearPlayed();
		return played;
	}

	/** Waits out a running transition, which ends by restarting the loader's or the game's drawing. */
	public static void waitForTransition(DisneyBalanceBeamActivity activity) {
		waitFor("the transition", () -> {
			Thread thread = ReflectionHelpers.getField(activity.animView, "showAnimationThread");
			return thread == null || !thread.isAlive();
		}, 15000);
	}

	/** Stops the draw loops and timers this test started, so none runs on into the next test. */
	public static void close(DisneyBalanceBeamActivity activity) {
		waitForTransition(activity);
		activity.loaderView.stopDraw();
		if (activity.gameView.repeatDrawThread != null) {
			activity.gameView.repeatDrawThread.flag = false;
			activity.gameView.flash.stopFlash();
			activity.gameView.endup();
			if (activity.gameView.mini.performThread != null) {
				activity.gameView.mini.performThread.flag = false;
			}
		}
		Constant.state = 0;
		sleep(100);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
