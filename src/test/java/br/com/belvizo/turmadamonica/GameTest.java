/*
 * Plays GameActivity under Robolectric through its click handlers, touch events and the main
 * looper's clock. It checks scores, powers, the timer, the saved record and the overlays. round
 * prepares each test: it picks a character by tag, waits out the countdown, pauses, stops the
 * physics thread and deactivates every item. After that, touch can place and hit one item at a
 * time. Scores, item lists and powers are read from GameActivity statics and the GameController
 * singleton.
 */
package br.com.belvizo.turmadamonica;

import static br.com.belvizo.turmadamonica.Screens.fragment;
import static br.com.belvizo.turmadamonica.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import br.com.belvizo.turmadamonica.game.control.GameController;
import br.com.belvizo.turmadamonica.game.model.GameItem;
import br.com.belvizo.turmadamonica.homefragments.GameFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Set by round and destroyed by endGame; tests that play two rounds destroy the first one
     * themselves.
     */
    private GameActivity game;

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward, running every task posted within that time in
        // place of real time passing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Picks the character, plays, waits out the 3-2-1 and pauses so items stay where put. */
    private GameActivity round(String character) throws InterruptedException {
        game = start(GameActivity.class);
        // The window gets its focus, as on a device.
        game.onWindowFocusChanged(true);
        game.onClickStart(null);
        View pick = new View(game);
        // The character handler gets a bare view whose only content is the character code as its
        // tag.
        pick.setTag(character);
        game.onClickCharacter(pick);
        game.onClickPlay(null);
        idleFor(4500);
        game.onClickPause(null);
        // Pausing lets the physics thread finish, and join waits for it. So no frame moves items
        // while the test rewrites them.
        game.physicsThread.join();
        for (List<GameItem> items : allItems()) {
            for (GameItem item : items) {
                // Every item starts inactive, so only items the test activates or touches can
                // score.
                item.active = false;
            }
        }
        return game;
    }

    private static List<List<GameItem>> allItems() {
        List<List<GameItem>> all = new ArrayList<>();
        all.add(GameActivity.popcornsArr);
        all.add(GameActivity.popcornsExtraArr);
        all.add(GameActivity.bombsArr);
        all.add(GameActivity.bonusArr);
        return all;
    }

    /** Puts the item in plain view and touches its middle. */
    private void touch(GameItem item) {
        item.active = true;
        item.x = 200;
        item.y = 300;
        long now = SystemClock.uptimeMillis();
        // Touches the item's centre: a 40 by 40 item at (200, 300) is hit at (220, 320). A down
        // and an up at that point make one tap.
        game.canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200 + item.w / 2f, 300 + item.h / 2f, 0));
        game.canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200 + item.w / 2f, 300 + item.h / 2f, 0));
    }

    @After
    public void endGame() {
        if (game != null) {
            game.onDestroy();
        }
    }

    @Test
    public void gameTabOpensTheGameAndARoundCountsDown() throws InterruptedException {
        MainActivity main = start(MainActivity.class);
        // Clears starts made while MainActivity opened, so the next started activity is the one
        // the play button launched.
        shadowOf(main).clearNextStartedActivities();
        fragment(main, GameFragment.class).requireView().findViewById(R.id.gamePlayButton).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        round("mn");
        game.onClickUnpause(null);
        assertTrue(game.gameActive);
        idleFor(2000);
        String time = ((TextView) game.findViewById(R.id.cronometro)).getText().toString();
        // Two seconds of play from a full minute leave a time between "00:50" and "00:59", which
        // is all this check needs.
        assertTrue(time, time.startsWith("00:5"));
    }

    @Test
    public void popcornFliesOnScreenOverAGroundThatShowsItsTop() throws InterruptedException {
        round("mn");
        View ground = game.findViewById(R.id.gmGround);
        // Exactly 4 pixels remain between the ground's top and its parent's bottom edge.
        assertEquals(4, ((View) ground.getParent()).getHeight() - ground.getTop());
        double highest = Double.MAX_VALUE;
        // With the physics thread stopped, moveItems is called by hand for 400 frames, keeping the
        // smallest y seen. y grows downward, so that is the highest any popcorn reached, and it
        // must stay at or below the top edge.
        for (int frame = 0; frame < 400; frame++) {
            GameController.getInstance().moveItems();
            for (GameItem popcorn : GameActivity.popcornsArr) {
                highest = Math.min(highest, popcorn.y);
            }
        }
        assertTrue("popcorn top at " + highest, highest >= 0);
    }

    @Test
    public void popcornScoresGarbageCostsFiveAndSnacksGiveFive() throws InterruptedException {
        round("mn");
        touch(GameActivity.popcornsArr.get(0));
        touch(GameActivity.popcornsArr.get(1));
        assertEquals(2, GameActivity.count);
        // Under five points garbage takes them all.
        touch(GameActivity.bombsArr.get(0));
        // Trace: two popcorns give 2, and garbage takes 2 down to 0. Then two snack items add 5
        // each for 10, and the next garbage takes 5, leaving 5.
        assertEquals(0, GameActivity.count);
        touch(GameActivity.bonusArr.get(1));
        touch(GameActivity.bonusArr.get(2));
        assertEquals(10, GameActivity.count);
        touch(GameActivity.bombsArr.get(1));
        assertEquals(5, GameActivity.count);
        // A touched item is spent.
        assertFalse(GameActivity.popcornsArr.get(0).active);
    }

    @Test
    public void monicaAndCebolinhaPowersLastFiveSeconds() throws InterruptedException {
        round("mn");
        touch(GameActivity.bonusArr.get(0));
        // In an "mn" round, the first bonus item switches extra popcorns on.
        assertTrue(GameController.getInstance().extraPopcornsActivated);
        // A second Monica keeps them on.
        touch(GameActivity.bonusArr.get(0));
        assertTrue(GameController.getInstance().extraPopcornsActivated);
        game.onClickUnpause(null);
        // Six seconds of unpaused play pass the five seconds the power lasts, so it switches off.
        idleFor(6000);
        assertFalse(GameController.getInstance().extraPopcornsActivated);
        // The first activity is destroyed here because round replaces game, and endGame only
        // reaches the last one.
        game.onDestroy();

        round("cb");
        touch(GameActivity.bonusArr.get(0));
        assertTrue(GameController.getInstance().isFrozen);
        game.onClickUnpause(null);
        idleFor(6000);
        assertFalse(GameController.getInstance().isFrozen);
    }

    @Test
    public void magaliCollectsEveryFlyingPopcornAndCascaoAddsTime() throws InterruptedException {
        round("mg");
        for (int i = 0; i < 3; i++) {
            GameActivity.popcornsArr.get(i).active = true;
            // Three popcorns are put in play before the "mg" bonus is touched, so the count of 3
            // is one per popcorn.
            GameActivity.popcornsArr.get(i).time = 5;
        }
        touch(GameActivity.bonusArr.get(0));
        assertEquals(3, GameActivity.count);
        game.onDestroy();

        round("cc");
        // Milliseconds left before the "cc" bonus, kept to compare after it.
        long before = game.millisUntilFinished;
        touch(GameActivity.bonusArr.get(0));
        Screens.idle();
        // Three seconds more than the minute shown before.
        assertTrue(game.millisUntilFinished > before + 1000);
        assertEquals("01:01", ((TextView) game.findViewById(R.id.cronometro)).getText().toString());
    }

    private void playOutWith(int score) {
        // The score is set directly before the remaining time runs out, so the saved record is
        // known in advance.
        GameActivity.count = score;
        game.onClickUnpause(null);
        // Sixty-one seconds pass the full minute left after the countdown, so the timer reaches
        // zero.
        idleFor(61000);
        // The game-over animations.
        idleFor(7000);
    }

    @Test
    public void roundEndsWhenTimeRunsOutAndOnlyABetterScoreBecomesTheRecord() throws InterruptedException {
        round("mn");
        playOutWith(12);
        assertEquals(View.VISIBLE, game.findViewById(R.id.gmGameOver).getVisibility());
        Context app = game.getApplicationContext();
        // The record lives in preferences named after the package, under "gameRecord". 12 beats
        // the default of 0.
        assertEquals(12, app.getSharedPreferences(app.getPackageName(), 0).getInt("gameRecord", 0));

        game.onClickRestart(null);
        game.onClickPlay(null);
        idleFor(4500);
        playOutWith(3);
        // 3 is below 12, so both the stored record and its label keep 12.
        assertEquals(12, app.getSharedPreferences(app.getPackageName(), 0).getInt("gameRecord", 0));
        assertEquals("Recorde: 12", ((TextView) game.findViewById(R.id.recordText)).getText().toString());
    }

    @Test
    public void pauseRestartAndBackSwitchTheOverlays() throws InterruptedException {
        round("mn");
        // round leaves the game paused, so the pause overlay is showing.
        assertEquals(View.VISIBLE, game.findViewById(R.id.gmPauseContainer).getVisibility());
        game.onClickUnpause(null);
        assertEquals(View.GONE, game.findViewById(R.id.gmPauseContainer).getVisibility());
        game.onClickPause(null);
        game.onClickRestart(null);
        assertEquals(View.VISIBLE, game.findViewById(R.id.gmInstructions).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.gmPauseContainer).getVisibility());
        game.onClickBack(null);
        assertEquals(View.VISIBLE, game.findViewById(R.id.gmIntro).getVisibility());
    }
}
