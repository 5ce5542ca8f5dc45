/*
 * Holds process-wide static settings and state shared by the activity, the loader views and the
 * animation threads. These include the activity reference, screen size, menu item ids, state ids,
 * music and sound ids, and scores and ability levels. The non-final fields are plain statics that
 * other code assigns.
 */
package com.valnemex.d9.disneygame;

import com.valnemex.d9.disneybalancebeam.DisneyBalanceBeamActivity;

public class Constant {
	
	public static DisneyBalanceBeamActivity mainActivity;
	
	public final static int DRAW_SPACE = 20;
	
	/**
	 * These stay 0 until assigned, and the animation divides them as ints, so 800/15 becomes 53.
	 */
	public static int TOTAL_WIDTH;
	public static int TOTAL_HEIGHT;
	
	//主menu的显示内容定义
	public final static int PICK_MENU_HELP = 1;
	public final static int PICK_MENU_SCORE = 2;
	public final static int PICK_MENU_START = 3;
	
	public static final int SCORE_MENU_HELP = 11;
	public static final int SCORE_MENU_HOME = 12;
	public static final int SCORE_MENU_RESET = 13;
	
	public static final int UPDATE_MENU_HELP = 31;
	public static final int UPDATE_MENU_SCORE = 32;
	public static final int UPDATE_MENU_RETURN = 33;
	public static final int UPDATE_MENU_START = 34;
	
	public static final int UPDATE_MENU_ABILITY1 = 35;
	public static final int UPDATE_MENU_ABILITY2 = 36;
	public static final int UPDATE_MENU_ABILITY3 = 37;
	
	public static final int RESET_MENU_YES = 21;
	public static final int RESET_MENU_NO = 22;
	
	public static final int ABILITY_MENU_YES = 41;
	public static final int ABILITY_MENU_NO = 42;
	
	
	
	
	//画笔大小
	public static int TEXT_PAINT_SIZE;
	public static int NUM_PAINT_SIZE;
	
	//语音补间
	public static final int MUSIC_MAIN = 1;
	public static final int MUSIC_READY = 2;
	public static final int MUSIC_GAME = 3;
	
	//音效补间
	public static final int SOUND_LOADER_UPDATE = 9000;
	public static final int SOUND_LOADER_ANIM = 9001;
	public static final int SOUND_LOADER_CLICK = 9002;
	
	
	/**
	 * GoThread switches on these values, and only STATE_START leads into the game.
	 */
	public final static int STATE_PICK = 1;
	public final static int STATE_HELP = 2;
	public final static int STATE_SCORE = 3;
	public final static int STATE_UPDATE = 4;	
	public final static int STATE_START = 5;	
	
	/**
	 * Starts on the pick screen with PICK_MENU_START selected, the same pair GoThread sets for
	 * STATE_PICK.
	 */
	public static int state = STATE_PICK;
	
	public static int MENU_INDEX = PICK_MENU_START;
	
	
	public static final int TARGET_SCORE = 30000; 
	public static int STAR_NUM;
	/**
	 * The star thresholds rise through 3, 7 and 12.
	 */
	public static final int ABILITY_ONE_STAR_NEED = 3;
	public static final int ABILITY_TWO_STAR_NEED = 7;
	public static final int ABILITY_THREE_STAR_NEED = 12;
	public static int TOTAL_SCORE;
	public static int FIRST_SCORE;
	public static int SECOND_SCORE;
	public static int THIRD_SCORE;
	
	public static int ABILITY_ONE_LEVEL;
	public static int ABILITY_TWO_LEVEL;
	public static int ABILITY_THREE_LEVEL;
	
	public static int UPDATE_ABILITY_INDEX = 0;
}
