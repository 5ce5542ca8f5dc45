/*
 * Launches the app in Robolectric and checks the main menu it opens on, the exit prompt behind
 * Back, and the volume keys. Each test starts through AppHost.launch, which resets the static
 * state. tearDown hands the activity to AppHost.close, so no draw loop or timer runs on into the
 * next test.
 */
package com.valnemex.d9.disneybalancebeam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;


import com.valnemex.d9.disneygame.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DisneyBalanceBeamActivityTest {
	/**
	 * Each test sets this, since tearDown must close whichever activity the test launched.
	 */
	private DisneyBalanceBeamActivity activity;

	@After
	public void tearDown() {
		AppHost.close(activity);
	}

	@Test
	public void launchOpensTheMainMenuWithItsMusicAndTheSavedScores() {
		// These are written before launch because the app reads the saved scores when it starts.
		// ability_one_level is left unsaved, and the check below expects level 1 for it.
		AppHost.savedScores().putInt("first_point", 4200).putInt("star_num", 5).putInt("ability_two_level", 2).commit();

		activity = AppHost.launch();

		LinearLayout main = activity.findViewById(R.id.MainLayout);
		LinearLayout anim = activity.findViewById(R.id.AnimLayout);
		assertSame(activity.loaderView, main.getChildAt(0));
		assertSame(activity.animView, anim.getChildAt(0));
		assertTrue(activity.loaderView.hasFocus());
		assertEquals(Constant.STATE_PICK, Constant.state);
		assertEquals(Constant.PICK_MENU_START, Constant.MENU_INDEX);
		AppHost.assertMusic(activity, R.raw.loader_main);
		assertTrue(activity.musicPlayer.isLooping());
		assertEquals(4200, Constant.FIRST_SCORE);
		assertEquals(5, Constant.STAR_NUM);
		assertEquals(1, Constant.ABILITY_ONE_LEVEL);
		assertEquals(2, Constant.ABILITY_TWO_LEVEL);
	}

	@Test
	public void backOpensTheExitPromptWhoseCancelLetsPlayGoOn() {
		activity = AppHost.launch();

		AppHost.key(activity, KeyEvent.KEYCODE_BACK);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("是否退出游戏?", shadowOf(prompt).getTitle().toString());

		// Cancel must close the prompt and leave the menu live: one Left from start then moves
		// focus to score.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Constant.PICK_MENU_SCORE, Constant.MENU_INDEX);
	}

	@Test
	public void volumeKeysMoveTheMusicStreamOneStepWithinItsRange() {
		activity = AppHost.launch();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Each key moves the volume one step, and the stream stays within 0..max. From max - 1,
		// one Up reaches max and a second Up stays there. From 1, one Down reaches 0 and a second
		// Down stays there.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
		AppHost.key(activity, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		AppHost.key(activity, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		AppHost.key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		AppHost.key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
