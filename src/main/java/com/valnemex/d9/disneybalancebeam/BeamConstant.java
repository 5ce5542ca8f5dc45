/*
 * Holds process-wide static settings and mutable game state that other classes read and write
 * directly, with no locking. TOTAL_WIDTH, TOTAL_HEIGHT and mainActivity start unset and are filled
 * in by the activity's onCreate before any view is built. The SOUND_ values serve as keys in the
 * activity's sound map, and the STATE_, MENU_ and DIRECTION_ groups are sets of distinct codes.
 */
package com.valnemex.d9.disneybalancebeam;

/**
 * 全局变量
 */
public class BeamConstant {
	public static int TOTAL_HEIGHT;//全局屏幕高度
	public static int TOTAL_WIDTH;//全局屏幕宽度
	public static int TEXT_SIZE;//全局字体
	public static DisneyBalanceBeamActivity mainActivity;//全局DisneyBalanceBeamActivity

	/**
	 * Holds one of the STATE_ codes below.
	 */
	public static int state;//场景状态
	public static final int STATE_START = 0;//开始动画界面
	public static final int STATE_SHOW_STAGE = 1;//显示关卡
	public static final int STATE_READY = 2;//显示READY GO
	public static final int STATE_GAME = 3;//游戏中界面
	public static final int STATE_OVER = 4;//游戏结束特写界面
	public static final int STATE_ACTION = 5;
	public static final int STATE_DOWN = 6;
	public static final int STATE_RETURN = 7;//动画回去
	
	public static final int MENU_CONTINUE = 0;
	public static final int MENU_HOME = 1;
	public static final int MENU_HELP = 2;
	/**
	 * Holds one of the MENU_ codes and starts on MENU_CONTINUE.
	 */
	public static int MENU_INDEX = MENU_CONTINUE;
	
	/**
	 * Starts at 60, matching the initial TIME_STRING of "1:00".
	 */
	public static int TIME = 60;
	public static final int SHOW_OVER_TIME = 5;//游戏结束特写提前开始的时间
	
	/**
	 * Each SOUND_ value is a key in the activity's soundPoolMap, so it must not equal any
	 * Constant.SOUND_ key stored in the same map.
	 */
	public static final int SOUND_CLOCK = 1;
	public static final int SOUND_MOUNT = 2;
	public static final int SOUND_TRICK1 = 3;
	public static final int SOUND_TRICK2 = 4;
	public static final int SOUND_TRICK3 = 5;
	public static final int SOUND_PERFECT = 6;
	public static final int SOUND_DISMOUNT_BAD = 7;
	public static final int SOUND_DISMOUNT_NORMAL = 8;
	public static final int SOUND_DISMOUNT_SUPER = 9;
	
	public static int TOTAL_SCORE = 0;
	/**
	 * Six zero digits, the text form of the initial TOTAL_SCORE of 0.
	 */
	public static String TOTAL_SCORE_STRING = "000000";
	public static String TIME_STRING = "1:00";
	
	public static float GAME_FACTOR;
	/**
	 * The GAME_FACTOR_VALUE, EXT_FACTOR_VALUE and EXT_FACTOR_MULT arrays each hold two entries.
	 */
	public static float[] GAME_FACTOR_VALUE= {0.14f, 0.14f};
	public static final float EXT_INITIAL = 1.0f;
	public static float EXT_FACTOR;
	public static float[] EXT_FACTOR_VALUE= {0.24f, 0.24f};
	public static float[] EXT_FACTOR_MULT = {1.004f, 1.005f};//叠加系数
	public static float ADD_GAME_FORCE = 1.0f;//每个动作带来的摇摆加速度
	public static final int DRAW_SPACE = 20;
	public static int PERFECT_RANGE = 10;
	
	public static int action_state = 0;
	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_NONE = 3;
	
	/**
	 * Three increasing power levels, 30, 60 and 99.
	 */
	public static final int ACTION_ONE_POWER = 30;
	public static final int ACTION_TWO_POWER = 60;
	public static final int ACTION_THREE_POWER = 99;
}
