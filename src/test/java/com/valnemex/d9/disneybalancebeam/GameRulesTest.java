/*
 * Drives the meter, the dial, the shake frames, trick scoring and the clock directly on the menu
 * and mini modules the game view builds. The loader's draw loop is stopped and no game draw loop
 * is started, so only the threads the modules start themselves are running. Tests poll the fields
 * those threads change through AppHost.waitFor.
 */
package com.valnemex.d9.disneybalancebeam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the routine, on the modules the game builds, with no draw loop. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	private DisneyBalanceBeamActivity activity;
	private Menu menu;
	private Mini mini;

	@Before
	public void createModules() {
		activity = AppHost.launch();
		activity.loaderView.stopDraw();
		GameSurfaceView game = activity.gameView;
		// createModule is only called once the shake frames are loaded, up to tempBitmaps[29].
		AppHost.waitFor("the shake frames", () -> game.tempBitmaps != null && game.tempBitmaps[29] != null, 5000);
		game.createModule();
		menu = game.menu;
		mini = game.mini;
	}

	@After
	public void tearDown() {
		// AppHost.close stops the game's modules only when a game draw loop exists, and none does
		// here. So the meter and the performance thread are ended by hand.
		menu.endup();
		if (mini.performThread != null) {
			mini.performThread.flag = false;
		}
		// tricksScoreByStageAndSpendTheMeter zeroes this static, and it outlives the test.
		BeamConstant.GAME_FACTOR_VALUE = new float[] {0.14f, 0.14f};
		AppHost.close(activity);
	}

	private void putDial(float centerX) {
		menu.dialRect.offset(centerX - menu.dialRect.centerX(), 0);
	}

	private void waitForMeter(String what, java.util.function.BooleanSupplier condition) {
		AppHost.waitFor(what, condition, 2000);
	}

	@Test
	public void translateDialClampsAtBothEndsAndItsZonesSteerTheMeter() {
		menu.startColour();
		// A swing past either end clamps the dial and returns true, while a move of 0 inside the
		// range returns false. The left end shows frame 0 and tips the balance negative; the right
		// end shows frame 79 and tips it positive.
		assertTrue(menu.translateDial(-1000));
		assertEquals(menu.dialMinX, menu.dialRect.left, 0);
		assertSame(mini.shakeBitmaps[0], mini.curBitmap);
		assertFalse(menu.translateDial(0));
		assertTrue(BeamConstant.GAME_FACTOR < 0);
		assertTrue(menu.translateDial(1000));
		assertEquals(menu.dialMaxX, menu.dialRect.right, 0);
		assertSame(mini.shakeBitmaps[79], mini.curBitmap);
		menu.translateDial(0);
		assertTrue(BeamConstant.GAME_FACTOR > 0);

		// In the perfect range the dial's image flashes; elsewhere in the inner zone it stays plain.
		putDial(menu.dialCenter);
		menu.translateDial(0);
		assertEquals(1, menu.dialIndex);
		menu.translateDial(0);
		assertEquals(0, menu.dialIndex);
		menu.translateDial(0);
		putDial(menu.criticalRight - 3);
		menu.translateDial(0);
		assertEquals(0, menu.dialIndex);

		// In the inner zone the meter climbs by itself from 50.
		menu.colourIndex = 50;
		waitForMeter("the meter to rise", () -> menu.colourIndex > 55);
		// A fast swing straight into an outer zone turns the meter down, to empty and no lower.
		putDial(menu.criticalLl - 3);
		menu.translateDial(0);
		int from = menu.colourIndex;
		waitForMeter("the meter to fall", () -> menu.colourIndex < from - 8);
		waitForMeter("an empty meter", () -> menu.colourIndex == 0);
		AppHost.sleep(120);
		assertEquals(0, menu.colourIndex);

		// Halfway between criticalLl and criticalLeft the meter neither climbs nor falls, so 20
		// holds through 200 ms.
		putDial((menu.criticalLl + menu.criticalLeft) / 2f);
		menu.translateDial(0);
		menu.colourIndex = 20;
		AppHost.sleep(200);
		assertEquals(20, menu.colourIndex);

		putDial(menu.criticalRight - 3);
		menu.colourIndex = 99;
		menu.translateDial(0);
		waitForMeter("a full meter", () -> menu.colourIndex == 100);
		AppHost.sleep(120);
		assertEquals(100, menu.colourIndex);
	}

	@Test
	public void theMetersStagesLightTheLamps() {
		menu.startColour();
		// Each row gives the meter, the stage, then the Z, X and C lamps. 33 lights nothing, 34 to
		// 66 is stage 1 with one lamp, 67 to 99 is stage 2 with two, and 100 is stage 3 with all
		// three.
		int[][] stages = {{33, 0, 0, 0, 0}, {34, 1, 1, 0, 0}, {66, 1, 1, 0, 0}, {67, 2, 1, 1, 0}, {99, 2, 1, 1, 0}, {100, 3, 1, 1, 1}};
		for (int[] stage : stages) {
			menu.colourIndex = stage[0];
			waitForMeter("stage " + stage[1] + " at " + stage[0], () -> BeamConstant.action_state == stage[1]
					&& menu.zIndex == stage[2] && menu.xIndex == stage[3] && menu.cIndex == stage[4]);
		}
	}

	@Test
	public void shakePicksTheEndFramesPastEitherEnd() {
		// Each pair gives the shake input and the expected frame. The pairs fit (input + 80) / 2
		// kept within 0..79, so 0 gives 40, 78 gives 79 and -100 gives 0.
		int[][] frames = {{-100, 0}, {-80, 0}, {-79, 0}, {0, 40}, {78, 79}, {79, 79}, {80, 79}, {99, 79}};
		for (int[] frame : frames) {
			mini.shake(frame[0]);
			assertSame("shake " + frame[0], mini.shakeBitmaps[frame[1]], mini.curBitmap);
		}
	}

	@Test
	public void tricksScoreByStageAndSpendTheMeter() {
		// With no drift and the dial between zones, the meter stays where the test puts it. From a
		// score of 0, a stage-2 trick makes 000500 and takes the meter from 67 to 7. From 999900,
		// a stage-1 trick adds 250, the string grows to seven digits, and the meter drops from 34
		// to 4.
		BeamConstant.GAME_FACTOR_VALUE = new float[] {0, 0};
		BeamConstant.TOTAL_SCORE = 0;
		float between = (menu.criticalLl + menu.criticalLeft) / 2f;
		putDial(between);
		mini.startPerform();
		menu.colourIndex = 67;
		waitForMeter("stage 2", () -> BeamConstant.action_state == 2);
		mini.doAction(false);
		assertEquals(BeamConstant.STATE_ACTION, BeamConstant.state);
		AppHost.waitFor("trick 2", () -> BeamConstant.state == BeamConstant.STATE_GAME, 6000);
		assertEquals("000500", BeamConstant.TOTAL_SCORE_STRING);
		assertEquals(7, menu.colourIndex);

		mini.dGameForce = 0;
		putDial(between);
		BeamConstant.TOTAL_SCORE = 999900;
		menu.colourIndex = 34;
		waitForMeter("stage 1", () -> BeamConstant.action_state == 1);
		mini.doAction(false);
		AppHost.waitFor("trick 1", () -> BeamConstant.state == BeamConstant.STATE_GAME, 6000);
		assertEquals("1000150", BeamConstant.TOTAL_SCORE_STRING);
		assertEquals(4, menu.colourIndex);
		AppHost.waitFor("the symbols", () -> menu.actionList.size() == 2, 2000);
		assertEquals(java.util.Arrays.asList(2, 1), menu.actionList);
	}

	@Test
	public void theClockRunningOutAfterAFallStartsNoFailedLanding() {
		// Here a fall is already under way, so the clock reaching 0:00 must neither start
		// throwDownFailThread nor move the state on.
		BeamConstant.state = BeamConstant.STATE_DOWN;
		BeamConstant.TIME = 1;
		menu.startTime();
		AppHost.waitFor("the clock", () -> "0:00".equals(BeamConstant.TIME_STRING), 3000);
		AppHost.sleep(1200);
		assertNull(mini.throwDownFailThread);
		assertEquals(BeamConstant.STATE_DOWN, BeamConstant.state);
	}
}
