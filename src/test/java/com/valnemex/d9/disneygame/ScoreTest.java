package com.valnemex.d9.disneygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnemex.d9.disneybalancebeam.DisneyBalanceBeamActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

	@Before
	public void readScores() {
		Constant.mainActivity = Robolectric.buildActivity(DisneyBalanceBeamActivity.class).get();
		Score.getScore();
	}

	@Test
	public void saveScoreEarnsAStarPer10000OfTheTotalAndKeepsTheBestThree() {
		Constant.TOTAL_SCORE = 9500;
		Score.saveScore(1000);
		assertEquals(1, Constant.STAR_NUM);
		Score.saveScore(25000);
		assertEquals(35500, Constant.TOTAL_SCORE);
		assertEquals(3, Constant.STAR_NUM);
		Score.saveScore(5000);
		assertEquals(25000, Constant.FIRST_SCORE);
		assertEquals(5000, Constant.SECOND_SCORE);
		assertEquals(1000, Constant.THIRD_SCORE);
		// A tie keeps its rank: 5000 takes no place from 5000, only the 1000 below it.
		Score.saveScore(5000);
		assertEquals(5000, Constant.SECOND_SCORE);
		assertEquals(5000, Constant.THIRD_SCORE);
		Score.saveScore(5000);
		assertEquals(5000, Constant.THIRD_SCORE);
		Score.saveScore(30000);
		assertEquals(30000, Constant.FIRST_SCORE);
		assertEquals(25000, Constant.SECOND_SCORE);
		assertEquals(5000, Constant.THIRD_SCORE);

		Constant.FIRST_SCORE = Constant.TOTAL_SCORE = Constant.STAR_NUM = 0;
		Score.getScore();
		assertEquals(30000, Constant.FIRST_SCORE);
		assertEquals(80500, Constant.TOTAL_SCORE);
		assertEquals(8, Constant.STAR_NUM);
	}

	@Test
	public void updateAbilityBuysEachAbilityOnceWithEnoughStars() {
		Constant.STAR_NUM = 10;
		assertFalse(Score.updateAbility(4, 1));
		assertEquals(10, Constant.STAR_NUM);
		assertTrue(Score.updateAbility(1, 3));
		assertFalse(Score.updateAbility(1, 3));
		assertEquals(7, Constant.STAR_NUM);
		assertFalse(Score.updateAbility(3, 12));
		assertEquals(1, Constant.ABILITY_THREE_LEVEL);
		assertTrue(Score.updateAbility(2, 7));

		Constant.ABILITY_ONE_LEVEL = Constant.ABILITY_TWO_LEVEL = 1;
		Constant.STAR_NUM = 10;
		Score.getScore();
		assertEquals(2, Constant.ABILITY_ONE_LEVEL);
		assertEquals(2, Constant.ABILITY_TWO_LEVEL);
		assertEquals(1, Constant.ABILITY_THREE_LEVEL);
		assertEquals(0, Constant.STAR_NUM);
	}
}
