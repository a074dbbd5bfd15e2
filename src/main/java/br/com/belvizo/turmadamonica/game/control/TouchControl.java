/*
 * Turns touches on the game layout into hits on falling items and applies their effects. For each
 * down or move event, one listener tests bonuses, then bombs, then extra popcorn when enabled,
 * then regular popcorn. It stops at the first hit, so one event scores at most one item. A hit
 * changes the shared score GameActivity.count, queues a tap animation and plays a sound. Bonus
 * hits also start a character power through GameController or the activity's timer fields.
 */
package br.com.belvizo.turmadamonica.game.control;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

import br.com.belvizo.turmadamonica.GameActivity;
import br.com.belvizo.turmadamonica.R;
import br.com.belvizo.turmadamonica.game.model.AnimationItem;
import br.com.belvizo.turmadamonica.game.model.Constants;
import br.com.belvizo.turmadamonica.game.model.GameItem;

import java.util.ArrayList;

public class TouchControl {

    private GameActivity gameActivity;
    static TouchControl instance;

    /**
     * Rebinds the activity on every call, so the single instance acts on the most recently passed
     * GameActivity.
     */
    public static TouchControl getInstance(GameActivity game) {
        if (instance == null) {
            instance = new TouchControl();
        }
        instance.gameActivity = game;
        return instance;
    }

    public void addListener(View gameLayout) {
        gameLayout.setOnTouchListener(new View.OnTouchListener() {

            // True while the previous event hit nothing, so a sweeping finger keeps scoring. After
            // a hit, move events are skipped until the finger lifts.
            boolean continueTouching = true;

            @Override
            public boolean onTouch(View iv, MotionEvent event) {

                if (!GameController.getInstance().gameOver) {

                    // Only these three action codes are handled; any other code, such as an
                    // extra-pointer event, does nothing.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Each test returns false on a hit, and && skips the rest. A finger
                            // over both a bonus and a popcorn scores only the bonus.
                            continueTouching = didTouchBonus((int) event.getX(), (int) event.getY());
                            continueTouching = continueTouching && didTouchBomb((int) event.getX(), (int) event.getY());
                            if (GameController.getInstance().extraPopcornsActivated) {
                                continueTouching = continueTouching && didTouchPopcorn(GameActivity.popcornsExtraArr, (int) event.getX(), (int) event.getY());
                            }
                            continueTouching = continueTouching && didTouchPopcorn(GameActivity.popcornsArr, (int) event.getX(), (int) event.getY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A positive cebolinhaPowerEndTime lets moves keep testing even after
                            // a hit, still one item per move event.
                            if (continueTouching || gameActivity.cebolinhaPowerEndTime > 0) {
                                continueTouching = didTouchBonus((int) event.getX(), (int) event.getY());
                                continueTouching = continueTouching && didTouchBomb((int) event.getX(), (int) event.getY());
                                if (GameController.getInstance().extraPopcornsActivated) {
                                    continueTouching = continueTouching && didTouchPopcorn(GameActivity.popcornsExtraArr, (int) event.getX(), (int) event.getY());
                                }
                                continueTouching = continueTouching && didTouchPopcorn(GameActivity.popcornsArr, (int) event.getX(), (int) event.getY());
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            continueTouching = true;
                            break;
                    }
                }
                // Returning true consumes every event, even after game over, so the layout keeps
                // receiving the whole gesture.
                return true;
            }
        });
    }

    private boolean didTouchPopcorn(ArrayList<GameItem> popcorns, int x, int y) {
        GameItem popcorn;
        AnimationItem animationItem;

        // Scans from the end, so among overlapping items the one added last is hit; the method
        // returns on the first hit.
        for (int i = popcorns.size() - 1; i >= 0; i--) {
            popcorn = popcorns.get(i);
            if (popcorn.active && popcorn.verifyTouch(x, y)) {
                GameSoundManager.getInstance().playTap();
                animationItem = new AnimationItem(Constants.TAP_BMP, x, y);
                GameActivity.count++;
                try {
                    GameActivity.animationItems.add(animationItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        return true;
    }

    private boolean didTouchBomb(int x, int y) {
        GameItem bomb;
        AnimationItem animationItem;

        for (int i = GameActivity.bombsArr.size() - 1; i >= 0; i--) {
            bomb = GameActivity.bombsArr.get(i);
            if (bomb.active && bomb.verifyTouch(x, y)) {

                GameSoundManager.getInstance().playBomb();

                animationItem = new AnimationItem(Constants.BOMB_TAP_BMP, x, y);
                GameActivity.animationItems.add(animationItem);

                // A bomb costs 5 points without going below zero: count 3 becomes 0, and count 8
                // becomes 3.
                if (GameActivity.count < 5) {
                    GameActivity.count = 0;
                } else {
                    GameActivity.count = GameActivity.count - 5;
                }
                bomb.reset();

                return false;
            }
        }

        return true;
    }

    private boolean didTouchBonus(int x, int y) {
        GameItem bonus;
        AnimationItem animationItem;

        for (int i = GameActivity.bonusArr.size() - 1; i >= 0; i--) {
            bonus = GameActivity.bonusArr.get(i);
            if (bonus.active && bonus.verifyTouch(x, y)) {

                GameSoundManager.getInstance().playCoin();

                // Chocolate and soda only add points; every other type also slides the bonus panel down
                // a third of the layout height and brings it back after 1 s.
                if (bonus.bonusType.equals(Constants.CHOCOLATE) || bonus.bonusType.equals(Constants.REFRIGERANTE)) {
                    animationItem = new AnimationItem(Constants.SPECIAL_TAP_BMP, x, y);
                } else {
                    animationItem = new AnimationItem(Constants.BONUS_TAP_BMP, x, y);
                }

                GameActivity.animationItems.add(animationItem);

                if (!bonus.bonusType.equals(Constants.CHOCOLATE) && !bonus.bonusType.equals(Constants.REFRIGERANTE)) {
                    final View bonusView = gameActivity.findViewById(R.id.game_bonus);
                    // getHeight() / 3 is integer division, e.g. a 1000 px layout moves the panel
                    // by 333 px.
                    bonusView
                            .animate()
                            .setStartDelay(0)
                            .translationY(gameActivity.findViewById(R.id.game_layout).getHeight() / 3)
                            .setInterpolator(new OvershootInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Started from the end callback so the panel returns only
                                    // after arriving. setListener(null) clears this listener, so
                                    // finishing the return trip does not start another one.
                                    bonusView
                                            .animate()
                                            .translationY(0)
                                            .setStartDelay(1000)
                                            .setInterpolator(new AnticipateOvershootInterpolator())
                                            .setListener(null);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                }

                // Dispatches the power for the touched bonus type. "ch" and "re" add 5 points, so
                // count 10 becomes 15; unmatched types get only the sound and animation.
                switch (bonus.bonusType) {
                    case GameActivity.MONICA:
                        onTouchMonicaBonus();
                        break;
                    case GameActivity.CEBOLINHA:
                        onTouchCebolinhaBonus();
                        break;
                    case GameActivity.CASCAO:
                        onTouchCascaoBonus();
                        break;
                    case GameActivity.MAGALI:
                        onTouchMagaliBonus();
                        break;
                    case "ch":
                    case "re":
                        GameActivity.count = GameActivity.count + 5;
                        break;
                }


                bonus.reset();

                return false;
            }
        }

        return true;
    }

    public void onTouchMagaliBonus() {
        //touch all popcorns
        GameController.getInstance().touchAllPopcorns();
    }

    private void onTouchMonicaBonus() {
        //extra popcorns for 5 seconds; a second bonus while they're on extends them
        gameActivity.monicaPowerEndTime = gameActivity.millisUntilFinished - 5000;
        // Toggled only when off, because toggleExtra flips the flag and would switch extras off on
        // a repeat bonus.
        if (!GameController.getInstance().extraPopcornsActivated)
            GameController.getInstance().toggleExtra();
    }

    private void onTouchCebolinhaBonus() {
        //freeze all items for 5 seconds
        GameController.getInstance().freeze();
        // Same arithmetic as the Monica bonus: with 30000 ms left, the end mark is 25000 ms.
        gameActivity.cebolinhaPowerEndTime = gameActivity.millisUntilFinished - 5000;
    }

    private void onTouchCascaoBonus() {
        //add 3 seconds to timer
        gameActivity.pauseChronometer();
        gameActivity.startChronometer(gameActivity.millisUntilFinished + 3000);
    }
}
