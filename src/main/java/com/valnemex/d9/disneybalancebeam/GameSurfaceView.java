/*
 * Runs the balance-beam game screen on a SurfaceView. It builds the Background, Flash, Mini and
 * Menu modules, resets the game state kept in BeamConstant, and draws every module in a fixed
 * layer order on each frame. createModule() must run before init(), startDraw() or any drawing,
 * because those call straight into the modules. startDraw() paints one frame, hands repainting to
 * a RepeatDrawThread that calls onDraw under the holder's lock, starts the flash, and plays a
 * title animation whose end calls mini.showStage(). Key events are routed by BeamConstant.state:
 * starting, steering and acting during play, then choosing continue, home or help once the game is
 * over.
 */
package com.valnemex.d9.disneybalancebeam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnemex.d9.disneygame.Constant;

import java.io.IOException;

public class GameSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	public Mini mini;
	Background background;
	Flash flash;
	Menu menu;

	Rect rect;
	RepeatDrawThread repeatDrawThread;

	Paint picPaint = new Paint();
	Typeface typeface;
	Paint numPaint;  //得分，时间的画笔
	Paint textPaint; //文字的画笔
	Paint colorFilterPaint; //颜色过滤器画笔

	/**
	 * Filled by LoadTempBitmapsThread in the background; slots stay null until that thread reaches
	 * them, and for good after a failed load.
	 */
	Bitmap[] tempBitmaps; //临时图片文件
	
	/**
	 * Set by the title thread and read by onDraw on the draw thread; while true, onDraw dims the
	 * scene and draws the two title bitmaps through their matrices.
	 */
	boolean ifShowTitleAnim; // 是否显示滚动动画
	Bitmap titleBgBitmap, titleBitmap; // 场景与标题
	Matrix titleBgMatrix, titleMatrix; // 场景与标题矩阵

	// ------------- 游戏结束显示 --------
	Bitmap homeBitmap, helpBitmap, 
		   continueBitmap, // 首页，帮助，继续
           homeDownBitmap, helpDownBitmap; // 首页，帮助
                
	/**
	 * All three buttons are sized from the screen, e.g. on 1280x720 home is (1120,630)-(1280,720),
	 * help is (960,630)-(1120,720) and continue is (1040,540)-(1200,630).
	 */
	Rect homeRect, helpRect, continueRect; // 按钮矩形
   //---------------------------------------------
   //默认构造方法
	public GameSurfaceView(Context context) {
		super(context);
		
		picPaint.setAntiAlias(true);
		picPaint.setFilterBitmap(true);
		picPaint.setDither(true);

		numPaint = new Paint();
		numPaint.setAntiAlias(true);
		numPaint.setColor(Color.WHITE);
		// Integer arithmetic, e.g. a width of 1280 gives 2560/70 = 36.
		numPaint.setTextSize(BeamConstant.TOTAL_WIDTH * 2 / 70);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(BeamConstant.TOTAL_HEIGHT / 15);
		// The same size is also stored in BeamConstant.TEXT_SIZE.
		BeamConstant.TEXT_SIZE = BeamConstant.TOTAL_HEIGHT / 15;

		typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);

		colorFilterPaint = new Paint();
		colorFilterPaint.setAntiAlias(true);
		colorFilterPaint.setFilterBitmap(true);
		colorFilterPaint.setDither(true);
		// Each RGB row adds 255 and ignores the source colour, and the alpha row passes alpha
		// through, so bitmaps drawn with this paint come out as white shapes with their original
		// transparency.
		colorFilterPaint.setColorFilter(new ColorMatrixColorFilter(new float[] { 0, 0,0, 0,255,
																				 0, 0, 0, 0,255, 
																				 0, 0, 0,0,255, 
																				 0,0, 0, 1,0 }));

		// A failed open skips the remaining decodes, so every button after the failing one stays
		// null.
		try {		
			// 按钮 首页，帮助，继续
			homeBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity
					.getAssets().open("menu/home.png"));
			helpBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity
					.getAssets().open("menu/help.png"));
			continueBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity
					.getAssets().open("menu/button.png"));

			// 按钮按下状态 
			homeDownBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity
					.getAssets().open("menu/home_down.png"));
			helpDownBitmap = BitmapFactory.decodeStream(BeamConstant.mainActivity
					.getAssets().open("menu/help_down.png"));


		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//首页按钮
		homeRect = new Rect(BeamConstant.TOTAL_WIDTH - BeamConstant.TOTAL_WIDTH / 8,
				            BeamConstant.TOTAL_HEIGHT * 7 / 8,
				            BeamConstant.TOTAL_WIDTH, BeamConstant.TOTAL_HEIGHT);
		//帮助按钮
		helpRect = new Rect();
		// Help sits directly left of home, with the same size and the same row.
		helpRect.left = homeRect.left - homeRect.width();
		helpRect.right = helpRect.left + homeRect.width();
		helpRect.top = homeRect.top;
		helpRect.bottom = homeRect.bottom;
		//继续按钮
		continueRect = new Rect();
		// Continue sits one button-height above that row and spans from the middle of help to the
		// middle of home.
		continueRect.bottom = homeRect.top;
		continueRect.top = continueRect.bottom - homeRect.height();
		continueRect.left = helpRect.centerX();
		continueRect.right = continueRect.left + helpRect.width();

		// Without this registration, surfaceCreated and surfaceDestroyed would never reach this
		// view.
		getHolder().addCallback(this);

		if (tempBitmaps == null) {
			// The shake frames load on their own thread so the constructor does not wait on 30
			// asset decodes.
			new LoadTempBitmapsThread().start();
		}

		// A 100x100 square in the top-right corner of the screen.
		rect = new Rect(BeamConstant.TOTAL_WIDTH - 100, 0,
				BeamConstant.TOTAL_WIDTH, 100);
	}

	/**
	 * Must run before init(), because init() and endup() call into these four objects without null
	 * checks.
	 */
	public void createModule() {
		background = new Background(this);
		flash = new Flash(this);
		mini = new Mini(this);
		menu = new Menu(this);
	}

	/**
	 * endup() runs first, so calling init() again, as the continue button does, goes through each
	 * module's endup before its init.
	 */
	public void init() {
		endup();
		
		background.init();
		flash.init();
		mini.init();
		menu.init();

		// Resets the shared timer to 60 with a matching display string and clears the six-digit
		// score.
		BeamConstant.TIME = 60;
		BeamConstant.TIME_STRING = "1:00";

		BeamConstant.TOTAL_SCORE = 0;
		BeamConstant.TOTAL_SCORE_STRING = "000000";

		//将边界大小设置成总宽度的一部分
		BeamConstant.PERFECT_RANGE = Constant.TOTAL_WIDTH / 80;
	}

	public void endup() {
		//释放资源
		background.endup();
		flash.endup();
		mini.endup();
		menu.endup();
	}

	/**
	 * Mini is recycled separately from the rest, since the draw loop recycles the other modules
	 * itself when it stops.
	 */
	public void recycleMini() {
		mini.recycle();
		System.gc();
	}
	
	public void recycleRemain(){
		background.recycle();
		flash.recycle();
		menu.recycle();
		System.gc();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Clears the whole canvas to transparent, so the previous frame cannot show through.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		background.onDraw(canvas);
		flash.onDraw(canvas);
		//绘制小胖
		if (mini.ifThrowBeforeOver
				|| BeamConstant.state == BeamConstant.STATE_DOWN) {
			// When mini has thrown before the end or the state is STATE_DOWN, mini is drawn first,
			// so the beam is painted over it.
			mini.onDraw(canvas);
			background.onDrawBeam(canvas);
			mini.onDrawOver(canvas);
		} else {
			// Otherwise the beam goes down first and mini is painted on top of it.
			background.onDrawBeam(canvas);
			mini.onDrawOver(canvas);
			mini.onDraw(canvas);
		}

		// The menu is drawn after the scene, so it sits above the beam and mini.
		menu.onDraw(canvas);

		//绘制按钮
		if (BeamConstant.state == BeamConstant.STATE_OVER
				|| BeamConstant.state == BeamConstant.STATE_RETURN) {
			// 按钮 及 文字
			canvas.drawBitmap(continueBitmap, null, continueRect, picPaint);
			// The label starts a quarter of the way into the button and sits at two thirds of its
			// height, drawn with the loader view's text paint.
			canvas.drawText("继续", 
					continueRect.left + continueRect.width() / 4,
					continueRect.top + continueRect.height() * 2 / 3, 
					BeamConstant.mainActivity.loaderView.textPaint);

			canvas.drawBitmap(homeBitmap, null, homeRect, picPaint);
			canvas.drawBitmap(helpBitmap, null, helpRect, picPaint);

			// The selected button is drawn again with its pressed bitmap; for continue the label
			// must be redrawn too, because the pressed bitmap covers it.
			switch (BeamConstant.MENU_INDEX) {
			/**显示被点中的按钮	 */
			case BeamConstant.MENU_CONTINUE:
				canvas.drawBitmap(Constant.mainActivity.loaderView.menu.buttonDownBitmap, null, continueRect,picPaint);
				canvas.drawText("继续", 
						continueRect.left + continueRect.width() / 4,
						continueRect.top + continueRect.height() * 2 / 3,
						BeamConstant.mainActivity.loaderView.textPaint);
				break;
			case BeamConstant.MENU_HOME:
				canvas.drawBitmap(homeDownBitmap, null, homeRect, picPaint);
				break;

			case BeamConstant.MENU_HELP:
				canvas.drawBitmap(helpDownBitmap, null, helpRect, picPaint);
				break;
			}
		}

		//标题动画，覆盖半透明阴影
		if (ifShowTitleAnim) {
			// 0xAA gives the black layer an alpha of 170 of 255, so about two thirds of the scene
			// beneath is hidden.
			canvas.drawColor(0xAA000000);
			canvas.drawBitmap(titleBgBitmap, titleBgMatrix, picPaint);
			canvas.drawBitmap(titleBitmap, titleMatrix, picPaint);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Keys do nothing in any state not listed here, including STATE_RETURN.
		switch (BeamConstant.state) {
		case BeamConstant.STATE_READY:
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keyCode == KeyEvent.KEYCODE_ENTER) {
				//开始
				mini.startPerform();
				menu.startTime();
			}
			break;
		case BeamConstant.STATE_GAME:
			// With ability level 2 and ifShowOver set, any key triggers doAction(true); otherwise
			// only centre or enter triggers doAction(false). The direction keys below are handled
			// either way.
			if (Constant.ABILITY_THREE_LEVEL == 2 && mini.ifShowOver) {
				mini.doAction(true);
			} else {
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
						|| keyCode == KeyEvent.KEYCODE_ENTER) {
					mini.doAction(false);
				}
			}

			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				// Key down sets DIRECTION_LEFT or DIRECTION_RIGHT, and onKeyUp resets it to
				// DIRECTION_NONE.
				mini.changeDirection(BeamConstant.DIRECTION_LEFT);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				mini.changeDirection(BeamConstant.DIRECTION_RIGHT);
			}
			break;
		case BeamConstant.STATE_OVER:
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keyCode == KeyEvent.KEYCODE_ENTER) {
				if (BeamConstant.MENU_INDEX == BeamConstant.MENU_CONTINUE) {
					// 继续
					init();
					mini.showStage();
				} else if (BeamConstant.MENU_INDEX == BeamConstant.MENU_HOME) {
					// 返回首页
					goHome();
				} else if (BeamConstant.MENU_INDEX == BeamConstant.MENU_HELP) {
					// 游戏帮助
					goHelp();
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				// The selection wraps over three slots, e.g. left from 0 gives -1 and then 2, and
				// right from 2 gives 3 % 3 = 0.
				BeamConstant.MENU_INDEX--;
				if (BeamConstant.MENU_INDEX < 0) {
					BeamConstant.MENU_INDEX += 3;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				BeamConstant.MENU_INDEX++;
				BeamConstant.MENU_INDEX %= 3;
			}

			break;

		}
		// Always reports the key as unhandled.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Releasing either arrow stops the movement started in onKeyDown, but only while the game
		// is running.
		if (BeamConstant.state == BeamConstant.STATE_GAME) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				mini.changeDirection(BeamConstant.DIRECTION_NONE);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				mini.changeDirection(BeamConstant.DIRECTION_NONE);
			}
		}
		return false;
	}

	//返回首页
	private void goHome() {
		BeamConstant.mainActivity.stopMusic();

		// STATE_RETURN keeps the buttons drawn while the draw loop finishes its last frame, and
		// stops further key handling.
		BeamConstant.state = BeamConstant.STATE_RETURN;

		// Stops the draw loop after its current frame. The loop then calls recycleRemain() itself.
		// It is waited for, so the performer's frames are not recycled while it still draws them.
		repeatDrawThread.flag = false;
		try {
			repeatDrawThread.join();
		} catch (InterruptedException e) {
		}

		// Runs after the join, so the draw loop is no longer calling into flash or mini.
		flash.stopFlash();
		recycleMini();

		// Shows the pick screen through the animation view and marks that the game ended.
		BeamConstant.mainActivity.animView.showAnimation(Constant.STATE_PICK);
		BeamConstant.mainActivity.animView.ifGameOver = true;
	}

	/**
	 * Follows the same stop-and-recycle order as goHome; only the animation shown differs.
	 */
	private void goHelp() {
		BeamConstant.mainActivity.stopMusic();

		BeamConstant.state = BeamConstant.STATE_RETURN;

		repeatDrawThread.flag = false;
		try {
			repeatDrawThread.join();
		} catch (InterruptedException e) {
		}

		flash.stopFlash();
		recycleMini();
		// 切换到帮助界面
		BeamConstant.mainActivity.animView.showAnimation(Constant.STATE_HELP);
		BeamConstant.mainActivity.animView.ifGameOver = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// Paints one frame as soon as the surface exists, under the same holder lock the draw loop
		// uses.
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas(new Rect(0, 0, BeamConstant.TOTAL_WIDTH,
					BeamConstant.TOTAL_HEIGHT));
			synchronized (holder) {
				onDraw(canvas);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The canvas is posted only when the lock succeeded, so a failed lock does not lead to
			// an unlock.
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}

	}

	public void startDraw() {
		Canvas canvas = null;
		SurfaceHolder holder = getHolder();

		try {
			// 锁定整个画布，在内存要求比较高的情况下，建议你锁定某部分区域进行更新
			canvas = holder.lockCanvas(new Rect(0, 0, BeamConstant.TOTAL_WIDTH,
					BeamConstant.TOTAL_HEIGHT));

			// 同步锁，防止在多线程时对于资源的争夺
			synchronized (holder) {
				onDraw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}

		// Each startDraw() starts a new loop thread; the field keeps only the latest one, and that
		// is the one goHome, goHelp and surfaceDestroyed stop.
		repeatDrawThread = new RepeatDrawThread(this);
		repeatDrawThread.start();

		flash.startFlash();

		showTitleAnim();
	}

	private void showTitleAnim() {
		new ShowTitleAnimThread().start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop is not joined here; it recycles the remaining modules itself when it sees the
		// flag cleared.
		repeatDrawThread.flag = false;
		flash.stopFlash();
	}

	private class LoadTempBitmapsThread extends Thread {
		@Override
		public void run() {
			// Loads the 30 odd-numbered frames 10021, 10023 and so on up to 10079, stopping at the
			// first that fails to open.
			tempBitmaps = new Bitmap[30];
			for (int i = 0; i < 30; i++) {
				try {
					tempBitmaps[i] = BitmapFactory.decodeStream(BeamConstant.mainActivity
							.getAssets().open("action/shake/"+ (10021 + i * 2) + ".png"));
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	private class ShowTitleAnimThread extends Thread {

		private float scale;

		public void run() {
			try {
				// Waits half a second so the first frames of the scene show before the title
				// starts.
				sleep(500);
			} catch (Exception e) {

			}

			try {
				titleBgBitmap = BitmapFactory.decodeStream(Constant.mainActivity
						.getAssets().open("title_anim/bg.png"));
				titleBitmap = BitmapFactory.decodeStream(Constant.mainActivity
						.getAssets().open("title_anim/title.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Scales the background to half the screen width, e.g. a 640-wide image on a 1280-wide
			// screen gives 1.0; the title uses the same factor.
			scale = Constant.TOTAL_WIDTH / 2.0f / titleBgBitmap.getWidth();

			titleBgMatrix = new Matrix();
			titleMatrix = new Matrix();

			// The background starts just off the left edge and the title just off the right edge,
			// a third of the way down the screen.
			titleBgMatrix.setTranslate(-titleBgBitmap.getWidth(), 
					                    Constant.TOTAL_HEIGHT / 3);
			titleBgMatrix.preScale(scale, scale);

			titleMatrix.setTranslate(Constant.TOTAL_WIDTH, 
					                  Constant.TOTAL_HEIGHT / 3
									 + titleBgBitmap.getHeight() / 4);
			titleMatrix.preScale(scale, scale);

			ifShowTitleAnim = true;

			// Each starting speed is one twentieth of the distance to the centre, e.g. (640 + 320)
			// / 20 = 48 pixels a step.
			float speedBg = (Constant.TOTAL_WIDTH / 2 + titleBgBitmap.getWidth() / 2.0f) / 20;
			float speedTitle = (Constant.TOTAL_WIDTH / 2 + titleBitmap.getWidth() / 2.0f) / 20;

			float sumBg = 0;

			while (true) {
				// Speeds shrink 2% each 30 ms step, so the total distance tends to about 2.45
				// times the threshold below; with 48 the threshold of 960 is crossed after 26
				// steps.
				speedBg *= 0.98f;
				speedTitle *= 0.98f;
				sumBg += speedBg;

				if (sumBg >= Constant.TOTAL_WIDTH / 2 + titleBgBitmap.getWidth() / 2) {
					// 显示特效
					for (int i = 0; i < 10; i++) {
						// Ten steps of 30 ms, each adding two -0.07 skews, undo the forward lean
						// built up while sliding in.
						titleBgMatrix.preSkew(-0.07f, 0);
						titleBgMatrix.preSkew(-0.07f, 0);

						try {
							sleep(30);
						} catch (Exception e) {
						}
					}

					// 最后快速移出
					speedBg *= 1.04f;
					speedTitle *= 1.04f;

					// After a single 4% speed-up, 35 steps of 30 ms move both images back out in
					// the directions they came from.
					for (int i = 0; i < 35; i++) {
						titleBgMatrix.postTranslate(speedBg, 0);
						titleMatrix.postTranslate(-speedTitle, 0);
						titleBgMatrix.preSkew(-0.03f, 0);

						try {
							sleep(30);
						} catch (Exception e) {
						}
					}

					// 此时动画结束
					// The draw loop draws under the holder's lock, so the title is dropped between
					// two frames, never while one still draws it.
					synchronized (getHolder()) {
						ifShowTitleAnim = false;

						titleBgBitmap.recycle();
						titleBgBitmap = null;
						titleBitmap.recycle();
						titleBitmap = null;
					}

					// 进入开始
					mini.showStage();
					return;
				} else {
					// While sliding in, the background leans a little more each step through a
					// growing skew.
					titleBgMatrix.postTranslate(speedBg, 0);
					titleMatrix.postTranslate(-speedTitle, 0);
					titleBgMatrix.preSkew(0.05f, 0);

					try {
						sleep(30);
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
