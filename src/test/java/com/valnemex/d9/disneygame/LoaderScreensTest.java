/*
 * Robolectric tests that launch the app over chosen saved scores and walk the four loader screens
 * by keys and taps. Each test writes the scores into the app's preferences, launches through
 * AppHost and keeps the loader's Menu so it can read its rects. Every screen change is checked the
 * same way: the click sound, then the end of the transition, then the new Constant.state with the
 * loader's draw thread running again. RecordingCanvas records one frame of the loader view, so a
 * test can see which bitmap lands in which rect and which texts appear. The last test calls the
 * layers' goX methods directly, with drawing stopped, to check what each switch recycles and
 * reloads.
 */
package com.valnemex.d9.disneygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.valnemex.d9.disneybalancebeam.AppHost;
import com.valnemex.d9.disneybalancebeam.DisneyBalanceBeamActivity;
import com.valnemex.d9.disneybalancebeam.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoaderScreensTest {
	private DisneyBalanceBeamActivity activity;
	/**
	 * Each goX builds new rects for its screen, so a rect read from here belongs to the screen
	 * shown at that moment: helpRect is top right on the pick and score screens but top left on
	 * the upgrades screen.
	 */
	private Menu menu;

	@After
	public void tearDown() {
		// close also sets Constant.state to 0, which ends any MenuFlashThread, since that loop
		// only runs while the state matches its screen.
		AppHost.close(activity);
	}

	private void launch(int first, int second, int third, int total, int stars) {
		// Written before launch, because the app reads these values when it starts.
		AppHost.savedScores().putInt("first_point", first).putInt("second_point", second).putInt("third_point", third)
				.putInt("total_point", total).putInt("star_num", stars).commit();
		activity = AppHost.launch();
		menu = activity.loaderView.menu;
	}

	/** A click, then the transition, which ends on the screen with the loader drawing again. */
	private void entered(int state) {
		// played forgets the sound once asked, so each screen change has to make a click of its
		// own.
		assertTrue(AppHost.played(activity, R.raw.loader_click));
		AppHost.waitForTransition(activity);
		assertEquals(state, Constant.state);
		// The transition ends by restarting the loader's drawing, so a live repeatDrawThread shows
		// the hand-back really happened.
		assertTrue(activity.loaderView.repeatDrawThread.isAlive());
	}

	private void press(int keyCode, int state) {
		AppHost.key(activity, keyCode);
		entered(state);
	}

	private void tap(Rect rect, int state) {
		AppHost.tap(activity.loaderView, rect);
		entered(state);
	}

	/**
	 * MenuFlashThread flips ifFlashOn every 300 ms, and 50 tries 20 ms apart span about a second,
	 * so at least one recorded frame should fall on an on beat, which draws the focused button a
	 * second time through colorFilterPaint.
	 */
	private boolean blinks(Rect rect) throws Exception {
		for (int i = 0; i < 50; i++) {
			if (RecordingCanvas.draw(activity.loaderView).drewWith(rect, activity.loaderView.colorFilterPaint)) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void mainMenuMovesFocusByKeysAndOpensScreensByKeysAndTaps() throws Exception {
		launch(0, 0, 0, 0, 0);
		// At launch the focus is on start, so start shows the pressed bitmap first and help the
		// plain one.
		assertSame(menu.buttonDownBitmap, RecordingCanvas.draw(activity.loaderView).at(menu.startRect).get(0));
		assertSame(menu.buttonBitmap, RecordingCanvas.draw(activity.loaderView).at(menu.helpRect).get(0));

		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Constant.PICK_MENU_SCORE, Constant.MENU_INDEX);
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(Constant.PICK_MENU_START, Constant.MENU_INDEX);
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(Constant.PICK_MENU_HELP, Constant.MENU_INDEX);
		assertSame(menu.buttonDownBitmap, RecordingCanvas.draw(activity.loaderView).at(menu.helpRect).get(0));
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(Constant.PICK_MENU_START, Constant.MENU_INDEX);
		// Focus is back on help, so the center key below opens the help screen.
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_UP);

		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		// The transition scales Goofy to the screen's height by his own height, not Mini's.
		AnimSurfaceView anim = activity.animView;
		// goofy[1] stays 0 until a frame shows Goofy with his bitmap and matrix set, which is what
		// the wait polls for; goofy[0] holds the scale the matrix actually uses.
		float[] goofy = new float[2];
		AppHost.waitFor("Goofy", () -> {
			Bitmap bitmap = anim.goofyBitmap;
			Matrix matrix = anim.goofyMatrix;
			if (anim.ifShowGoofy && bitmap != null && matrix != null) {
				float[] values = new float[9];
				matrix.getValues(values);
				goofy[0] = values[Matrix.MSCALE_Y];
				goofy[1] = (float) Constant.TOTAL_HEIGHT / bitmap.getHeight();
			}
			return goofy[1] != 0;
		}, 5000);
		assertEquals(goofy[1], goofy[0], 0.001);
		entered(Constant.STATE_HELP);
		// Any center or enter closes help, and the pick screen comes back with start focused and
		// the main loader music.
		press(KeyEvent.KEYCODE_DPAD_CENTER, Constant.STATE_PICK);
		assertEquals(Constant.PICK_MENU_START, Constant.MENU_INDEX);
		AppHost.assertMusic(activity, R.raw.loader_main);
		assertTrue("the focused button blinks", blinks(menu.startRect));

		// scoreRect is the pick screen's here, while homeRect is the one goScore has just built.
		tap(menu.scoreRect, Constant.STATE_SCORE);
		tap(menu.homeRect, Constant.STATE_PICK);
	}

	@Test
	public void helpTurnsItsTwoPagesByKeysAndTapsAndCloses() throws Exception {
		launch(0, 0, 0, 0, 0);
		tap(menu.helpRect, Constant.STATE_HELP);
		// goHelp always starts on page 0.
		assertEquals(0, menu.page);
		assertEquals(1, RecordingCanvas.draw(activity.loaderView).at(activity.loaderView.infor.helpInforRect).size());

		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, menu.page);
		assertSame(activity.loaderView.infor.helpInforBitmaps[1],
				RecordingCanvas.draw(activity.loaderView).at(activity.loaderView.infor.helpInforRect).get(0));
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, menu.page);
		// Turning a page stays on the same screen, so the plain AppHost.tap is used rather than
		// tap, which expects a click and a transition.
		AppHost.tap(activity.loaderView, menu.rightArrowRect);
		assertEquals(1, menu.page);
		AppHost.tap(activity.loaderView, menu.leftArrowRect);
		assertEquals(0, menu.page);
		assertTrue("the close button blinks", blinks(menu.closeRect));

		tap(menu.closeRect, Constant.STATE_PICK);
	}

	@Test
	public void scoresShowAndResetOnlyOnConfirmByKeysAndTaps() throws Exception {
		launch(9000, 7000, 5000, 31000, 3);
		// Left moves focus from start to score, and the score screen opens with home focused.
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_ENTER, Constant.STATE_SCORE);
		assertEquals(Constant.SCORE_MENU_HOME, Constant.MENU_INDEX);
		assertTrue(RecordingCanvas.draw(activity.loaderView).texts.containsAll(Arrays.asList("9000", "7000", "5000", "31000", "3", "30000")));

		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(Constant.SCORE_MENU_HELP, Constant.MENU_INDEX);
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(Constant.SCORE_MENU_RESET, Constant.MENU_INDEX);
		// The dialog opens with cancel focused, so a second enter cancels and the 9000 stays.
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		assertTrue(menu.ifShowingReset);
		assertEquals(Constant.RESET_MENU_NO, Constant.MENU_INDEX);
		RecordingCanvas dialog = RecordingCanvas.draw(activity.loaderView);
		// While the dialog is open the column buttons show no focus, so reset is drawn plain even
		// though it holds the focus it was opened from.
		assertSame(menu.buttonBitmap, dialog.at(menu.resetRect).get(0));
		assertSame(menu.buttonDownBitmap, dialog.at(menu.noScoreRect).get(0));
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		assertFalse(menu.ifShowingReset);
		assertEquals(9000, Constant.FIRST_SCORE);

		AppHost.tap(activity.loaderView, menu.resetRect);
		assertTrue(menu.ifShowingReset);
		AppHost.tap(activity.loaderView, menu.noScoreRect);
		assertFalse(menu.ifShowingReset);
		assertEquals(31000, Constant.TOTAL_SCORE);
		AppHost.tap(activity.loaderView, menu.resetRect);
		AppHost.tap(activity.loaderView, menu.okScoreRect);
		assertFalse(menu.ifShowingReset);
		assertEquals(0, Constant.FIRST_SCORE + Constant.SECOND_SCORE + Constant.THIRD_SCORE + Constant.TOTAL_SCORE + Constant.STAR_NUM);

		// Raised to level 2 just before a confirmed reset, ability one is expected back at 1, so
		// the reset also takes abilities back down.
		Constant.ABILITY_ONE_LEVEL = 2;
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Constant.RESET_MENU_YES, Constant.MENU_INDEX);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		assertEquals(1, Constant.ABILITY_ONE_LEVEL);
		assertEquals(Constant.SCORE_MENU_HOME, Constant.MENU_INDEX);

		// Started again, the app reads the reset back.
		Constant.FIRST_SCORE = 9000;
		// Without the read-back the 9000 written just before would remain, so a 0 here shows the
		// reset was saved.
		Score.getScore();
		assertEquals(0, Constant.FIRST_SCORE);
		assertEquals(0, Constant.STAR_NUM);

		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_UP);
		press(KeyEvent.KEYCODE_ENTER, Constant.STATE_HELP);
	}

	@Test
	public void upgradesSpendStarsOnceAndKeepAfterARestart() throws Exception {
		// Ten stars, enough for ability one but not for ability three.
		launch(0, 0, 0, 100000, 10);
		tap(menu.startRect, Constant.STATE_UPDATE);
		assertEquals(Constant.UPDATE_MENU_START, Constant.MENU_INDEX);
		AppHost.assertMusic(activity, R.raw.loader_ready);
		assertTrue(RecordingCanvas.draw(activity.loaderView).texts.contains("10"));

		int[] up = {37, 36, 35, 31};
		for (int index : up) {
			AppHost.key(activity, KeyEvent.KEYCODE_DPAD_UP);
			assertEquals(index, Constant.MENU_INDEX);
		}
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(Constant.UPDATE_MENU_ABILITY1, Constant.MENU_INDEX);
		// Enter on an upgrade button opens that ability's details with cancel focused.
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		assertEquals(1, Constant.UPDATE_ABILITY_INDEX);
		assertEquals(Constant.ABILITY_MENU_NO, Constant.MENU_INDEX);
		RecordingCanvas dialog = RecordingCanvas.draw(activity.loaderView);
		assertSame(menu.buttonDownBitmap, dialog.at(menu.noUpdateRect).get(0));
		// While details show, the confirm pair replaces the upgrade buttons, so nothing is drawn
		// where ability two's button was.
		assertTrue(dialog.at(menu.updateRect2).isEmpty());
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Constant.ABILITY_MENU_YES, Constant.MENU_INDEX);
		// Kept to check that the upgrade loads a different bar bitmap.
		android.graphics.Bitmap bar = activity.loaderView.infor.abilityBitmap1;
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		// From 10 stars to 7, so ability one's upgrade cost 3 stars.
		assertEquals(7, Constant.STAR_NUM);
		assertEquals(2, Constant.ABILITY_ONE_LEVEL);
		assertEquals(0, Constant.UPDATE_ABILITY_INDEX);
		assertEquals(Constant.UPDATE_MENU_START, Constant.MENU_INDEX);
		// The raised ability gets the all -1 rect, which is empty because its left is not less
		// than its right, so no tap falls in it.
		assertTrue(menu.updateRect1.isEmpty());
		assertNotSame(bar, activity.loaderView.infor.abilityBitmap1);
		// The sound may only be played after the key has returned, so it is polled for up to two
		// seconds.
		AppHost.waitFor("the upgrade sound", () -> AppHost.played(activity, R.raw.loader_update), 2000);
		// Set back to 1 locally so that getScore, reading 2, proves the level was stored.
		Constant.ABILITY_ONE_LEVEL = 1;
		Score.getScore();
		assertEquals(2, Constant.ABILITY_ONE_LEVEL);
		assertEquals(7, Constant.STAR_NUM);

		// The raised ability has no button left, and the keys skip it.
		for (int index : new int[] {37, 36, 31}) {
			AppHost.key(activity, KeyEvent.KEYCODE_DPAD_UP);
			assertEquals(index, Constant.MENU_INDEX);
		}
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(Constant.UPDATE_MENU_ABILITY2, Constant.MENU_INDEX);

		// Ability 3 costs 12: confirm can't be reached by keys and does nothing by tap.
		AppHost.tap(activity.loaderView, menu.updateRect3);
		assertEquals(3, Constant.UPDATE_ABILITY_INDEX);
		// With too few stars, left keeps focus on cancel instead of reaching confirm.
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Constant.ABILITY_MENU_NO, Constant.MENU_INDEX);
		// A tap on confirm leaves the details open and changes neither level nor stars.
		AppHost.tap(activity.loaderView, menu.okUpdateRect);
		assertEquals(3, Constant.UPDATE_ABILITY_INDEX);
		assertEquals(1, Constant.ABILITY_THREE_LEVEL);
		assertEquals(7, Constant.STAR_NUM);
		AppHost.tap(activity.loaderView, menu.noUpdateRect);
		assertEquals(0, Constant.UPDATE_ABILITY_INDEX);
		assertEquals(Constant.UPDATE_MENU_START, Constant.MENU_INDEX);

		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Constant.UPDATE_MENU_RETURN, Constant.MENU_INDEX);
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Constant.UPDATE_MENU_SCORE, Constant.MENU_INDEX);
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(Constant.UPDATE_MENU_RETURN, Constant.MENU_INDEX);

		// This helpRect is the upgrades screen's, in the top left corner.
		tap(menu.helpRect, Constant.STATE_HELP);
		press(KeyEvent.KEYCODE_ENTER, Constant.STATE_PICK);
		press(KeyEvent.KEYCODE_ENTER, Constant.STATE_UPDATE);
		// goUpdate builds the rects again from the saved level, and ability one stays without a
		// button.
		assertTrue(menu.updateRect1.isEmpty());
		tap(menu.scoreRect, Constant.STATE_SCORE);
		tap(menu.helpRect, Constant.STATE_HELP);
		press(KeyEvent.KEYCODE_ENTER, Constant.STATE_PICK);
		press(KeyEvent.KEYCODE_ENTER, Constant.STATE_UPDATE);
		tap(menu.returnRect, Constant.STATE_PICK);
	}

	@Test
	public void screenSwitchesLeaveEveryScreenDrawable() throws Exception {
		launch(0, 0, 0, 0, 0);
		// With the loader's own drawing stopped, only RecordingCanvas draws, so each frame below
		// uses exactly what the preceding switch left loaded.
		activity.loaderView.stopDraw();
		LoaderSurfaceView view = activity.loaderView;
		RecordingCanvas.draw(view);
		// Starting from pick, the route takes each of the twelve ordered pairs of different
		// screens once.
		int[] route = {Constant.STATE_HELP, Constant.STATE_SCORE, Constant.STATE_UPDATE, Constant.STATE_PICK,
				Constant.STATE_SCORE, Constant.STATE_PICK, Constant.STATE_UPDATE, Constant.STATE_HELP,
				Constant.STATE_UPDATE, Constant.STATE_SCORE, Constant.STATE_HELP, Constant.STATE_PICK};
		for (int state : route) {
			switchTo(view, state);
			// Leaving the upgrades screen ends its light's thread before the light is recycled.
			Thread light = view.infor.flashLightThread;
			assertTrue(state == Constant.STATE_UPDATE || light == null || !light.isAlive());
			RecordingCanvas.draw(view);
		}
		// Into the game and back: only the pressed button stays loaded for the game over screen.
		switchTo(view, Constant.STATE_UPDATE);
		view.background.goStart();
		view.infor.goStart();
		view.menu.goStart();
		Constant.state = Constant.STATE_START;
		assertFalse(((Thread) view.infor.flashLightThread).isAlive());
		assertFalse(view.menu.buttonDownBitmap.isRecycled());
		// From the game state the menus' recycleDialog skips, since the state is neither score nor
		// update, and the missing plain button and backdrop are loaded afresh.
		switchTo(view, Constant.STATE_HELP);
		RecordingCanvas.draw(view);
		switchTo(view, Constant.STATE_PICK);
		RecordingCanvas.draw(view);
	}

	/** As AnimSurfaceView's GoThread does: the layers switch while the old state still holds. */
	private static void switchTo(LoaderSurfaceView view, int state) {
		// Constant.state changes only after the goX calls, because Menu's recycleDialog reads it
		// to know which screen is being left.
		if (state == Constant.STATE_PICK) {
			view.background.goPick();
			view.infor.goPick();
			view.menu.goPick();
		} else if (state == Constant.STATE_HELP) {
			view.background.goHelp();
			view.infor.goHelp();
			view.menu.goHelp();
		} else if (state == Constant.STATE_SCORE) {
			view.background.goScore();
			view.infor.goScore();
			view.menu.goScore();
		} else {
			view.background.goUpdate();
			view.infor.goUpdate();
			view.menu.goUpdate();
			// The upgrades screen also starts Infor's light thread, which the loop above expects
			// ended once another screen is entered.
			view.infor.startFlashLight();
		}
		Constant.state = state;
	}
}
