/*
 * Main activity that publishes itself and the screen size through static fields, builds the
 * loader, game and animation views, and loads the sound effects. It starts with the loader view in
 * the main layout and swaps it with the game view when the handler receives GO_GAME or GO_LOADER.
 * Short effects play through a SoundPool keyed by constants from both packages. Looping music uses
 * a single MediaPlayer field that is released and recreated for each track. It handles the volume
 * keys and the back key itself, and it ends the process whenever it is paused.
 */
package com.valnemex.d9.disneybalancebeam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnemex.d9.disneygame.AnimSurfaceView;
import com.valnemex.d9.disneygame.Constant;
import com.valnemex.d9.disneygame.LoaderSurfaceView;
import com.valnemex.d9.disneygame.Score;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * 游戏主控制类
 */
public class DisneyBalanceBeamActivity extends Activity {

	//异步handler参数值
		public static final int GO_GAME = 1;
		/**
		 * Message codes for the handler below: GO_GAME shows the game view and GO_LOADER shows the
		 * loader view.
		 */
		public static final int GO_LOADER = 2;
		
	//声音控制类
		private SoundPool soundPool;
	//声音Map
		private HashMap<Integer, Integer> soundPoolMap;
	//背景音乐播放类
		MediaPlayer musicPlayer;
	// loaderView
		public LoaderSurfaceView loaderView;
	//animView
		public AnimSurfaceView animView;
	// gameView
		public GameSurfaceView gameView;
		
	FrameLayout layout;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Other classes load assets through these static references in their constructors, so they
		// are set before initViews builds any view.
		BeamConstant.mainActivity = this;
		Constant.mainActivity = this;
		
		Score.getScore();
		
		// The display size is read once here and is not updated later.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen size must be stored before initViews, because view constructors scale their
		// rects from it.
		BeamConstant.TOTAL_HEIGHT = dm.heightPixels;
		BeamConstant.TOTAL_WIDTH = dm.widthPixels;
		Constant.TOTAL_HEIGHT = dm.heightPixels;
		Constant.TOTAL_WIDTH = dm.widthPixels;
		
		initViews();
	}

	/**
	 * Both the loader and the game view are built up front, but only the loader is attached here;
	 * the game view is attached later by GO_GAME.
	 */
	private void initViews() {
		loaderView = new LoaderSurfaceView(this);
		gameView = new GameSurfaceView(this);
		gameView.setFocusable(true);
		gameView.setFocusableInTouchMode(true);

		initSounds();

		// The inflated layout must contain MainLayout and AnimLayout, because both are looked up
		// by id.
		setContentView(R.layout.activity_main);
		LinearLayout layout = findViewById(R.id.MainLayout);
		layout.addView(loaderView);
		
		//获取animlayout并添加AnimSurfaceView
		LinearLayout layout2 = findViewById(R.id.AnimLayout);
		animView = new AnimSurfaceView(this);
		layout2.addView(animView);
		
		
		loaderView.setFocusable(true);
		loaderView.setFocusableInTouchMode(true);
		loaderView.requestFocus();
		loaderView.showSelf();
	}
	
	private void initSounds() {
		// Up to three effects can play at once, all on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();

		// Maps each game sound constant to the id that SoundPool.load returns, and playSound looks
		// these ids up later.
		soundPoolMap.put(BeamConstant.SOUND_CLOCK, soundPool.load(this, R.raw.countdown, 1));

		soundPoolMap.put(BeamConstant.SOUND_MOUNT, soundPool.load(this, R.raw.mount, 1));
		
		soundPoolMap.put(BeamConstant.SOUND_TRICK1, soundPool.load(this, R.raw.trick1, 1));
		soundPoolMap.put(BeamConstant.SOUND_TRICK2, soundPool.load(this, R.raw.trick2, 1));
		soundPoolMap.put(BeamConstant.SOUND_TRICK3, soundPool.load(this, R.raw.trick3, 1));
		
		soundPoolMap.put(BeamConstant.SOUND_PERFECT, soundPool.load(this, R.raw.perfect, 1));
		
		soundPoolMap.put(BeamConstant.SOUND_DISMOUNT_BAD, soundPool.load(this, R.raw.dismountbad, 1));
		soundPoolMap.put(BeamConstant.SOUND_DISMOUNT_NORMAL, soundPool.load(this, R.raw.dismountnormal, 1));
		soundPoolMap.put(BeamConstant.SOUND_DISMOUNT_SUPER, soundPool.load(this, R.raw.dismountsuper, 1));
		
		
		// Loader sounds share this map, so a key equal to an earlier one would replace that entry.
		soundPoolMap.put(Constant.SOUND_LOADER_UPDATE, soundPool.load(this, R.raw.loader_update, 1));
		soundPoolMap.put(Constant.SOUND_LOADER_ANIM, soundPool.load(this, R.raw.loader_anim, 1));
		soundPoolMap.put(Constant.SOUND_LOADER_CLICK, soundPool.load(this, R.raw.loader_click, 1));
	}
	
	public void playSound(int sound) {
		// Arguments are full left and right volume, priority 1, no repeat and normal rate; a key
		// missing from the map gives null, and unboxing it throws.
		soundPool.play(soundPoolMap.get(sound), 1, 1, 1, 0, 1);
	}
	
	public void playMusic(int sound) {
		// Stopping and releasing the previous player first means the field only ever holds the
		// current track.
		stopMusic();
		
		musicPlayer = new MediaPlayer();
		musicPlayer.reset();
		musicPlayer.setLooping(true);

		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		musicPlayer.setVolume(streamVolumeCurrent, streamVolumeCurrent);

		try {
			// The numeric resource id appended to the URI selects the track; a value matching no
			// case leaves no data source, so prepare throws IllegalStateException, which is caught
			// below.
			switch (sound) {
			case Constant.MUSIC_MAIN:
				musicPlayer.setDataSource(this,
						Uri.parse("android.resource://" + getPackageName()
								+ "/2130968583"));
				break;
			case Constant.MUSIC_READY:
				musicPlayer.setDataSource(this,
						Uri.parse("android.resource://" + getPackageName()
								+ "/2130968584"));
				break;
				
			case Constant.MUSIC_GAME:
				musicPlayer.setDataSource(this,
						Uri.parse("android.resource://" + getPackageName()
								+ "/2130968582"));
				break;
				
			}
	
			// prepare blocks until the track is ready, so start can follow at once.
			musicPlayer.prepare();
			musicPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any exception is swallowed, including the NullPointerException thrown before any track has
	 * been played.
	 */
	public void pauseMusic(){//暂停音乐
		try{
			musicPlayer.pause();
		}catch(Exception e){			
		}
	}
	
	public void continueMusic(){//继续播放音乐
		musicPlayer.start();
	}
	
	/**
	 * Stop and release each have their own try block, so release still runs when stop throws.
	 */
	public void stopMusic(){//停止音乐
		try{
			musicPlayer.stop();
		}catch(Exception e){
			
		}
		try{
		musicPlayer.release();
		}catch(Exception e){
			
		}
		}
	
	/**
	 * Every key returns true, so no key press reaches the default handling, including the back
	 * key's usual close.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
			int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The music stream is stepped by one within its limits; for example 5 of 15 becomes 6,
			// and at 15 nothing changes.
			if(current < max){
				am.setStreamVolume(AudioManager.STREAM_MUSIC, current+1, AudioManager.FLAG_PLAY_SOUND);
				if (musicPlayer != null) {
					musicPlayer.setVolume(current+1,current+1);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
			int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(current >= 1){
				am.setStreamVolume(AudioManager.STREAM_MUSIC, current-1, AudioManager.FLAG_PLAY_SOUND);
				if (musicPlayer != null) {
					musicPlayer.setVolume(current-1,current-1);
				}
			}
		}else if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens a confirm dialog; the positive button ends the whole process, and the
			// negative button only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("是否退出游戏?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,int which) {
							System.exit(0);
							return;
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
		}
		return true;
	}
	
	//异步Handler
	public Handler handler = new Handler(){
		// The handler is created while the activity is being built, so it runs these messages on
		// that thread's looper.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GO_GAME:
				try {
					// The game view is reset before it is attached and takes focus.
					gameView.init();
					LinearLayout layout = findViewById(R.id.MainLayout);
					layout.removeAllViews();
					layout.addView(gameView);
					
					gameView.setFocusable(true);
					gameView.setFocusableInTouchMode(true);
					gameView.requestFocus();
				} catch (Exception e) {
					try {
	    				// Any failure while switching is written as a stack trace to error.txt in
	    				// external storage, and a failure to write that file is ignored.
	    				String mFilePath = Environment.getExternalStorageDirectory().getPath() + "/error.txt";
	    				PrintWriter mPrintWriter = new PrintWriter(mFilePath);
	    				e.printStackTrace(mPrintWriter);
	    				mPrintWriter.flush();
	    				mPrintWriter.close();
	    			} catch (Exception e2) {
					}   				
				}
				break;
			case GO_LOADER:
				LinearLayout layout = findViewById(R.id.MainLayout);
				layout.removeAllViews();
				// endup runs after the game view has been removed and before the loader takes its
				// place.
				gameView.endup();
				layout.addView(loaderView);
				loaderView.setFocusable(true);
				loaderView.setFocusableInTouchMode(true);
				loaderView.requestFocus();
				break;
			}
		};
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// Pausing ends the process, so the activity never resumes from a paused state.
		System.exit(0);
	}

}
