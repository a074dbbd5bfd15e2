/*
 * Runs a one-minute catching game. onClickCharacter resets the round state and builds a new
 * GameView, and onClickPlay starts the readySetGo countdown, which ends in initGameScene,
 * startPhysics and canvas.create. While gameActive is true, a background physics thread repeatedly
 * calls GameController.moveItems and advances animationItems. On the main thread, a CountDownTimer
 * updates the clock, ends character powers and calls endGame when time runs out. The public static
 * item lists, count and animationItems are replaced each round and are reachable from other
 * classes. endGame plays a chain of animations that shows the score and record, and onClickRestart
 * returns to the instructions screen and may show an interstitial ad.
 */
package br.com.belvizo.turmadamonica;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;
import br.com.belvizo.turmadamonica.game.control.GameController;
import br.com.belvizo.turmadamonica.game.control.GameSoundManager;
import br.com.belvizo.turmadamonica.game.control.TouchControl;
import br.com.belvizo.turmadamonica.game.model.AnimationItem;
import br.com.belvizo.turmadamonica.game.model.Constants;
import br.com.belvizo.turmadamonica.game.model.GameItem;
import br.com.belvizo.turmadamonica.game.view.GameView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GameActivity extends ZUActivity {

    /**
     * Shows the remaining time as mm:ss, rewritten on every timer tick and reset to "01:00" on
     * restart.
     */
    private TextView chronometer;
    /**
     * Makes the countdown sound play only once in the last three seconds; cleared after the
     * game-over animations finish.
     */
    private boolean endCountDownPlayed;

    /**
     * Length handed to startChronometer when a round starts; set back to DURATION in
     * onClickCharacter.
     */
    private long gameTime = DURATION;

    /**
     * 60 * 1000 = 60000 ms, one minute, which matches the "01:00" text written in onClickRestart.
     */
    public static final int DURATION = 60* 1000; //milliseconds

    /**
     * Item pools filled with new lists in initGameScene each round; being public static, they can
     * be reached without a reference to this activity.
     */
    public static ArrayList<GameItem> popcornsArr, popcornsExtraArr, bombsArr, bonusArr;
    ImageView imgChar, imgPopcornBag;
     TextView txtCount;
     GameView canvas;
     CountDownTimer countDownTimer;
     /**
      * Created by startPhysics and looping while gameActive is true; each pause and resume creates
      * a new one.
      */
     Thread physicsThread;
     boolean isPaused;
     /**
      * Score of the current round, reset to zero in onClickCharacter, shown by showData and used
      * at game over to pick the character picture and update the record.
      */
     public static int count = 0;
     /**
      * Volatile because the physics thread reads it in its loop condition while the main thread
      * writes it; setting it false ends the loop after the current step.
      */
     volatile boolean gameActive;
     /**
      * Stays false until the first countdown finishes; until then every window focus gain replays
      * the intro setup.
      */
     boolean didSetupControlls;

     /**
      * Power end times are compared against the timer's remaining milliseconds, not the wall
      * clock, and -1 means no power is running. For example, with monicaPowerEndTime 40000, the
      * first tick reporting less than 40000 ms left ends that power. millisUntilFinished keeps the
      * last tick's value so unpause can resume from it.
      */
     public long monicaPowerEndTime, cebolinhaPowerEndTime, millisUntilFinished;

    /**
     * Taken from the tapped view's tag and used as the suffix of drawable names such as
     * ga_player_<tag> and ga_<tag>_buum.
     */
    private String currentCharacter;
     /**
      * Advanced by the physics thread in updateAnimationItems; replaced with a new synchronized
      * list each round.
      */
     public static List<AnimationItem> animationItems;

    public static final String MONICA = "mn";
    public static final String MAGALI = "mg";
    public static final String CASCAO = "cc";
    public static final String CEBOLINHA = "cb";

    @Override
    protected int getLayoutResourceId() { return R.layout.activity_game; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the game to landscape and lets the sensor choose between the two landscape
        // directions.
        if(getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        txtCount = findViewById(R.id.txt_count);
        imgChar = findViewById(R.id.gmChar);
        imgPopcornBag = findViewById(R.id.popcornbag);
        chronometer = findViewById(R.id.cronometro);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive mode is applied again on each resume, since the system bars can come back
        // while the activity is in the background.
        enableImmersiveMode(getWindow().getDecorView());
        // canvas stays null until a character has been chosen.
        if (canvas != null){
            canvas.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Before the first round starts, each focus gain replays the intro opening; once
            // readySetGo sets didSetupControlls, this block is skipped.
            if(!didSetupControlls){
                ZUSoundManager.getInstance().playOpen();

                View ground = findViewById(R.id.gmGround);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // getHeight is only meaningful after layout, which is why this runs on focus
                // change. The negative bottom margin pushes the ground below the screen, leaving 4
                // px visible; a ground height of 120 gives a margin of -116. endGame later
                // translates it by the same amount to raise it back into view.
                params.setMargins(0, 0, 0, -(ground.getHeight()-4));

                ground.setLayoutParams(params);

                ((AnimationDrawable) findViewById(R.id.logoAnimation).getBackground()).start();
                // The intro text and button appear 400 ms after the logo animation starts.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.introText).setVisibility(View.VISIBLE);
                        findViewById(R.id.introButton).setVisibility(View.VISIBLE);

                    }
                }, 400);
            }
        } else {
            // Losing focus during a round, for example to a system dialog, pauses the game; a
            // throwaway View is passed because onClickPause does not use its argument.
            if (gameActive){
                onClickPause(new View(getApplicationContext()));
            }
        }
    }

    @Override
    public void onPause() {
        // Music and rendering stop before the base class pause runs.
        GameSoundManager.getInstance().pauseBG();
        if (canvas != null){
            canvas.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (canvas != null){
            canvas.stop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy(){
        // Both worker threads are interrupted and gameActive is cleared, so the physics loop also
        // ends through its own condition.
        if (canvas != null){
            if (canvas.renderThread != null) {
                canvas.renderThread.interrupt();
                canvas.renderThread = null;
            }
            canvas.destroy();
        }

        if (physicsThread != null){
            physicsThread.interrupt();
            physicsThread = null;
        }
        gameActive = false;
        ZUSoundManager.getInstance().playClose();
        super.onDestroy();
    }

    @Override
    public void onClickClose(View view) {
        // Open fragments are closed first; the activity finishes only when the back stack is
        // empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0){
            closeFragments();
        }else {
            finish();
        }
    }

    public void onClickHome(View view) {
        // recreate restarts the activity, and onClickBack shows the intro screen again.
        recreate();
        onClickBack(null);
    }

    public void onClickStart(View view) {
        findViewById(R.id.gmIntro).setVisibility(View.GONE);
        ZUSoundManager.getInstance().playOpen();
    }

    /**
     * Also works as the round reset: besides picking the character from the view's tag, it clears
     * the game-over visuals, resets the GameController flags and the score, and replaces the
     * GameView. onClickRestart calls it with a new View tagged with the current character.
     */
    public void onClickCharacter(View view) {
        currentCharacter = view.getTag().toString();
        // getIdentifier looks the drawable up by name, so a tag of "mn" resolves ga_player_mn. The
        // decoded bitmap goes into a static Constants field that code outside this activity can
        // read.
        int resId = getResources().getIdentifier("ga_player_"+currentCharacter, "drawable", getPackageName());
        Constants.CHARACTER_BMP = BitmapFactory.decodeResource(getResources(),resId);
        ((ImageView)findViewById(R.id.gmChar)).setImageResource(resId);

        resId = getResources().getIdentifier("ga_txt_bonus_"+currentCharacter, "drawable", getPackageName());
        ((ImageView)findViewById(R.id.game_bonus)).setImageResource(resId);

        // Undoes the end-of-game translations of the ground and the game-over character, so the
        // next game over animates from the start position.
        findViewById(R.id.gmGround).setTranslationY(0);
        findViewById(R.id.gmOverChar).setTranslationX(0);

        findViewById(R.id.scorePositive).setVisibility(View.INVISIBLE);
        findViewById(R.id.gmOverButton).setVisibility(View.INVISIBLE);

        findViewById(R.id.recordText).setVisibility(View.INVISIBLE);

        findViewById(R.id.timer_container).setVisibility(View.VISIBLE);


        GameController.getInstance().gameOver = false;
        GameController.getInstance().isFrozen = false;
        GameController.getInstance().extraPopcornsActivated = false;

        count = 0;
        // The previous view is torn down before a new one replaces it.
        if (canvas != null){
            canvas.destroy();
            if (canvas.renderThread != null){
                canvas.renderThread.interrupt();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canvas.renderThread = null;
                    }
                }, Constants.delay);
            }
            canvas = null;
        }

        // The new GameView becomes the only child of the game_view container.
        canvas = new GameView(this);
        RelativeLayout gameLayout = findViewById(R.id.game_view);
        gameLayout.removeAllViews();
        gameLayout.addView(canvas);
        // Any running physics thread is interrupted, and its field is cleared after
        // Constants.delay.
        if (physicsThread != null){
            physicsThread.interrupt();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    physicsThread = null;
                }
            }, Constants.delay);
        }
        gameTime = DURATION;
        findViewById(R.id.gmChars).setVisibility(View.GONE);
    }

    public void onClickPlay(View view) {
        // Requests an interstitial ad, which onClickRestart may show later, then starts the
        // countdown at 3.
        loadInterstitial();
        findViewById(R.id.gmInstructions).setVisibility(View.GONE);
        readySetGo(3);
    }

    public void onClickRestart(View view) {
        // On tablets the score, character and bag stay hidden until initGameScene shows them
        // again.
        if(getResources().getBoolean(R.bool.is_tablet)) {
            txtCount.setVisibility(View.INVISIBLE);
            imgChar.setVisibility(View.INVISIBLE);
            imgPopcornBag.setVisibility(View.INVISIBLE);
        }
        ((ImageView)findViewById(R.id.game_timer)).setImageResource(0);
        findViewById(R.id.gmGameOver).setVisibility(View.GONE);
        findViewById(R.id.gmPauseContainer).setVisibility(View.GONE);
        findViewById(R.id.gmGround).setTranslationY(0);

        findViewById(R.id.gmInstructions).setVisibility(View.VISIBLE);

        View v = new View(this);
        v.setTag(currentCharacter);
        // countDownTimer is cancelled without a null check, so this relies on initGameScene having
        // run at least once.
        chronometer.setText("01:00");
        countDownTimer.cancel();
        // The current character is reused through a synthetic tagged view, which resets everything
        // onClickCharacter resets.
        onClickCharacter(v);

        // Any exception from showing the ad is only logged, so the restart still completes.
        try {
            if (canShowAd()){
                showInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickBack(View view) {
        ZUSoundManager.getInstance().playOpen();
        findViewById(R.id.gmIntro).setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.introText).setVisibility(View.VISIBLE);
                findViewById(R.id.introButton).setVisibility(View.VISIBLE);

                ((AnimationDrawable) findViewById(R.id.logoAnimation).getBackground()).start();
            }
        }, 400);
    }

    public void onClickPause(View v) {
        // Clearing gameActive stops the physics loop after its current step; the remaining time
        // stays in millisUntilFinished from the last tick.
        gameActive = false;
        if (countDownTimer != null)
            countDownTimer.cancel();
        findViewById(R.id.gmPauseContainer).setVisibility(View.VISIBLE);
        GameSoundManager.getInstance().pauseBG();
        isPaused = true;
    }

    public void onClickUnpause(View v) {
        findViewById(R.id.gmPauseContainer).setVisibility(View.GONE);
        gameActive = true;
        // Resumes from the last tick's remaining time, which is at most one 500 ms tick old, and
        // starts a new physics thread.
        startChronometer(millisUntilFinished);
        startPhysics();
        GameSoundManager.getInstance().playBG();
    }

    @Override
    public void closeFragments(){
        getResources().getBoolean(R.bool.is_tablet);
        super.closeFragments();
    }

    /**
     * Recursive countdown: each call waits one second and then handles its stage. From
     * onClickPlay, "3" shows at 0 s, "2" at 1 s, "1" at 2 s, the start animation at 3 s and play
     * begins at 4 s. Stage 0 schedules nothing further.
     */
    private void readySetGo(final int stage) {
        final ImageView imageCountDown = findViewById(R.id.game_timer);
        // A new AnimatorSet is loaded on each call, all targeting the same countdown image.
        final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.countdown);
        set.setTarget(imageCountDown);

        if (stage == 3) {
            imageCountDown.setImageResource(R.drawable.ga_txt_countdown_3);
            set.start();
            GameSoundManager.getInstance().playCountdown();
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                switch (stage) {
                    case 0:
                        // gameActive must be true before startPhysics runs, or the physics loop
                        // would exit at once.
                        gameActive = true;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                findViewById(R.id.timer_container).setVisibility(View.INVISIBLE);
                            }
                        }, 200);
                        // initGameScene builds the item lists and starts the timer before the
                        // physics thread starts.
                        initGameScene();
                        startPhysics();
                        // From now on, focus gains no longer replay the intro opening.
                        didSetupControlls = true;
                        canvas.create();
                        break;
                    case 1:
                        imageCountDown.setImageResource(R.drawable.animation);
                        ((AnimationDrawable) imageCountDown.getDrawable()).start();
                        readySetGo(0);
                        GameSoundManager.getInstance().playBG();
                        break;
                    case 2:
                        imageCountDown.setImageResource(R.drawable.ga_txt_countdown_1);
                        readySetGo(1);
                        set.start();
                        break;
                    case 3:
                        imageCountDown.setImageResource(R.drawable.ga_txt_countdown_2);
                        readySetGo(2);
                        set.start();
                        break;
                }

            }
        }, 1000);
    }

    private void initGameScene() {
        // Constants is initialized only once, the first time POPCORN_BMPS is null, using the
        // display's real size including system bar areas.
        if (Constants.POPCORN_BMPS == null){
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);

            Constants.initialize(this, size.x, size.y);
        }
        gameActive = true;
        GameController.getInstance().gameOver = false;
        GameController.getInstance().unFreeze();
        this.monicaPowerEndTime = -1;
        this.cebolinhaPowerEndTime = -1;
        txtCount.setVisibility(View.VISIBLE);
        imgChar.setVisibility(View.VISIBLE);
        imgPopcornBag.setVisibility(View.VISIBLE);

        // Wrapped with Collections.synchronizedList; updateAnimationItems iterates it and removes
        // from it on the physics thread.
        animationItems = Collections.synchronizedList(new ArrayList<AnimationItem>());
        popcornsArr = new ArrayList<>();
        popcornsExtraArr = new ArrayList<>();
        bombsArr = new ArrayList<>();
        bonusArr = new ArrayList<>();

        // Pool sizes come from Constants, and each item is created with its index within its pool.
        for (int i=0; i<Constants.POPCORNS_COUNT; i++) {
            GameItem gmPC = new GameItem(GameItem.POPCORN_NORMAL, i);
            popcornsArr.add(gmPC);
        }
        for (int i=0; i<Constants.POPCORNS_EXTRA_COUNT; i++) {
            GameItem gmPC = new GameItem(GameItem.POPCORN_EXTRA, i);
            popcornsExtraArr.add(gmPC);
        }
        for (int i=0; i<Constants.BOMBS_COUNT; i++) {
            GameItem gmBomb = new GameItem(GameItem.BOMB, i);
            bombsArr.add(gmBomb);
        }
        // The first bonus item is the chosen character's own. Chocolate and soda are two fixed
        // extra bonus items.
        GameItem gmBonus = new GameItem(currentCharacter);
        GameItem gmBonus2 = new GameItem(Constants.CHOCOLATE);
        GameItem gmBonus3 = new GameItem(Constants.REFRIGERANTE);
        bonusArr.add(gmBonus);
        bonusArr.add(gmBonus2);
        bonusArr.add(gmBonus3);

        // Any earlier timer is cancelled so that only one timer ticks at a time.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        startChronometer(gameTime);
    }

    /**
     * Registers the canvas with TouchControl, then loops: sleep Constants.delay, move the items,
     * advance the animations. An interrupt during the sleep is swallowed, so the loop stops only
     * when gameActive becomes false.
     */
    private void startPhysics() {
        isPaused = false;
        TouchControl.getInstance(this).addListener(canvas);
        physicsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (gameActive) {
                    try {
                        Thread.sleep(Constants.delay);
                    } catch (Exception e) {
                    }
                    GameController.getInstance().moveItems();
                    GameActivity.this.updateAnimationItems();
                }
            }
        });
        physicsThread.start();
    }

    /**
     * Advances each active item by one cycle and removes inactive ones through the iterator. Any
     * exception ends this pass, and the remaining items are handled on the next step.
     */
    private void updateAnimationItems(){
        Iterator<AnimationItem> iterator = animationItems.iterator();
        while(iterator.hasNext()){
            try {
                AnimationItem item = iterator.next();
                if (item.isActive()){
                    item.newCycle();
                }else {
                    iterator.remove();
                }
            } catch (Exception e) {
                break;
            }
        }
    }

    public void startChronometer(long duration){
        // Ticks every 500 ms; onTick and onFinish run on the thread that created the timer, here
        // the main thread.
        countDownTimer = new CountDownTimer(duration, 500) {

            public void onTick(long millisUntilFinished) {
                GameActivity.this.millisUntilFinished = millisUntilFinished;
                String seconds, minutes;
                // For 65400 ms left: nSeconds = 65 % 60 = 5 and nMinutes = ((65400 - 5) / 1000) /
                // 60 = 65 / 60 = 1, which formats as "01:05".
                int nSeconds = (int) (millisUntilFinished / 1000) % 60;
                int nMinutes = (int) ((millisUntilFinished - nSeconds) / 1000) / 60;

                // A power ends on the first tick whose remaining time is below its end mark, and
                // its end time is set back to -1.
                if (millisUntilFinished < monicaPowerEndTime) {
                    monicaPowerEndTime = -1;
                    GameController.getInstance().toggleExtra();
                }
                if (millisUntilFinished < cebolinhaPowerEndTime) {
                    cebolinhaPowerEndTime = -1;
                    GameController.getInstance().unFreeze();
                }

                seconds = String.valueOf(nSeconds);
                minutes = String.valueOf(nMinutes);
                // Pads each part to two digits: 0 becomes "00", 5 becomes "05" and 12 stays "12".
                if (seconds.equals("0")) {
                    seconds = "00";
                } else if (Integer.parseInt(seconds) < 10) {
                    seconds = "0" + seconds;
                }
                if (minutes.equals("0")) {
                    minutes = "00";
                } else if (Integer.parseInt(minutes) < 10) {
                    minutes = "0" + minutes;
                }

                final ImageView img = findViewById(R.id.gameOverCountDown);
                final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.countdown);

                set.setTarget(img);
                // In the last three seconds the overlay shows 3, 2 or 1 for at most 3000, 2000 or
                // 1000 ms left. With 500 ms ticks each digit shows on about two ticks and replays
                // its animation on each.
                if (millisUntilFinished <= 1000) {
                    img.setImageResource(R.drawable.ga_txt_countdown_1);
                    findViewById(R.id.gameOverCountDown).setVisibility(View.VISIBLE);
                    set.start();
                } else if (millisUntilFinished <= 2000) {
                    img.setImageResource(R.drawable.ga_txt_countdown_2);
                    findViewById(R.id.gameOverCountDown).setVisibility(View.VISIBLE);
                    set.start();
                } else if (millisUntilFinished <= 3000) {
                    img.setImageResource(R.drawable.ga_txt_countdown_3);
                    findViewById(R.id.gameOverCountDown).setVisibility(View.VISIBLE);
                    set.start();

                    if (!endCountDownPlayed){
                        GameSoundManager.getInstance().playCountdown();
                        endCountDownPlayed = true;
                    }

                }
                chronometer.setText(minutes + ":" + seconds);
            }

            public void onFinish() {
                // Time running out is the only path in the code shown that calls endGame.
                endGame();
            }

        };
        countDownTimer.start();
    }

    public void pauseChronometer() {
        countDownTimer.cancel();
    }

    /**
     * Runs the end of a round as a chain: stop the timer and music, drop the popcorns, show "game
     * over", and slide the clock, pause button and character away. One second later the character
     * slide ends, and after a further 3 s delay the game-over panel appears and the ground rises.
     * When the ground starts rising the score and record are set; when it stops, the score pops up
     * and gameActive is cleared. A final 1 s delay shows the buttons and resets the HUD.
     */
    public void endGame(){
        countDownTimer.cancel();
        GameSoundManager.getInstance().pauseBG();

        txtCount.setVisibility(View.GONE);
        GameController.getInstance().dropAllPopcorns();

        final ImageView img = findViewById(R.id.gameOverCountDown);
        img.setVisibility(View.VISIBLE);
        img.setImageResource(R.drawable.ga_txt_gameover);

        final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.countdown);
        set.setTarget(img);
        set.start();

        chronometer.animate().translationX(-chronometer.getWidth());
        final View pauseButton = findViewById(R.id.gmPauseButton);
        pauseButton.animate().translationX(pauseButton.getWidth()*2);

        final View character = findViewById(R.id.gmChar);
        character.animate().translationY(character.getHeight()).setDuration(1000).setInterpolator(new FastOutSlowInInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.gmGameOver).setVisibility(View.VISIBLE);
                        findViewById(R.id.gameOverCountDown).setVisibility(View.GONE);

                        final ImageView overChar = findViewById(R.id.gmOverChar);
                        final View ground = findViewById(R.id.gmGround);
                        // -height + 4 equals the bottom margin set in onWindowFocusChanged, so the
                        // ground ends up fully on screen; a height of 120 gives a margin of -116
                        // and a translation of -116.
                        ground.animate().translationY(-ground.getHeight() + 4).setDuration(1000).setListener(new Animator.AnimatorListener() {

                            View score;

                            @Override
                            public void onAnimationStart(Animator animation) {
                                // A positive score shows the normal character picture; a score of
                                // zero or less shows the _buum variant.
                                GameSoundManager.getInstance().playGameOver(count);
                                if (count > 0){
                                    int resId = getResources().getIdentifier("ga_"+currentCharacter, "drawable", getPackageName());
                                    overChar.setImageResource(resId);
                                }else {
                                    int resId = getResources().getIdentifier("ga_"+currentCharacter+"_buum", "drawable", getPackageName());
                                    ((ImageView)findViewById(R.id.gmOverChar)).setImageResource(resId);
                                }

                                score = findViewById(R.id.scorePositive);
                                ((TextView)findViewById(R.id.gmPoints)).setText(String.valueOf(count));

                                // A higher score is stored as the new record; otherwise recordText
                                // shows the stored record.
                                if(count > GameController.getInstance().getCurrentRecord()) {
                                    GameController.getInstance().setCurrentRecord(count);
                                }else{
                                    ((TextView)findViewById(R.id.recordText)).setText(getString(R.string.gmCurrentRecord,GameController.getInstance().getCurrentRecord()));
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                int[] screenPos = new int[2];
                                findViewById(R.id.gmOverCharAnchor).getLocationInWindow(screenPos);
                                Log.d("vgc", String.valueOf(screenPos[0]));
                                // Slides the character right by its own width plus the anchor's x
                                // position in the window.
                                overChar.animate().translationX(overChar.getWidth() + screenPos[0]).setDuration(500);

                                final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.countdown);
                                set.setTarget(score);
                                score.setVisibility(View.VISIBLE);
                                set.start();

                                // The physics thread keeps running through the game-over
                                // animations and stops only here.
                                gameActive = false;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.gmOverButton).setVisibility(View.VISIBLE);
                                        findViewById(R.id.recordText).setVisibility(View.VISIBLE);

                                        // Puts the character, clock and pause button back in place
                                        // and rearms the final countdown sound for the next round.
                                        character.setTranslationY(0);
                                        chronometer.setTranslationX(0);
                                        pauseButton.setTranslationX(0);
                                        endCountDownPlayed = false;
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                }, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void showData(){
        try{
            // The text update is posted to the UI thread, so this can be called from another
            // thread such as the physics thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    txtCount.setText(String.valueOf(count));
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void loadInterstitial() {
        // Loads an ad only when shouldLoadAd allows it and none is held. Every outcome clears
        // interstitialAdMob: failing to load, failing to show, being shown or being dismissed.
        // That lets a later call load a new ad.
        if (shouldLoadAd() && interstitialAdMob == null){
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", getAdRequest(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            super.onAdLoaded(ad);
                            interstitialAdMob = ad;
                            interstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            Log.d("TAG", "The ad was dismissed.");
                                            interstitialAdMob = null;
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when fullscreen content failed to show.
                                            Log.d("TAG", "The ad failed to show.");
                                            interstitialAdMob = null;
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            // Make sure to set your reference to null so you don't
                                            // show it a second time.
                                            interstitialAdMob = null;
                                            Log.d("TAG", "The ad was shown.");
                                        }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            interstitialAdMob = null;
                        }
                    });
        }
    }
}
