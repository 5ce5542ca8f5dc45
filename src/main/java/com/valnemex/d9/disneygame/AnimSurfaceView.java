/*
 * Plays a loading animation on a transparent surface placed above the other views, between menu
 * states or into the game. showAnimation starts a ShowAnimationThread, which loads bitmaps from
 * assets and starts an AnimRepeatDrawThread that keeps calling onDraw. It then steps the shared
 * matrices and ifShow flags, sleeping between steps, while the draw thread reads those same
 * fields. Midway it calls go, which switches the menu or game state on another thread. At the end
 * it stops the draw loop, clears the surface, and resumes the loader or game view.
 */
package com.valnemex.d9.disneygame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnemex.d9.disneybalancebeam.BeamConstant;
import com.valnemex.d9.disneybalancebeam.DisneyBalanceBeamActivity;

import java.io.IOException;
import java.io.PrintWriter;

public class AnimSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	Matrix donaldMatrix;
	Matrix mickeyMatrix;
	Matrix bgMatrix;
	Bitmap donaldBitmap;
	Bitmap mickeyBitmap;
	Bitmap bgBitmap;
	Paint picPaint;
	 SurfaceHolder holder;
	 AnimRepeatDrawThread repeatDrawThread;
	public AnimSurfaceView(Context context) {
		super(context);
		picPaint = new Paint();
		picPaint.setAntiAlias(true);
		picPaint.setFilterBitmap(true);
		picPaint.setDither(true);
		holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        // The transparent format together with on-top ordering lets cleared pixels show the views
        // beneath.
        this.setZOrderOnTop(true);
	}
	/**
	 * The surface callbacks are empty, because drawing starts only from showAnimation and never
	 * from the surface lifecycle.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	/**
	 * The animation thread writes these flags and the draw thread reads them, and each flag
	 * decides whether onDraw draws its bitmap.
	 */
	boolean ifShowDonald;
	boolean ifShowMickey;
	boolean ifShowEar;
	boolean ifShowSun;
	boolean ifShowGoofy;
	boolean ifShowMini;
	long time;
	
	public boolean ifGameOver;
	
	@Override
	public void onDraw(Canvas canvas){
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(bgBitmap, bgMatrix, picPaint);
		if(ifShowEar){
			canvas.drawBitmap(earBitmap, earMatrix, picPaint);
		}
		if(ifShowMini){
			canvas.drawBitmap(miniBitmap, miniMatrix, picPaint);
		}
		if(ifShowGoofy){			
			canvas.drawBitmap(goofyBitmap, goofyMatrix, picPaint);
		}
		if(ifShowDonald){			
			canvas.drawBitmap(donaldBitmap, donaldMatrix, picPaint);
		}
		if(ifShowMickey){			
			canvas.drawBitmap(mickeyBitmap, mickeyMatrix, picPaint);
		}
	}
	
	
	/**
	 * The call is ignored while an earlier animation has not yet set ifOver, and the loader view
	 * stops drawing before this surface takes over.
	 */
	public void showAnimation(int dstState){
		if(showAnimationThread==null||showAnimationThread.ifOver){
			Constant.mainActivity.loaderView.stopDraw();
			showAnimationThread=new ShowAnimationThread(dstState);
			showAnimationThread.start();
		}	
	}
	Bitmap earBitmap;
	Bitmap miniBitmap;
	Bitmap goofyBitmap;
	Matrix earMatrix;
	Matrix miniMatrix;
	Matrix goofyMatrix;
	ShowAnimationThread showAnimationThread;
	/**
	 * Runs the whole animation once for dstState, and a failure anywhere lands in the outer catch.
	 */
	private class ShowAnimationThread extends Thread{
		int dstState;
		public ShowAnimationThread(int dstState){
			this.dstState=dstState;
		}
		boolean ifOver=false;
		@Override
		public void run() {
			//执行加载动画
			try{
			//加载图片
			try {
				
				// An IOException here is only printed, so a bitmap left null fails at first use
				// and ends in the outer catch.
				bgBitmap=BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/anim/bg.png"));
				earBitmap=BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/anim/ear.png"));
				miniBitmap=BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/anim/mini.png"));
				goofyBitmap=BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/anim/goofy.png"));
				donaldBitmap=BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/anim/donald.png"));
				mickeyBitmap=BitmapFactory.decodeStream(Constant.mainActivity.getAssets().open("loader/anim/mickey.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			//耳朵
			earMatrix=new Matrix();
			// Scales the ear to 0.77 of the screen height, so a 480 px screen and a 600 px ear
			// give 480*1.1/600*0.7 = 0.616.
			float earScale=(Constant.TOTAL_HEIGHT*1.1f/earBitmap.getHeight())*0.7f;
			earMatrix.postTranslate(-earBitmap.getWidth()*earScale,-earBitmap.getHeight()*earScale);
			// Because this is a pre-scale after a post-translate, the scale applies to the bitmap
			// first, so the ear starts exactly its scaled size up and left of the screen.
			earMatrix.preScale(earScale, earScale);
			
			bgMatrix=new Matrix();
			// The background is 5 px larger than the screen and starts one full screen up and to
			// the left.
			bgMatrix.preScale((Constant.TOTAL_WIDTH+5f)/bgBitmap.getWidth(), (Constant.TOTAL_HEIGHT+5f)/bgBitmap.getHeight());
			
			bgMatrix.postTranslate(-Constant.TOTAL_WIDTH, -Constant.TOTAL_HEIGHT);
			float bgStepX=Constant.TOTAL_WIDTH/15;
			float bgStepY=Constant.TOTAL_HEIGHT/15;
			
			//先出现耳朵
			Constant.mainActivity.playSound(Constant.SOUND_LOADER_ANIM);
			// The draw thread starts only now because onDraw always reads bgBitmap and bgMatrix,
			// which are set just above.
			repeatDrawThread=new AnimRepeatDrawThread(AnimSurfaceView.this);
			repeatDrawThread.start();
			for(int i=0;i<15;i++){
				bgMatrix.postTranslate(bgStepX, bgStepY);
				// The ear moves 1.1 times the background's horizontal step, so it slides past the
				// background as it comes in.
				earMatrix.postTranslate(1.1f*bgStepX, bgStepY);
				
				ifShowEar=true;
				try{
					Thread.sleep(40);
				}catch(Exception e){
					
				}
			}
			
			// setScale discards the accumulated translation and leaves only the scale.
			bgMatrix.setScale((Constant.TOTAL_WIDTH+5f)/bgBitmap.getWidth(), (Constant.TOTAL_HEIGHT+5f)/bgBitmap.getHeight());
			// The flag is cleared before recycling and nulling because onDraw reads earBitmap only
			// while ifShowEar is set.
			ifShowEar=false;
			earBitmap.recycle();
			earBitmap=null;
			
			//切换状态
			go(dstState);
			
			// ifGameOver is consumed once, and GO_LOADER is sent only on that pass.
			if(ifGameOver)
			{
				Constant.mainActivity.handler.sendEmptyMessage(DisneyBalanceBeamActivity.GO_LOADER);
				ifGameOver=false;
			}
			//迷你老鼠出现
			miniMatrix=new Matrix();
			// The initial tilt is 20 degrees about (506, 3200), measured in the frame after
			// scaling.
			miniMatrix.preTranslate(Constant.TOTAL_WIDTH/5, 0);
			miniMatrix.preRotate(20, 506, 3200);
			// Scales mini to the screen height.
			float scale=(float)Constant.TOTAL_HEIGHT/miniBitmap.getHeight();
			miniMatrix.preScale(scale, scale);
			float reScale=1f/scale;			
			for(int i=0;i<10;i++){
				// Undoing the scale, rotating, then reapplying the scale makes each step rotate in
				// the same frame and about the same pivot as the first rotation. Ten steps here
				// bring the tilt to 8 degrees, and 25 more of -1.21 reach -22.25 degrees.
				miniMatrix.preScale(reScale, reScale);
				miniMatrix.preRotate(-1.2f, 506, 3200);
				miniMatrix.preScale(scale, scale);
				
				ifShowMini=true;
				try{
					Thread.sleep(40);
				}catch(Exception e){
					
				}
			}
			//可伟出现
			goofyMatrix=new Matrix();
			// The translation applies after the scale, so goofy starts its unscaled bitmap width
			// in screen pixels to the left.
			goofyMatrix.preTranslate(-goofyBitmap.getWidth(), 0);
			float goofyScale=(float)Constant.TOTAL_HEIGHT/goofyBitmap.getHeight();
			float goofyReScale=1f/goofyScale;
			goofyMatrix.preScale(goofyScale, goofyScale);
			// Goofy moves 5 steps here and 15 in the next loop, 20 in all, covering TOTAL_WIDTH
			// plus its width and ending near the right edge.
			float goofyStepX=(Constant.TOTAL_WIDTH+goofyBitmap.getWidth())/20;
			for(int i=0;i<25;i++){
				miniMatrix.preScale(reScale, reScale);
				miniMatrix.preRotate(-1.21f, 506, 3200);
				miniMatrix.preScale(scale, scale);
				ifShowMini=true;
				if(i>=20){					
					goofyMatrix.preScale(goofyReScale, goofyReScale);
					goofyMatrix.preTranslate(goofyStepX, 0);
					goofyMatrix.preScale(goofyScale, goofyScale);
					ifShowGoofy=true;
				}
				
				
				try{
					Thread.sleep(45);
				}catch(Exception e){
					
				}
			}
			ifShowMini=false;
			miniBitmap.recycle();
			miniBitmap=null;
			
			//唐老鸭出现
			donaldMatrix=new Matrix();
			donaldMatrix.preTranslate(Constant.TOTAL_WIDTH/2-donaldBitmap.getWidth()/2, -donaldBitmap.getHeight());
			// Sizes Donald to a third of the screen width and scales him about the bitmap's
			// centre.
			float donaldScale=(Constant.TOTAL_WIDTH/3f)/donaldBitmap.getWidth();
			float donaldReScale=1f/donaldScale;
			donaldMatrix.preScale(donaldScale, donaldScale, donaldBitmap.getWidth()/2, donaldBitmap.getHeight()/2);
			float donaldStepY=(Constant.TOTAL_WIDTH+donaldBitmap.getHeight())/20;
			for(int i=0;i<15;i++){
				
				goofyMatrix.preScale(goofyReScale, goofyReScale);
				goofyMatrix.preTranslate(goofyStepX, 0);
				goofyMatrix.preScale(goofyScale, goofyScale);
				// Donald moves 5 steps here and 15 in the next loop, 20 in all.
				if(i>=10){
					
					donaldMatrix.preScale(donaldReScale, donaldReScale,200,361);
					donaldMatrix.preTranslate(0, donaldStepY);
					donaldMatrix.preScale(donaldScale, donaldScale,200,361);
					ifShowDonald=true;
				}
				
				
				try{
					Thread.sleep(45);
				}catch(Exception e){
					
				}
			}
			ifShowGoofy=false;
			goofyBitmap.recycle();
			goofyBitmap=null;
			
			//米老鼠出现
			mickeyMatrix=new Matrix();
			// Mickey starts tilted -50 degrees and turns 1.3 degrees per step over 20 steps, 26
			// degrees in all.
			mickeyMatrix.preTranslate(mickeyBitmap.getWidth()+Constant.TOTAL_WIDTH/3, -Constant.TOTAL_HEIGHT-Constant.TOTAL_HEIGHT/20);
			mickeyMatrix.preRotate(-50, Constant.TOTAL_WIDTH/3+509, Constant.TOTAL_HEIGHT/4+2000);
			float mickeyScale=(float)Constant.TOTAL_HEIGHT/mickeyBitmap.getHeight();
			float mickeyReScale=1f/mickeyScale;
			mickeyMatrix.preScale(mickeyScale, mickeyScale);
			// With a width of 800 the background moves 40 px right per step, and over 20 steps it
			// slides a full screen right and up.
			float bgX=Constant.TOTAL_WIDTH/20;
			float bgY=-Constant.TOTAL_HEIGHT/20;
			for(int i=0;i<15;i++){
				donaldMatrix.preScale(donaldReScale, donaldReScale,200,361);
				donaldMatrix.preTranslate(0, donaldStepY);
				donaldMatrix.preScale(donaldScale, donaldScale,200,361);
				if(i>=10){
					bgMatrix.postTranslate(bgX, bgY);
					mickeyMatrix.preScale(mickeyReScale, mickeyReScale);
					mickeyMatrix.preRotate(1.3f, 509, 2000);
					mickeyMatrix.preScale(mickeyScale, mickeyScale);
					ifShowMickey=true;
				}
				
				
				
				try{
					Thread.sleep(45);
				}catch(Exception e){
					
				}
			}
			
			ifShowDonald=false;
			donaldBitmap.recycle();
			donaldBitmap=null;
			
			for(int i=0;i<15;i++){
				bgMatrix.postTranslate(bgX, bgY);
				mickeyMatrix.preScale(mickeyReScale, mickeyReScale);
				mickeyMatrix.preRotate(1.3f, 509, 2000);
				mickeyMatrix.preScale(mickeyScale, mickeyScale);
				
				try{
					Thread.sleep(45);
				}catch(Exception e){
					
				}
			}
			
			
			// The draw loop is stopped before mickeyBitmap and bgBitmap are recycled and nulled,
			// since onDraw reads both.
			// Its last frame is waited for.
			repeatDrawThread.flag=false;
			try{
				repeatDrawThread.join();
			}catch(InterruptedException e){
				
			}
			
			ifShowMickey=false;
			mickeyBitmap.recycle();
			mickeyBitmap=null;
			//动画结束
			ifOver=true;
			
			// One last cleared frame leaves the transparent overlay empty once drawing stops.
			// With no surface there is nothing to clear, and the view below still resumes.
			Canvas canvas=holder.lockCanvas();
			if(canvas!=null){
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				holder.unlockCanvasAndPost(canvas);
			}
			
			
			// Only STATE_START hands drawing to the game view, and every other target resumes the
			// loader view stopped in showAnimation.
			if(dstState!=Constant.STATE_START){
				Constant.mainActivity.loaderView.startDraw();
			}else{
				Constant.mainActivity.gameView.startDraw();
			}
			// The matrices and background are released only after the draw loop has joined, since
			// onDraw reads bgBitmap on every frame.
			earMatrix=null;
			miniMatrix=null;
			goofyMatrix=null;
			donaldMatrix=null;
			mickeyMatrix=null;
			bgMatrix=null;
			bgBitmap.recycle();
			bgBitmap=null;
			System.gc();
			
			}catch(Exception e){
				// A failed animation still ends, so its draw loop stops and the next one is not
				// refused.
				ifOver=true;
				// This is null when the failure comes before the draw thread was started.
				if(repeatDrawThread!=null){
					repeatDrawThread.flag=false;
				}
				try {
					// The stack trace overwrites error.txt at the root of external storage, and
					// any failure while writing it is swallowed.
					String logFile=Environment.getExternalStorageDirectory().getPath()+"/error.txt";
					PrintWriter pw=new  PrintWriter(logFile);
					e.printStackTrace(pw);
					pw.flush();
					pw.close();
				} catch (Exception ex) {
				}
			}
		}
	}
	
	/**
	 * Runs the state switch on its own thread, so the animation keeps stepping meanwhile.
	 */
	public void go(int dstState){
		new GoThread(dstState).start();
	}
	
	private class GoThread extends Thread{
		int dstState;
		public GoThread(int dstState){
			this.dstState=dstState;
		}
		@Override
		public void run() {
			// Each menu case moves background, infor and menu, sets the state, draws the loader
			// once and starts its flashing, and an unknown dstState does nothing.
			switch(dstState)
			{
				case Constant.STATE_PICK:
					Constant.mainActivity.loaderView.background.goPick();
					Constant.mainActivity.loaderView.infor.goPick();
					Constant.mainActivity.loaderView.menu.goPick();
					Constant.state=Constant.STATE_PICK;
					// The score and update cases also reset MENU_INDEX to that screen's default
					// item, while help leaves it unchanged.
					Constant.MENU_INDEX=Constant.PICK_MENU_START;
					Constant.mainActivity.playMusic(Constant.MUSIC_MAIN);
					
					Constant.mainActivity.loaderView.drawOnce();
					Constant.mainActivity.loaderView.menu.startPickMenuFlash();
				break;
				case Constant.STATE_HELP:
					Constant.mainActivity.loaderView.background.goHelp();
					Constant.mainActivity.loaderView.infor.goHelp();
					Constant.mainActivity.loaderView.menu.goHelp();
					Constant.state=Constant.STATE_HELP;
					
					Constant.mainActivity.loaderView.drawOnce();
					Constant.mainActivity.loaderView.menu.startHelpMenuFlash();
				break;
				case Constant.STATE_SCORE:
					Constant.mainActivity.loaderView.background.goScore();
					Constant.mainActivity.loaderView.infor.goScore();
					Constant.mainActivity.loaderView.menu.goScore();
					Constant.state=Constant.STATE_SCORE;
					Constant.MENU_INDEX=Constant.SCORE_MENU_HOME;
					
					
					
					Constant.mainActivity.loaderView.drawOnce();
					Constant.mainActivity.loaderView.menu.startScoreMenuFlash();
				break;
				case Constant.STATE_UPDATE:
					Constant.mainActivity.loaderView.background.goUpdate();
					Constant.mainActivity.loaderView.infor.goUpdate();
					Constant.mainActivity.loaderView.menu.goUpdate();
					Constant.state=Constant.STATE_UPDATE;
					Constant.MENU_INDEX=Constant.UPDATE_MENU_START;
					Constant.mainActivity.playMusic(Constant.MUSIC_READY);
					
					Constant.mainActivity.loaderView.drawOnce();
					Constant.mainActivity.loaderView.menu.startUpdateMenuFlash();
					Constant.mainActivity.loaderView.infor.startFlashLight();
				break;
				case Constant.STATE_START:
					// The game module is built before GO_GAME is sent, and Constant.state changes
					// only after both.
					BeamConstant.state = BeamConstant.STATE_START;
					Constant.mainActivity.loaderView.background.goStart();
					Constant.mainActivity.loaderView.infor.goStart();
					Constant.mainActivity.loaderView.menu.goStart();
					System.gc();
					Constant.mainActivity.gameView.createModule();
					
					Constant.mainActivity.handler.sendEmptyMessage(DisneyBalanceBeamActivity.GO_GAME);
					
					Constant.mainActivity.playMusic(Constant.MUSIC_GAME);
					Constant.state=Constant.STATE_START;
				break;
			}
		}
		
	}
	
	/**
	 * Sleeps the calling thread and ignores any interruption.
	 */
	private void threadsleep(int time)
	{
		try
		{
			Thread.sleep(time);
		}
		catch(Exception e)
		{

		}
	}
}
