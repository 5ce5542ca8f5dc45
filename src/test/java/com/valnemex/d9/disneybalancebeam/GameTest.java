/*
 * Plays whole routines through the activity with real keys and waits: the main menu, the title and
 * countdown, balancing, tricks, landings, falls and the game-over menu. startGame walks through
 * the upgrades screen to the ready state. calm and the putDial helpers pin the dial in a chosen
 * zone, and fill sets the meter and waits for its stage, so each score can be checked by its exact
 * number. launch first saves raised ability levels when a test asks for them.
 */
package com.valnemex.d9.disneybalancebeam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.valnemex.d9.disneygame.Constant;
import com.valnemex.d9.disneygame.RecordingCanvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private DisneyBalanceBeamActivity activity;

	@After
	public void tearDown() {
		// Several tests change this static, and it outlives the activity.
		BeamConstant.GAME_FACTOR_VALUE = new float[] {0.14f, 0.14f};
		AppHost.close(activity);
	}

	private void launch(String... levels) {
		for (String level : levels) {
			// Level 2 is saved for each named ability before the app starts and reads it.
			AppHost.savedScores().putInt(level, 2).commit();
		}
		activity = AppHost.launch();
	}

	/** Start on the main menu opens the upgrades screen, whose start opens the game. */
	private void startGame() {
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		AppHost.waitForTransition(activity);
		assertEquals(Constant.STATE_UPDATE, Constant.state);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		// The title, the stage intro and the countdown all run before the ready state, hence the
		// long wait.
		AppHost.waitFor("GO!", () -> BeamConstant.state == BeamConstant.STATE_READY, 40000);
	}

	/** Takes the drift out of the balance, so the dial stays where a test puts it. */
	private void calm() {
		BeamConstant.GAME_FACTOR_VALUE = new float[] {0, 0};
		activity.gameView.mini.dGameForce = 0;
		activity.gameView.mini.dExtForce = 0;
	}

	/** Waits out two balance ticks, so the dial's image and the meter follow the new place. */
	private void putDial(float centerX) {
		Menu menu = activity.gameView.menu;
		menu.dialRect.offset(centerX - menu.dialRect.centerX(), 0);
		AppHost.sleep(100);
	}

	/** In the inner zone, clear of the perfect range. */
	private void putDialInner() {
		putDial(activity.gameView.menu.criticalRight - 3);
	}

	/** Between the inner and an outer zone, where the meter and the dial's image stay as the test sets them. */
	private void putDialBetween(int dialIndex) {
		putDial((activity.gameView.menu.criticalLl + activity.gameView.menu.criticalLeft) / 2f);
		activity.gameView.menu.dialIndex = dialIndex;
	}

	private void fill(int colourIndex, int actionState) {
		activity.gameView.menu.colourIndex = colourIndex;
		// The meter is set outright, and the wait holds until the game has turned it into the
		// given stage.
		AppHost.waitFor("the meter's stage", () -> BeamConstant.action_state == actionState, 2000);
	}

	private void waitForState(int state, long millis) {
		AppHost.waitFor("game state " + state, () -> BeamConstant.state == state, millis);
	}


	@Test
	public void startPlaysTheTitleStageAndCountdownThenOkBeginsTheClock() {
		launch();
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		AppHost.waitForTransition(activity);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		// Each flag is OR'd on every poll, so a phase counts if any single poll saw it, however
		// briefly it lasted.
		boolean[] saw = new boolean[3];
		AppHost.waitFor("GO!", () -> {
			GameSurfaceView game = activity.gameView;
			saw[0] |= game.ifShowTitleAnim;
			saw[1] |= game.mini != null && BeamConstant.state == BeamConstant.STATE_SHOW_STAGE;
			saw[2] |= game.menu != null && game.menu.clockIndex != -1;
			return BeamConstant.state == BeamConstant.STATE_READY;
		}, 40000);
		assertTrue("title", saw[0]);
		assertTrue("stage intro", saw[1]);
		assertTrue("countdown clock", saw[2]);
		LinearLayout main = activity.findViewById(R.id.MainLayout);
		assertSame(activity.gameView, main.getChildAt(0));
		assertTrue(activity.gameView.hasFocus());
		assertEquals(Constant.STATE_START, Constant.state);
		AppHost.assertMusic(activity, R.raw.loader_game);
		RecordingCanvas canvas = new RecordingCanvas();
		activity.gameView.menu.onDraw(canvas);
		assertTrue(canvas.texts.contains("GO!"));

		// Centre starts play, and the clock counts down from the 60 s launch set, showing 0:59
		// within 3 s.
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(BeamConstant.STATE_GAME, BeamConstant.state);
		AppHost.waitFor("the clock", () -> "0:59".equals(BeamConstant.TIME_STRING), 3000);
	}

	@Test
	public void balanceFillsTheMeterForTricksAndAFallEndsTheRoutine() {
		launch();
		startGame();
		calm();
		Menu menu = activity.gameView.menu;
		Mini mini = activity.gameView.mini;
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);

		float before = menu.dialRect.centerX();
		// Holding Left pushes the balance left through EXT_FACTOR, and releasing it sets
		// EXT_FACTOR back to 0.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(BeamConstant.EXT_FACTOR < 0);
		AppHost.waitFor("the push to the left", () -> menu.dialRect.centerX() < before - 5, 3000);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, BeamConstant.EXT_FACTOR, 0);

		calm();
		putDialInner();
		// From an empty meter in the inner zone the lamps light in turn, Z first and then all
		// three. Enter then starts trick 3, which scores 1000.
		menu.colourIndex = 0;
		AppHost.waitFor("the Z lamp", () -> menu.zIndex == 1 && menu.xIndex == 0, 3000);
		AppHost.waitFor("all three lamps", () -> menu.cIndex == 1 && menu.xIndex == 1, 6000);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		assertEquals(3, mini.actionIndex);
		AppHost.waitFor("the trick", () -> mini.actionIndex == 0 && menu.actionList.contains(3), 6000);
		assertEquals("001000", BeamConstant.TOTAL_SCORE_STRING);

		calm();
		putDialBetween(1);
		fill(40, 1);
		// Called once here to forget earlier sounds, so the check after Enter sees only this
		// trick's sound.
		AppHost.played(activity, R.raw.perfect);
		// With dialIndex 1 the trick is a perfect one. At stage 1 it adds 250, taking the score
		// from 1000 to 1250.
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		assertTrue(mini.ifPerfect);
		assertTrue(AppHost.played(activity, R.raw.perfect));
		AppHost.waitFor("the perfect trick", () -> mini.actionIndex == 0 && menu.actionList.contains(11), 6000);
		assertEquals("001250", BeamConstant.TOTAL_SCORE_STRING);

		// The drift returns while Right is held, so the dial runs off to the right. The fall then
		// shows throwRightRect, and 1250 is saved as the best score.
		BeamConstant.GAME_FACTOR_VALUE = new float[] {0.14f, 0.14f};
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitForState(BeamConstant.STATE_DOWN, 10000);
		waitForState(BeamConstant.STATE_OVER, 5000);
		assertSame(mini.throwRightRect, mini.curRect);
		assertEquals(1250, Constant.FIRST_SCORE);
	}

	/** Five seconds before the end the landing is called for; a trick then lands the routine. */
	private void callLanding() {
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		calm();
		// Setting 7 s while the clock runs brings it to 0:05 within the 4 s wait, which is where
		// the landing is called.
		BeamConstant.TIME = 7;
		AppHost.waitFor("the landing call", () -> activity.gameView.mini.ifShowOver, 4000);
		assertEquals("0:05", BeamConstant.TIME_STRING);
	}

	private void continueGame() {
		// Continue is focused once the game ends. It resets the score to 000000 and the clock to
		// 1:00, then plays through to the ready state again.
		assertEquals(BeamConstant.MENU_CONTINUE, BeamConstant.MENU_INDEX);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		assertEquals("000000", BeamConstant.TOTAL_SCORE_STRING);
		assertEquals("1:00", BeamConstant.TIME_STRING);
		waitForState(BeamConstant.STATE_READY, 15000);
	}

	@Test
	public void aTrickAfterTheLandingCallLandsAndTheTimeRunningOutFails() {
		launch();
		startGame();
		callLanding();
		putDialInner();
		fill(40, 1);
		// Up does not land when no ability is raised, so play goes on until Enter. That landing
		// scores 250 for the trick plus 500 for the landing.
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(BeamConstant.STATE_GAME, BeamConstant.state);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		waitForState(BeamConstant.STATE_OVER, 10000);
		assertEquals(250 + 500, BeamConstant.TOTAL_SCORE);
		assertSame(activity.gameView.mini.throwSuccessRect, activity.gameView.mini.curRect);

		continueGame();
		callLanding();
		// The same landing from the perfect place scores 250 + 1500.
		putDialBetween(1);
		fill(40, 1);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		waitForState(BeamConstant.STATE_OVER, 10000);
		assertEquals(250 + 1500, BeamConstant.TOTAL_SCORE);

		continueGame();
		callLanding();
		// No trick this time: the clock runs out, the score is 0, and the failed landing shows
		// throwRect. The saved list keeps 1750 and 750 and leaves the 0 out.
		putDialBetween(0);
		waitForState(BeamConstant.STATE_OVER, 15000);
		assertEquals("0:00", BeamConstant.TIME_STRING);
		assertEquals(0, BeamConstant.TOTAL_SCORE);
		assertSame(activity.gameView.mini.throwRect, activity.gameView.mini.curRect);
		assertEquals(1750, Constant.FIRST_SCORE);
		assertEquals(750, Constant.SECOND_SCORE);
	}

	@Test
	public void gameOverSavesTheScoreAndItsMenuGoesOnHomeOrToHelp() {
		// These are saved beforehand so the new 250 falls between them. It becomes second, 200
		// moves to third, and the total grows from 9900 to 10150.
		AppHost.savedScores().putInt("first_point", 5000).putInt("second_point", 200).putInt("total_point", 9900).commit();
		launch();
		startGame();
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		calm();
		putDialBetween(0);
		fill(40, 1);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		AppHost.waitFor("the trick", () -> activity.gameView.mini.actionIndex == 0, 6000);
		BeamConstant.GAME_FACTOR_VALUE = new float[] {0.14f, 0.14f};
		waitForState(BeamConstant.STATE_OVER, 15000);
		assertEquals(5000, Constant.FIRST_SCORE);
		assertEquals(250, Constant.SECOND_SCORE);
		assertEquals(200, Constant.THIRD_SCORE);
		assertEquals(10150, Constant.TOTAL_SCORE);
		assertEquals(1, Constant.STAR_NUM);

		// Left from continue moves to help, then to home, then wraps back to continue.
		int[] left = {BeamConstant.MENU_HELP, BeamConstant.MENU_HOME, BeamConstant.MENU_CONTINUE};
		for (int index : left) {
			AppHost.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
			assertEquals(index, BeamConstant.MENU_INDEX);
		}
		// One Right from continue selects home, which leads back to the main menu with the
		// loader's view, focus and music.
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		AppHost.waitForTransition(activity);
		assertEquals(Constant.STATE_PICK, Constant.state);
		LinearLayout main = activity.findViewById(R.id.MainLayout);
		assertSame(activity.loaderView, main.getChildAt(0));
		assertTrue(activity.loaderView.hasFocus());
		AppHost.assertMusic(activity, R.raw.loader_main);

		startGame();
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		// A strong drift ends the routine quickly in a fall. Left then Enter on the game-over menu
		// opens help, and Enter on help returns to the main menu, from which a new game starts.
		BeamConstant.GAME_FACTOR_VALUE = new float[] {0.5f, 0.5f};
		waitForState(BeamConstant.STATE_OVER, 15000);
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		AppHost.waitForTransition(activity);
		assertEquals(Constant.STATE_HELP, Constant.state);
		assertSame(activity.loaderView, main.getChildAt(0));
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		AppHost.waitForTransition(activity);
		assertEquals(Constant.STATE_PICK, Constant.state);
		startGame();
	}

	@Test
	public void aLandingStopsTheMeterBeforeHomeRecyclesIt() {
		launch();
		startGame();
		callLanding();
		putDialInner();
		fill(40, 1);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		waitForState(BeamConstant.STATE_OVER, 10000);
		// The meter thread must already have ended at the landing, before home leaves the game.
		assertFalse(((Thread) activity.gameView.menu.colourThread).isAlive());
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		AppHost.key(activity, KeyEvent.KEYCODE_ENTER);
		AppHost.waitForTransition(activity);
		assertEquals(Constant.STATE_PICK, Constant.state);
	}

	@Test
	public void raisedAbilitiesWidenTheBeamAndLandOnAnyKey() {
		launch("ability_two_level", "ability_three_level");
		startGame();
		Menu menu = activity.gameView.menu;
		// With abilities two and three at level 2, criticalLeft sits 205/700 and criticalRr
		// 400/700 of the bar's width in from its left. With a 700 px bar these are 205 px and 400
		// px, and the int cast drops any fraction.
		int width = menu.balanceBarRect.width();
		assertEquals((int) (menu.balanceBarRect.left + width * 205 / 700f), menu.criticalLeft);
		assertEquals((int) (menu.balanceBarRect.left + width * 400 / 700f), menu.criticalRr);

		callLanding();
		putDialBetween(0);
		fill(40, 1);
		// With abilities raised, Up lands as well, for the same 250 + 500 as an Enter landing.
		AppHost.key(activity, KeyEvent.KEYCODE_DPAD_UP);
		waitForState(BeamConstant.STATE_OVER, 10000);
		assertEquals(250 + 500, BeamConstant.TOTAL_SCORE);
	}
}
