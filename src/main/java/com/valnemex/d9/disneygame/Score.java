/*
 * Keeps the game's saved progress (top three scores, running total, stars and three ability
 * levels) in a private SharedPreferences file and mirrors each value in static fields on Constant.
 * getScore must run first, because it loads the values and creates the editor that saveScore,
 * updateAbility and resetScore write through. Each writer changes a Constant field and its stored
 * key together, then commits.
 */
package com.valnemex.d9.disneygame;

import android.app.Activity;
import android.content.SharedPreferences;

public class Score {
	static final String SP_NAME = "diney_diving";
	static final String FIRST_POINT = "first_point";
	static final String SECOND_POINT = "second_point";
	static final String THIRD_POINT = "third_point";
	static final String TOTAL_POINT = "total_point";
	static final String STAR_NUM = "star_num";
	static final String ABILITY_ONE_LEVEL = "ability_one_level";
	static final String ABILITY_TWO_LEVEL = "ability_two_level";
	static final String ABILITY_THREE_LEVEL = "ability_three_level";
	
	/**
	 * Shared by every writer and set only in getScore, so it is null until that runs.
	 */
	static SharedPreferences.Editor editor;
	
	public static void getScore(){
		SharedPreferences sp = Constant.mainActivity.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		editor = sp.edit();
		Constant.FIRST_SCORE = sp.getInt(FIRST_POINT, 0);
		Constant.SECOND_SCORE = sp.getInt(SECOND_POINT, 0);
		Constant.THIRD_SCORE = sp.getInt(THIRD_POINT, 0);
		Constant.TOTAL_SCORE = sp.getInt(TOTAL_POINT, 0);
		Constant.STAR_NUM = sp.getInt(STAR_NUM, 0);
		// Missing keys give 0 for scores and stars but 1 for ability levels, the same defaults
		// resetScore writes.
		Constant.ABILITY_ONE_LEVEL = sp.getInt(ABILITY_ONE_LEVEL, 1);
		Constant.ABILITY_TWO_LEVEL = sp.getInt(ABILITY_TWO_LEVEL, 1);
		Constant.ABILITY_THREE_LEVEL = sp.getInt(ABILITY_THREE_LEVEL, 1);
	}
	
	public static void  saveScore(int score){
		// one star for every 10000 points of accumulated total
		int star = ((Constant.TOTAL_SCORE+score)/10000)-(Constant.TOTAL_SCORE/10000);
		if(star>0){
			Constant.STAR_NUM+=star;
			editor.putInt(STAR_NUM, Constant.STAR_NUM);
		}
		Constant.TOTAL_SCORE+=score;
		editor.putInt(TOTAL_POINT, Constant.TOTAL_SCORE);
		// Strict comparisons, so a score equal to a ranked one is not inserted. A new score pushes
		// lower ranks down and drops the old third: 500/300/100 plus 400 becomes 500/400/300.
		if(score>Constant.FIRST_SCORE){
			Constant.THIRD_SCORE = Constant.SECOND_SCORE;
			Constant.SECOND_SCORE = Constant.FIRST_SCORE;
			Constant.FIRST_SCORE = score;
			editor.putInt(FIRST_POINT, score);
			editor.putInt(SECOND_POINT, Constant.SECOND_SCORE);
			editor.putInt(THIRD_POINT, Constant.THIRD_SCORE);
		}else{
			if(score>Constant.SECOND_SCORE){
				Constant.THIRD_SCORE = Constant.SECOND_SCORE;
				Constant.SECOND_SCORE = score;
				editor.putInt(SECOND_POINT, score);
				editor.putInt(THIRD_POINT, Constant.THIRD_SCORE);
			}else{
				if(score>Constant.THIRD_SCORE){
					Constant.THIRD_SCORE = score;
					editor.putInt(THIRD_POINT, score);
				}
			}
		}
		
		// Commits the total, star and ranking puts in one synchronous write.
		editor.commit();
	}
	
	/**
	 * Each ability can be raised only once, from level 1 to 2, and only if stars cover the cost. A
	 * false result (including levels other than 1 to 3) leaves everything unchanged.
	 */
	public static boolean updateAbility(int level,int cost){
		switch(level){
		case 1:
			if(Constant.ABILITY_ONE_LEVEL==1&&Constant.STAR_NUM>=cost){
				Constant.STAR_NUM-=cost;
				Constant.ABILITY_ONE_LEVEL++;
				editor.putInt(STAR_NUM, Constant.STAR_NUM);
				editor.putInt(ABILITY_ONE_LEVEL, Constant.ABILITY_ONE_LEVEL);
				editor.commit();
				return true;
			}else
				return false;
		case 2:
			if(Constant.ABILITY_TWO_LEVEL==1&&Constant.STAR_NUM>=cost){
				Constant.STAR_NUM-=cost;
				Constant.ABILITY_TWO_LEVEL++;
				editor.putInt(STAR_NUM, Constant.STAR_NUM);
				editor.putInt(ABILITY_TWO_LEVEL, Constant.ABILITY_TWO_LEVEL);
				editor.commit();
				return true;
			}else
				return false;
		case 3:
			if(Constant.ABILITY_THREE_LEVEL==1&&Constant.STAR_NUM>=cost){
				Constant.STAR_NUM-=cost;
				Constant.ABILITY_THREE_LEVEL++;
				editor.putInt(STAR_NUM, Constant.STAR_NUM);
				editor.putInt(ABILITY_THREE_LEVEL, Constant.ABILITY_THREE_LEVEL);
				editor.commit();
				return true;
			}else
				return false;
		default:
			return false;
		}
	}
	
	public static void resetScore(){
		Constant.FIRST_SCORE = 0;
		Constant.SECOND_SCORE = 0;
		Constant.THIRD_SCORE = 0;
		Constant.TOTAL_SCORE = 0;
		Constant.STAR_NUM = 0;
		Constant.ABILITY_ONE_LEVEL = 1;
		Constant.ABILITY_TWO_LEVEL = 1;
		Constant.ABILITY_THREE_LEVEL = 1;
		editor.putInt(FIRST_POINT, 0);
		editor.putInt(SECOND_POINT, 0);
		editor.putInt(THIRD_POINT, 0);
		editor.putInt(TOTAL_POINT, 0);
		editor.putInt(STAR_NUM, 0);
		editor.putInt(ABILITY_ONE_LEVEL, 1);
		editor.putInt(ABILITY_TWO_LEVEL, 1);
		editor.putInt(ABILITY_THREE_LEVEL, 1);
		editor.commit();
	}
	
	
}
