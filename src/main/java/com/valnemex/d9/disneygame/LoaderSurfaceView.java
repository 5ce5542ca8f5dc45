/*
 * Drives the game's front-end screens (main pick menu, help, score and upgrade) on one
 * SurfaceView. onDraw paints Background, Infor and Menu in that order. Frames come from
 * surfaceCreated, from drawOnce, or from a RepeatDrawThread started by startDraw or showSelf. Key
 * and touch handlers branch on the global Constant.state, move focus by rewriting
 * Constant.MENU_INDEX, and leave a screen through go* methods that stop the music and hand the
 * target state to the activity's animation view. The upgrade screen's confirm dialog is open
 * whenever Constant.UPDATE_ABILITY_INDEX is 1 to 3 and closed at 0, while the score screen's reset
 * dialog is tracked by menu.ifShowingReset.
 */
package com.valnemex.d9.disneygame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Registers itself as its own SurfaceHolder callback, so surface lifecycle events arrive in the
 * three surface* methods below.
 */
public class LoaderSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * ShowSelfThread changes this paint's alpha on its own thread while the draw loop is reading
     * it, which is what makes the fade-in visible frame by frame.
     */
    Paint picPaint=new Paint();//图片的画笔
    public Paint textPaint;//其他文字的画笔
    Paint numPaint;//分数的画笔
    Paint colorFilterPaint;
    Background background;
    Infor infor;
    public Menu menu;
    SurfaceHolder holder; //SurfaceHolder
    RepeatDrawThread repeatDrawThread;
    /**
     * Recorded on every ACTION_DOWN and compared on the matching ACTION_UP. The hit tests use this
     * down point, not the lift-off point.
     */
    float downX,downY;
    int targetState;//引导界面，点击开始游戏或点击帮助按钮所要确定的分界面状态
    MediaPlayer mp;
    SurfaceView videoView;


    /**
     * Needs Constant.TOTAL_HEIGHT to be set before construction, because every text size below is
     * derived from it.
     */
    public LoaderSurfaceView(Context context)
    {
        super(context);

        picPaint.setAntiAlias(true);
        picPaint.setFilterBitmap(true);
        picPaint.setDither(true);

        //初始化小文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffdddddd);
        // Text size scales with screen height. At 720 pixels high this is 40, and the same value
        // is copied into Constant.TEXT_PAINT_SIZE.
        textPaint.setTextSize(Constant.TOTAL_HEIGHT/18);
        Constant.TEXT_PAINT_SIZE = Constant.TOTAL_HEIGHT/18;

        //初始化数字画笔
        numPaint = new Paint();
        numPaint.setAntiAlias(true);
        // The alpha byte 0xdd (221 of 255) makes score digits slightly translucent, unlike the
        // opaque 0xff used by textPaint.
        numPaint.setColor(0xdddddddd);
        // Digits are smaller than other text because the divisor is 23 instead of 18. On a
        // 720-pixel-high screen that is about 31 against 40.
        numPaint.setTextSize(Constant.TOTAL_HEIGHT/23);
        Constant.NUM_PAINT_SIZE = Constant.TOTAL_HEIGHT/23;

        //初始化颜色转化画笔
        colorFilterPaint = new Paint();
        colorFilterPaint.setAntiAlias(true);
        colorFilterPaint.setFilterBitmap(true);
        colorFilterPaint.setDither(true);

        // ColorMatrix rows give R, G, B and A, with the fifth column as an offset. Every pixel's
        // colour therefore becomes the fixed RGB (255,182,193) whatever the source is, and its
        // alpha becomes half the source alpha. A bitmap drawn with this paint turns into a flat,
        // half-transparent silhouette of its shape.
        float[] array =
                {
                        0, 0, 0, 0, 255,
                        0, 0, 0, 0, 182,
                        0, 0, 0, 0, 193,
                        0, 0, 0, 0.5f, 0
                };
        colorFilterPaint.setColorFilter(new ColorMatrixColorFilter(array));

        // Each layer is built with a reference to this view, and onDraw later paints the layers in
        // this same order.
        background = new Background(this);

        infor = new Infor(this);

        menu = new Menu(this);

        // surfaceCreated draws with background, infor and menu, so those three must already exist
        // when this callback is attached.
        holder = this.getHolder();
        holder.addCallback(this);
    }

    /**
     * Later layers cover earlier ones, so menu elements sit above infor and background. An
     * exception from any layer is printed and skips the rest of that frame, so it never reaches
     * the draw thread or the surface callbacks.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        try
        {
            background.onDraw(canvas);
            infor.onDraw(canvas);
            menu.onDraw(canvas);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    //键盘
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the four front-end states are handled; in any other state nothing changes. Every
        // branch acts only on ACTION_DOWN, and the method returns false in all cases, so no key is
        // ever reported as consumed.
        switch(Constant.state)
        {
            case Constant.STATE_PICK://主菜单界面按键处理
                if(event.getAction() == KeyEvent.ACTION_DOWN)//按键按下时
                {
                    // Pick-menu focus map: HELP sits above the other two items and SCORE sits left
                    // of START. UP from any item reaches HELP, DOWN goes from HELP to START, LEFT
                    // moves START to SCORE, and RIGHT moves SCORE to START. Every other move is
                    // ignored.
                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_UP://up键按下时
                            Constant.MENU_INDEX=Constant.PICK_MENU_HELP;
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN://down键按下时
                            if(Constant.MENU_INDEX==Constant.PICK_MENU_HELP){
                                Constant.MENU_INDEX=Constant.PICK_MENU_START;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT://left键按下时
                            if(Constant.MENU_INDEX==Constant.PICK_MENU_START){
                                Constant.MENU_INDEX=Constant.PICK_MENU_SCORE;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT://right键按下时
                            if(Constant.MENU_INDEX==Constant.PICK_MENU_SCORE){
                                Constant.MENU_INDEX=Constant.PICK_MENU_START;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_CENTER:  //确定键enter
                        case KeyEvent.KEYCODE_ENTER:
                            // Enter acts on the focused item. Each branch plays the click sound
                            // and then starts the transition, and a MENU_INDEX outside these three
                            // does nothing.
                            switch(Constant.MENU_INDEX){
                                case Constant.PICK_MENU_HELP:
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    goHelp();
                                    break;
                                case Constant.PICK_MENU_SCORE:
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    goScore();
                                    break;
                                case Constant.PICK_MENU_START:
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    goUpdate();
                                    break;
                            }
                            break;
                    }
                }
                break;
            case Constant.STATE_HELP://帮助界面按键处理
                if(event.getAction() == KeyEvent.ACTION_DOWN)//按键按下时
                {
                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_LEFT://left键按下时
                            // Help has only pages 0 and 1, and the page is set absolutely, so
                            // pressing the same arrow again stays on that page.
                            menu.page = 0;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT://right键按下时
                            menu.page = 1;
                            break;
                        case KeyEvent.KEYCODE_DPAD_CENTER:  //确定键
                        case KeyEvent.KEYCODE_ENTER:
                            Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                            goPick();
                            break;
                    }
                }
                break;
            case Constant.STATE_SCORE: //分数界面按键处理
                // While the reset dialog shows, top-bar navigation is disabled and only YES/NO
                // focus and confirm are handled.
                if(!menu.ifShowingReset){
                    if(event.getAction() == KeyEvent.ACTION_DOWN){//按键按下时
                        switch(keyCode)
                        {
                            // Score-screen focus is a vertical chain of HELP, HOME and RESET. UP
                            // and DOWN step one place and stop at either end.
                            case KeyEvent.KEYCODE_DPAD_UP://up键按下时
                                if(Constant.MENU_INDEX==Constant.SCORE_MENU_HOME){
                                    Constant.MENU_INDEX=Constant.SCORE_MENU_HELP;
                                }else if(Constant.MENU_INDEX==Constant.SCORE_MENU_RESET){
                                    Constant.MENU_INDEX=Constant.SCORE_MENU_HOME;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN://down键
                                if(Constant.MENU_INDEX==Constant.SCORE_MENU_HELP){
                                    Constant.MENU_INDEX=Constant.SCORE_MENU_HOME;
                                }else if(Constant.MENU_INDEX==Constant.SCORE_MENU_HOME){
                                    Constant.MENU_INDEX=Constant.SCORE_MENU_RESET;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                switch(Constant.MENU_INDEX){
                                    case Constant.SCORE_MENU_HELP: //顶部帮助按钮
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        goHelp();
                                        break;
                                    case Constant.SCORE_MENU_HOME: //顶部主页按钮
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        goPick();
                                        break;
                                    case Constant.SCORE_MENU_RESET: //重置分数按钮
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        // Opening the dialog puts focus on NO, so pressing Enter
                                        // again straight away cancels instead of clearing the
                                        // scores.
                                        menu.showReset();
                                        Constant.MENU_INDEX=Constant.RESET_MENU_NO;
                                        break;
                                }
                                break;
                        }
                    }
                }else{
                    if(event.getAction() == KeyEvent.ACTION_DOWN){//按键按下时
                        switch(keyCode)
                        {
                            case KeyEvent.KEYCODE_DPAD_LEFT://left键按下时
                                Constant.MENU_INDEX=Constant.RESET_MENU_YES;
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT://right键
                                Constant.MENU_INDEX=Constant.RESET_MENU_NO;
                                break;
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                switch(Constant.MENU_INDEX){
                                    case Constant.RESET_MENU_YES: //确定重置按钮
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        // Scores are cleared before the dialog closes. Either
                                        // choice then puts focus on HOME rather than back on
                                        // RESET.
                                        Score.resetScore();
                                        menu.dismissReset();
                                        Constant.MENU_INDEX=Constant.SCORE_MENU_HOME;
                                        break;
                                    case Constant.RESET_MENU_NO: //取消重置按钮
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        menu.dismissReset();
                                        Constant.MENU_INDEX=Constant.SCORE_MENU_HOME;
                                        break;
                                }
                                break;
                        }
                    }
                }
                break;
            case Constant.STATE_UPDATE://升级界面按键处理
                // Index 0 means no ability dialog is open, so the whole upgrade screen can be
                // navigated. Values 1 to 3 switch to the dialog's two buttons in the else branch.
                if(Constant.UPDATE_ABILITY_INDEX==0){
                    if(event.getAction() == KeyEvent.ACTION_DOWN){//按键按下时
                        switch(keyCode)
                        {
                            // UP climbs from the bottom row (SCORE, RETURN, START) through ability
                            // rows 3, 2 and 1 to HELP, skipping any ability whose level is not 1.
                            // Example: with ABILITY_THREE_LEVEL at 2 and ABILITY_TWO_LEVEL at 1,
                            // UP from START lands on ABILITY2. From there UP goes to ABILITY1 only
                            // if its level is 1, and otherwise to HELP.
                            case KeyEvent.KEYCODE_DPAD_UP://up键
                                if(Constant.MENU_INDEX==Constant.UPDATE_MENU_RETURN||Constant.MENU_INDEX==Constant.UPDATE_MENU_SCORE||Constant.MENU_INDEX==Constant.UPDATE_MENU_START){
                                    if(Constant.ABILITY_THREE_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY3;
                                    }else if(Constant.ABILITY_TWO_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY2;
                                    }else if(Constant.ABILITY_ONE_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY1;
                                    }else{
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_HELP;
                                    }
                                }else if(Constant.MENU_INDEX==Constant.UPDATE_MENU_ABILITY3){
                                    if(Constant.ABILITY_TWO_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY2;
                                    }else if(Constant.ABILITY_ONE_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY1;
                                    }else{
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_HELP;
                                    }
                                }else if(Constant.MENU_INDEX==Constant.UPDATE_MENU_ABILITY2){
                                    if(Constant.ABILITY_ONE_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY1;
                                    }else{
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_HELP;
                                    }
                                }else if(Constant.MENU_INDEX==Constant.UPDATE_MENU_ABILITY1){
                                    Constant.MENU_INDEX=Constant.UPDATE_MENU_HELP;
                                }
                                break;
                            // DOWN mirrors UP: from HELP it passes through abilities 1, 2 and 3
                            // (only those whose level is 1) and ends at START. From the bottom row
                            // it does nothing. With no ability at level 1, DOWN from HELP goes
                            // straight to START.
                            case KeyEvent.KEYCODE_DPAD_DOWN://down键
                                if(Constant.MENU_INDEX==Constant.UPDATE_MENU_RETURN||Constant.MENU_INDEX==Constant.UPDATE_MENU_SCORE||Constant.MENU_INDEX==Constant.UPDATE_MENU_START){
                                    //底部按钮已在最下方，不移动
                                }else if(Constant.MENU_INDEX==Constant.UPDATE_MENU_ABILITY3){
                                    Constant.MENU_INDEX=Constant.UPDATE_MENU_START;
                                }else if(Constant.MENU_INDEX==Constant.UPDATE_MENU_ABILITY2){
                                    if(Constant.ABILITY_THREE_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY3;
                                    }else{
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_START;
                                    }
                                }else if(Constant.MENU_INDEX==Constant.UPDATE_MENU_ABILITY1){
                                    if(Constant.ABILITY_TWO_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY2;
                                    }else if(Constant.ABILITY_THREE_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY3;
                                    }else{
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_START;
                                    }
                                }else if(Constant.MENU_INDEX==Constant.UPDATE_MENU_HELP){
                                    if(Constant.ABILITY_ONE_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY1;
                                    }else if(Constant.ABILITY_TWO_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY2;
                                    }else if(Constant.ABILITY_THREE_LEVEL==1){
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_ABILITY3;
                                    }else{
                                        Constant.MENU_INDEX=Constant.UPDATE_MENU_START;
                                    }
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT://left键
                                // The bottom row runs SCORE, RETURN, START from left to right.
                                // LEFT and RIGHT step one place, stop at the ends, and do nothing
                                // while focus is outside this row.
                                if(Constant.MENU_INDEX==Constant.UPDATE_MENU_START){
                                    Constant.MENU_INDEX=Constant.UPDATE_MENU_RETURN;
                                }else if(Constant.MENU_INDEX==Constant.UPDATE_MENU_RETURN){
                                    Constant.MENU_INDEX=Constant.UPDATE_MENU_SCORE;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT://right键
                                if(Constant.MENU_INDEX==Constant.UPDATE_MENU_RETURN){
                                    Constant.MENU_INDEX=Constant.UPDATE_MENU_START;
                                }else if(Constant.MENU_INDEX==Constant.UPDATE_MENU_SCORE){
                                    Constant.MENU_INDEX=Constant.UPDATE_MENU_RETURN;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                // Ability items only open the confirm dialog; the upgrade itself
                                // happens later, in updateAbility, once YES is confirmed.
                                switch(Constant.MENU_INDEX){
                                    case Constant.UPDATE_MENU_HELP: //顶部帮助按钮
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        goHelp();
                                        break;
                                    case Constant.UPDATE_MENU_SCORE: //顶部分数按钮
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        goScore();
                                        break;
                                    case Constant.UPDATE_MENU_RETURN: //顶部主页按钮
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        goPick();
                                        break;
                                    case Constant.UPDATE_MENU_START: //中间开始按钮
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        goStart(); //进入选关界面
                                        break;
                                    case Constant.UPDATE_MENU_ABILITY1://升级能力1
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        goUpdateAbility1(); //进入能力1升级界面
                                        break;
                                    case Constant.UPDATE_MENU_ABILITY2://升级能力2
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        goUpdateAbility2(); //进入能力2升级界面
                                        break;
                                    case Constant.UPDATE_MENU_ABILITY3://升级能力3
                                        Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                        goUpdateAbility3(); //进入能力3升级界面
                                        break;
                                }
                                break;
                        }
                    }
                }else{
                    if(event.getAction() == KeyEvent.ACTION_DOWN){//按键按下时
                        switch(keyCode)
                        {
                            case KeyEvent.KEYCODE_DPAD_LEFT://left键，星星足够时才能移至确定按钮
                                // These are the costs that updateAbility passes to
                                // Score.updateAbility, so focus reaches confirm only when it can
                                // succeed.
                                if(Constant.UPDATE_ABILITY_INDEX==1&&Constant.STAR_NUM>=Constant.ABILITY_ONE_STAR_NEED){
                                    Constant.MENU_INDEX=Constant.ABILITY_MENU_YES;
                                }else if(Constant.UPDATE_ABILITY_INDEX==2&&Constant.STAR_NUM>=Constant.ABILITY_TWO_STAR_NEED){
                                    Constant.MENU_INDEX=Constant.ABILITY_MENU_YES;
                                }else if(Constant.UPDATE_ABILITY_INDEX==3&&Constant.STAR_NUM>=Constant.ABILITY_THREE_STAR_NEED){
                                    Constant.MENU_INDEX=Constant.ABILITY_MENU_YES;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT://right键
                                // RIGHT always moves focus to NO, whether or not YES was
                                // reachable.
                                Constant.MENU_INDEX=Constant.ABILITY_MENU_NO;
                                break;
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                // Enter does nothing unless focus is on one of the two dialog
                                // buttons.
                                if(Constant.MENU_INDEX==Constant.ABILITY_MENU_NO){
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    returnUpdate();
                                }else if(Constant.MENU_INDEX==Constant.ABILITY_MENU_YES){
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    updateAbility();
                                }
                                break;
                        }
                    }
                }
                break;
        }

        // The single return point, reached after every state and key.
        return false;
    }
    //前往主菜单界面并播放动画
    void goPick()
    {
        // Each go* method stops the current music and passes the target state to animView. This
        // class never assigns Constant.state itself.
        Constant.mainActivity.stopMusic();
        Constant.mainActivity.animView.showAnimation(Constant.STATE_PICK);
    }
    //前往“帮助” 分界面并播放动画
    void goHelp()
    {
        Constant.mainActivity.stopMusic();
        Constant.mainActivity.animView.showAnimation(Constant.STATE_HELP);
    }
    //前往“分数” 分界面并播放动画
    void goScore()
    {
        Constant.mainActivity.stopMusic();
        Constant.mainActivity.animView.showAnimation(Constant.STATE_SCORE);
    }
    //前往“升级” 分界面并播放动画
    void goUpdate()
    {
        Constant.mainActivity.stopMusic();
        Constant.mainActivity.animView.showAnimation(Constant.STATE_UPDATE); //进入升级界面的动画播放
    }
    //选择升级能力1
    void goUpdateAbility1()
    {
        // Both input handlers treat a non-zero UPDATE_ABILITY_INDEX as the confirm dialog being
        // open for that ability.
        Constant.UPDATE_ABILITY_INDEX=1; //升级第一种能力
        Constant.MENU_INDEX=Constant.ABILITY_MENU_NO; //焦点移至取消按钮
    }
    //选择升级能力2
    void goUpdateAbility2()
    {
        Constant.UPDATE_ABILITY_INDEX=2; //升级第二种能力
        Constant.MENU_INDEX=Constant.ABILITY_MENU_NO; //默认为取消焦点
    }
    //选择升级能力3
    void goUpdateAbility3()
    {
        Constant.UPDATE_ABILITY_INDEX=3; //升级第三种能力
        Constant.MENU_INDEX=Constant.ABILITY_MENU_NO; //默认为取消焦点
    }
    //升级能力
    void updateAbility()
    {
        // Acts on whichever ability the dialog is open for, and does nothing when the index is 0.
        // Score.updateAbility decides success. On false nothing here changes, so the dialog stays
        // open with the same focus.
        if (Constant.UPDATE_ABILITY_INDEX==1) //如果为升级能力一
        {
            if(Score.updateAbility(1,Constant.ABILITY_ONE_STAR_NEED)){ //1: 升级能力1  3:升级能力所需星星个数
                // Collapsing the rectangle to (-1,-1,-1,-1) makes it empty, and Rect.contains is
                // false for an empty rect. The upgraded ability's button therefore no longer
                // reacts to taps.
                menu.updateRect1=new Rect(-1,-1,-1,-1);
                // These run only after success: the dialog closes, infor is refreshed and focus
                // moves to START, all together.
                Constant.UPDATE_ABILITY_INDEX=0;
                infor.updateAbility(1);
                Constant.MENU_INDEX=Constant.UPDATE_MENU_START;
            }
        }else if(Constant.UPDATE_ABILITY_INDEX==2){
            if(Score.updateAbility(2,Constant.ABILITY_TWO_STAR_NEED)){ //2: 升级能力2  7:升级能力所需星星个数
                menu.updateRect2=new Rect(-1,-1,-1,-1);
                Constant.UPDATE_ABILITY_INDEX=0;
                infor.updateAbility(2);
                Constant.MENU_INDEX=Constant.UPDATE_MENU_START;
            }
        }else if(Constant.UPDATE_ABILITY_INDEX==3){
            if(Score.updateAbility(3,Constant.ABILITY_THREE_STAR_NEED)){ //3: 升级能力3  12:升级能力所需星星个数
                menu.updateRect3=new Rect(-1,-1,-1,-1);
                Constant.UPDATE_ABILITY_INDEX=0;
                infor.updateAbility(3);
                Constant.MENU_INDEX=Constant.UPDATE_MENU_START;
            }
        }
    }
    //返回升级
    void returnUpdate()
    {
        Constant.UPDATE_ABILITY_INDEX=0; //设为0，不进入升级能力，自然关闭框框
        Constant.MENU_INDEX=Constant.UPDATE_MENU_START; //焦点移至开始按钮
    }
    //前往“开始游戏” 分界面并播放动画
    void goStart()
    {
        Constant.mainActivity.stopMusic();
        Constant.mainActivity.animView.showAnimation(Constant.STATE_START); //5表示进入选关界面
    }
    //目标状态设为主画面
    void gameGoHome()
    {
        targetState=Constant.STATE_PICK;
    }
    //目标状态设为帮助
    void gameGoHelp()
    {
        targetState=Constant.STATE_HELP;
    }
    //开始绘制

    public void startDraw()
    {
        // Each call creates and starts a new thread and overwrites repeatDrawThread. stopDraw and
        // surfaceDestroyed only signal the thread referenced here.
        repeatDrawThread=new RepeatDrawThread(this);
        repeatDrawThread.start();
    }
    //停止绘制

    public void stopDraw()
    {
        // Only signals the loop, which finishes its current frame and sleep before exiting.
        // Requires startDraw to have run first, because otherwise repeatDrawThread is null.
        repeatDrawThread.flag=false;
    }

    /**
     * Draws one frame on the calling thread. It synchronizes on holder, the same monitor
     * RepeatDrawThread uses, so this onDraw call and the loop's never run at the same time.
     */
    public void drawOnce()
    {
        try
        {
            Canvas canvas=holder.lockCanvas(new Rect(0,0,Constant.TOTAL_WIDTH,Constant.TOTAL_HEIGHT));// 关键:获取画布
            synchronized(holder)
            {
                onDraw(canvas);
            }
            holder.unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
        }
        catch(IllegalArgumentException iae)
        {
            iae.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Paints one frame as soon as the surface exists, so the screen has content before any
        // draw thread is running.
        Canvas canvas=holder.lockCanvas(new Rect(0,0,Constant.TOTAL_WIDTH,Constant.TOTAL_HEIGHT));// 关键:获取画布
        synchronized(holder)
        {
            onDraw(canvas);
        }
        holder.unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Stops the loop so it does not keep drawing to a surface that is gone. Like stopDraw,
        // this needs a draw thread to have been started.
        repeatDrawThread.flag=false;
    }

    /**
     * Drawing starts before the fade so every alpha step gets rendered; the main music starts
     * next, and then the fade thread. All three then run concurrently.
     */
    public void showSelf()//显示自己
    {
        startDraw();
        Constant.mainActivity.playMusic(Constant.MUSIC_MAIN);
        new ShowSelfThread().start();
    }

    private class ShowSelfThread extends Thread
    {
        @Override
        public void run()
        {
            // Alpha rises by 13 per step: 13, 26, and so on up to 247, over 19 steps about 40 ms
            // apart, roughly 0.76 s in total. Since 19 times 13 stops at 247, the final
            // setAlpha(255) makes the paint fully opaque.
            for(int i=1;i<20;i++)
            {
                picPaint.setAlpha(i*13);//范围（0-255）
                try
                {
                    Thread.sleep(40);
                }
                catch(Exception e){}
            }

            picPaint.setAlpha(255);

        }
    }

    /**
     * Returning true for every event keeps Android delivering the ACTION_UP that follows each
     * ACTION_DOWN, and every tap check here relies on that.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)//触屏
    {
        switch(Constant.state)
        {
            case Constant.STATE_PICK://欢迎界面
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        downX=event.getX();
                        downY=event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A touch counts as a tap only if the finger moved less than 10 pixels on
                        // each axis between down and up. For example, down at (100,200) and up at
                        // (108,195) is a tap, while up at (112,200) is not.
                        if(Math.abs(event.getX()-downX)<10&&Math.abs(event.getY()-downY)<10)
                        {
                            // The checks form an else-if chain, so if rectangles overlap, the
                            // first one that matches wins.
                            if(menu.helpRect.contains((int)downX, (int)downY))
                            {
                                Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                goHelp();
                            }
                            else if(menu.scoreRect.contains((int)downX, (int)downY))
                            {
                                Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                goScore();
                            }
                            else if(menu.startRect.contains((int)downX, (int)downY))
                            {
                                Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                goUpdate(); //点击开始进入升级界面
                            }
                        }
                        break;
                }
                break;
            case Constant.STATE_HELP://帮助界面
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        downX=event.getX();
                        downY=event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if(Math.abs(event.getX()-downX)<10&&Math.abs(event.getY()-downY)<10)
                        {
                            if(menu.closeRect.contains((int)downX, (int)downY))
                            {
                                Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                goPick();
                            }
                            else if(menu.leftArrowRect.contains((int)downX, (int)downY))
                            {
                                Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                menu.page = 0;
                            }
                            else if(menu.rightArrowRect.contains((int)downX, (int)downY))
                            {
                                // Requests a garbage collection before page 1 is shown; the
                                // runtime is free to ignore the request.
                                System.gc();
                                Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                menu.page = 1;
                            }
                        }
                        break;
                }
                break;
            case Constant.STATE_SCORE://分数界面
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        downX=event.getX();
                        downY=event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if(Math.abs(event.getX()-downX)<10&&Math.abs(event.getY()-downY)<10)
                        {
                            // While the reset dialog is open, only its OK and NO rectangles
                            // respond, so the top buttons behind it cannot be hit.
                            if(!menu.ifShowingReset){
                                if(menu.helpRect.contains((int)downX, (int)downY))
                                {
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    goHelp();
                                }
                                else if(menu.homeRect.contains((int)downX, (int)downY))
                                {
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    goPick();
                                }
                                else if(menu.resetRect.contains((int)downX, (int)downY))
                                {
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    menu.showReset();
                                }
                            }else{
                                if(menu.okScoreRect.contains((int)downX, (int)downY))
                                {
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    Score.resetScore();
                                    menu.dismissReset();
                                }else if(menu.noScoreRect.contains((int)downX, (int)downY))
                                {
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    menu.dismissReset();
                                }
                            }
                        }
                        break;
                }
                break;
            case Constant.STATE_UPDATE://升级界面
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        downX=event.getX();
                        downY=event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if(Math.abs(event.getX()-downX)<10&&Math.abs(event.getY()-downY)<10)
                        {
                            // These four checks form one chain, but the ability and dialog checks
                            // below are a separate if statement, so a single tap is tested against
                            // both groups.
                            if(menu.helpRect.contains((int)downX, (int)downY)) //升级界面点击帮助
                            {
                                Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                goHelp();
                            }
                            else if(menu.scoreRect.contains((int)downX, (int)downY)) //升级界面点击分数
                            {
                                Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                goScore();
                            }
                            else if(menu.returnRect.contains((int)downX, (int)downY)) //升级界面点击主页
                            {
                                Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                goPick();
                            }
                            else if(menu.startRect.contains((int) downX, (int) downY)) //点击开始进入选关界面
                            {
                                Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                goStart(); //进入选关界面
                            }
                            // At index 0 the ability buttons are live, except any whose rect
                            // updateAbility has collapsed, which never matches. Otherwise only the
                            // dialog's OK and cancel rectangles respond.
                            if(Constant.UPDATE_ABILITY_INDEX==0){
                                if(menu.updateRect1.contains((int)downX, (int)downY)) //点击第一个升级按钮
                                {
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    goUpdateAbility1(); //进入升级界面
                                }else if(menu.updateRect2.contains((int)downX, (int)downY)) //点击第二个升级按钮
                                {
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    goUpdateAbility2(); //进入升级界面
                                }else if(menu.updateRect3.contains((int)downX, (int)downY)) //点击第三个升级按钮
                                {
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    goUpdateAbility3(); //进入升级界面
                                }
                            }else{
                                // Score.updateAbility's result, checked inside updateAbility,
                                // decides whether tapping OK closes the dialog.
                                if(menu.okUpdateRect.contains((int)downX, (int)downY)) //点击确定按钮
                                {
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    updateAbility();
                                }else if(menu.noUpdateRect.contains((int)downX, (int)downY)) //点击取消按钮
                                {
                                    Constant.mainActivity.playSound(Constant.SOUND_LOADER_CLICK);
                                    returnUpdate();
                                }
                            }
                        }
                        break;
                }
                break;
        }
        return true;
    }
}
