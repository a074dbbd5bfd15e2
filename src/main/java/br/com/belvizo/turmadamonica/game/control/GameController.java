/*
 * Advances the falling game items one step per call and holds the game-wide flags that steer that
 * motion. moveItems walks four lists kept as statics on GameActivity: regular popcorn, extra
 * popcorn, bonuses and bombs. It places each item on a projectile path from its launch speed,
 * angle and own time counter, then advances that counter. The freeze, extra-popcorn and game-over
 * flags are set here and by touch handling, and they decide which items move or rotate. The best
 * score is loaded from shared preferences when the single instance is first built, and written
 * back whenever it is set.
 */
package br.com.belvizo.turmadamonica.game.control;

import android.content.Context;

import br.com.belvizo.turmadamonica.Application;
import br.com.belvizo.turmadamonica.GameActivity;
import br.com.belvizo.turmadamonica.game.model.Constants;
import br.com.belvizo.turmadamonica.game.model.GameItem;

import java.util.ArrayList;

public class GameController {

    /**
     * Created lazily on the first getInstance call; later calls return the same object, so the
     * flags and record below persist across calls.
     */
    private static GameController instance;

    /**
     * Public flags written from outside as well as here. isFrozen holds active items,
     * extraPopcornsActivated gives the extra list regular movement and makes it touchable, and
     * gameOver stops rotation here and all touch handling in TouchControl.
     */
    public boolean isFrozen, extraPopcornsActivated, gameOver;
    private int currentRecord;

    private GameController() {
        // Reads the int under "gameRecord" from the private preferences file named after the
        // package, falling back to 0 when nothing has been saved.
        currentRecord = Application.getContext()
                .getSharedPreferences(
                        Application.getContext().getPackageName(),
                        Context.MODE_PRIVATE)
                .getInt("gameRecord", 0);
    }

    public static GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    public void moveItems() {
        movePopcorns(GameActivity.popcornsArr);
        moveExtraPopcorns(GameActivity.popcornsExtraArr);
        moveBonus();
        moveBombs();
    }

    private void moveExtraPopcorns(ArrayList<GameItem> extraPopcorns) {
        // While extras are active they follow the regular popcorn rules. Otherwise, those still
        // above screen_height keep falling, ignoring the freeze flag, and are no longer updated
        // once y reaches the bottom edge.
        if (extraPopcornsActivated) {
            movePopcorns(extraPopcorns);
        } else {
            double x, y;
            for (GameItem popcorn : extraPopcorns) {
                if (popcorn.y < Constants.screen_height) {
                    // The horizontal offset grows linearly with time as v0·cos(angle)·t, e.g. v0
                    // 10 at 60° after t 4 gives 20.
                    x = (popcorn.v0 * Math.cos(Math.toRadians(popcorn.angle))) * popcorn.time;

                    if (popcorn.touched) {
                        // After a touch the fall uses GRAVITY_AFTER_TOUCH instead of GRAVITY. The
                        // result of v0·sin(angle)·t − g/2·t² is negated so upward motion lowers y,
                        // matching the on-screen bounds checks on y.
                        y = -((popcorn.v0 * Math.sin(Math.toRadians(popcorn.angle)) * popcorn.time) - (Constants.GRAVITY_AFTER_TOUCH / 2.0 * popcorn.time * popcorn.time));
                    } else {
                        y = -((popcorn.v0 * Math.sin(Math.toRadians(popcorn.angle)) * popcorn.time) - (Constants.GRAVITY / 2.0 * popcorn.time * popcorn.time));
                    }
                    popcorn.setX(x);
                    popcorn.setY(y);
                    popcorn.addTime();
                    popcorn.rotate();
                }
            }
        }
    }

    private void movePopcorns(ArrayList<GameItem> popcorns) {
        double x, y;
        for (GameItem popcorn : popcorns) {
            // During a freeze only items flagged active are held; inactive ones keep moving along
            // their path.
            if (!isFrozen || !popcorn.active) {
                x = (popcorn.v0 * Math.cos(Math.toRadians(popcorn.angle))) * popcorn.time;
                if (popcorn.touched) {
                    y = -((popcorn.v0 * Math.sin(Math.toRadians(popcorn.angle)) * popcorn.time) - (Constants.GRAVITY_AFTER_TOUCH / 2.0 * popcorn.time * popcorn.time));
                } else {
                    y = -((popcorn.v0 * Math.sin(Math.toRadians(popcorn.angle)) * popcorn.time) - (Constants.GRAVITY / 2.0 * popcorn.time * popcorn.time));
                }
                popcorn.setX(x);
                popcorn.setY(y);
                popcorn.addTime();

                // Rotation happens only before game over and while the point lies inside the
                // screen. With screen_width 1080, a point at x 1200 moves but does not turn.
                if (!gameOver) {
                    if (x > 0 & x < Constants.screen_width) {
                        if (y > 0 && y < Constants.screen_height) {
                            popcorn.rotate();
                        }
                    }
                }
            }
        }
    }

    private void moveBombs() {
        double x, y;
        for (GameItem bomb : GameActivity.bombsArr) {
            // Unlike popcorn, inactive bombs never move, and a freeze stops every active bomb.
            if (!isFrozen && bomb.active) {
                x = (bomb.v0 * Math.cos(Math.toRadians(bomb.angle))) * bomb.time;
                if (bomb.touched) {
                    y = -((bomb.v0 * Math.sin(Math.toRadians(bomb.angle)) * bomb.time) - (Constants.GRAVITY_AFTER_TOUCH / 2.0 * bomb.time * bomb.time));
                } else {
                    y = -((bomb.v0 * Math.sin(Math.toRadians(bomb.angle)) * bomb.time) - (Constants.GRAVITY / 2.0 * bomb.time * bomb.time));
                }
                bomb.setX(x);
                bomb.setY(y);
                bomb.addTime();

                if (!gameOver) {
                    if (x > 0 & x < Constants.screen_width) {
                        if (y > 0 && y < Constants.screen_height) {
                            bomb.rotate();
                        }
                    }
                }
            }
        }
    }

    private void moveBonus() {
        double x, y;
        for (GameItem bonus : GameActivity.bonusArr) {
            // Bonuses always use GRAVITY, even after a touch, and rotate at every step regardless
            // of position or game over.
            if (!isFrozen && bonus.active) {
                x = (bonus.v0 * Math.cos(Math.toRadians(bonus.angle))) * bonus.time;
                y = -((bonus.v0 * Math.sin(Math.toRadians(bonus.angle)) * bonus.time) - (Constants.GRAVITY / 2.0 * bonus.time * bonus.time));
                bonus.setX(x);
                bonus.setY(y);
                bonus.addTime();
                bonus.rotate();
            }
        }
    }

    public void toggleExtra() {
        // XOR with true flips the flag; only on switching on is reset called on each extra popcorn
        // before it moves again.
        extraPopcornsActivated ^= true; //toggle
        if (extraPopcornsActivated) {
            for (GameItem popcorn : GameActivity.popcornsExtraArr) {
                popcorn.reset();
            }
        }
    }

    public void freeze() {
        isFrozen = true;
    }

    public void unFreeze() {
        isFrozen = false;
    }

    /**
     * Scores one point per active popcorn whose time is above 0, e.g. three such popcorn raise
     * count by 3; items with time 0 are skipped.
     */
    public void touchAllPopcorns() {
        for (GameItem popcorn : GameActivity.popcornsArr) {
            if (popcorn.active && popcorn.time > 0) {
                popcorn.touchGameItem();
                GameActivity.count++;
            }
        }
    }

    /**
     * gameOver is set first, so the movement loops stop rotating items and TouchControl ignores
     * further touches. Then each active popcorn with time above 0 is dropped.
     */
    public void dropAllPopcorns() {
        gameOver = true;
        for (GameItem popcorn : GameActivity.popcornsArr) {
            if (popcorn.active && popcorn.time > 0) {
                popcorn.dropGameItem();
            }
        }
    }

    public int getCurrentRecord() {
        return currentRecord;
    }

    /**
     * The in-memory value changes at once, while apply() queues the preferences write without
     * blocking. The same file and key as the constructor are used, so a newly built instance reads
     * this value back.
     */
    public void setCurrentRecord(int currentRecord) {
        this.currentRecord = currentRecord;
        Application.getContext()
                .getSharedPreferences(
                        Application.getContext().getPackageName(),
                        Context.MODE_PRIVATE)
                .edit()
                .putInt("gameRecord", this.currentRecord)
                .apply();
    }
}
