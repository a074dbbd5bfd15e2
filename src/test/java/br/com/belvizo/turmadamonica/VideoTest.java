/*
 * Drives the video player against the playlist that ZUPlaylistManager holds. Before each test the
 * playlist is reset to every playable product from index 0, with looping on and shuffle off; these
 * flags are static, so one test's taps would otherwise carry into the next. Tests tap the player's
 * buttons and compare the URI the VideoView was given with the raw resource of the expected
 * product, or read the manager's index. The last tests follow the player to the offer screen and
 * then the shop, and fetch an episode over HTTP from the cast server.
 */
package br.com.belvizo.turmadamonica;

import static br.com.belvizo.turmadamonica.Screens.idle;
import static br.com.belvizo.turmadamonica.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.AndroidServer;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadamonica.fragments.ShopFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Kept in catalogue order, so each test can name the expected product by its index.
     */
    private ArrayList<ZUProduct> playable;

    @Before
    public void playAllPlayableEpisodes() {
        ZUVideoActivity.isLooping = true;
        ZUVideoActivity.isShuffling = false;
        // The five embedded episodes, in the order of the catalogue.
        playable = ZUProductManager.getInstance().playableProducts();
        // A copy is handed over, so any change the manager makes to its own list leaves playable
        // in catalogue order.
        ZUPlaylistManager.getInstance().setItems(new ArrayList<>(playable), 0);
    }

    private static String playing(VideoActivity video) {
        // The shadow records the URI handed to the VideoView, so this reads what the player asked
        // to play.
        return shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString();
    }

    private static String uriOf(VideoActivity video, ZUProduct product) {
        // Raw resources are named after the product's bundle with a _video suffix; getIdentifier
        // returns 0 when there is none, and the expected URI would then end in /0.
        int raw = video.getResources().getIdentifier(product.getBundle() + "_video", "raw", video.getPackageName());
        return "android.resource://" + video.getPackageName() + "/" + raw;
    }

    @Test
    public void playsTheEpisodeAndShowsItsDetails() {
        VideoActivity video = start(VideoActivity.class);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals(uriOf(video, playable.get(0)), player.getVideoURIString());
        // START records that playback was asked to start; the shadow plays nothing.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(playable.get(0).getName(), ((TextView) video.findViewById(R.id.video_name)).getText().toString());
        assertEquals("O Show", ((TextView) video.findViewById(R.id.video_collection)).getText().toString());
        // Pause and play again.
        video.findViewById(R.id.pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
    }

    @Test
    public void nextAndPreviousMoveThroughThePlaylistAndWrap() {
        VideoActivity video = start(VideoActivity.class);
        video.findViewById(R.id.next).performClick();
        assertEquals(uriOf(video, playable.get(1)), playing(video));
        video.findViewById(R.id.prev).performClick();
        // Two taps back from index 1 go to 0 and then wrap to 4, the last of the five.
        video.findViewById(R.id.prev).performClick();
        assertEquals(uriOf(video, playable.get(4)), playing(video));
        // Next from the last item wraps back to 0.
        video.findViewById(R.id.next).performClick();
        assertEquals(0, ZUPlaylistManager.getInstance().getIndex());
        // An episode's end moves on to the next.
        shadowOf((VideoView) video.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        assertEquals(uriOf(video, playable.get(1)), playing(video));
    }

    @Test
    public void loopOffStopsAtTheEndsAndShuffleJumpsElsewhere() {
        VideoActivity video = start(VideoActivity.class);
        // The loop button flips the static flag that the setup step set to true.
        video.findViewById(R.id.loop).performClick();
        assertFalse(ZUVideoActivity.isLooping);
        // With looping off at the first item, prev is hidden and tapping it still leaves index 0.
        assertEquals(View.INVISIBLE, video.findViewById(R.id.prev).getVisibility());
        video.findViewById(R.id.prev).performClick();
        assertEquals(0, ZUPlaylistManager.getInstance().getIndex());
        // Starting at the last item makes a shuffled next show up as any index other than 4, the
        // index that plain play with looping off keeps.
        ZUPlaylistManager.getInstance().setItems(new ArrayList<>(playable), 4);
        video.findViewById(R.id.shuffle).performClick();
        assertTrue(ZUVideoActivity.isShuffling);
        video.findViewById(R.id.next).performClick();
        assertNotEquals(4, ZUPlaylistManager.getInstance().getIndex());
        // Shuffle is turned off again and the index reset, so next at the end with looping off now
        // stays at 4.
        video.findViewById(R.id.shuffle).performClick();
        ZUPlaylistManager.getInstance().setItems(new ArrayList<>(playable), 4);
        video.findViewById(R.id.next).performClick();
        assertEquals(4, ZUPlaylistManager.getInstance().getIndex());
    }

    private static void touch(View view, int action) {
        // The touch lands at point (1, 1), inside the button, with no meta keys; the down time and
        // the event time are the same.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void lockHidesTheControlsUntilUnlockIsHeld() {
        VideoActivity video = start(VideoActivity.class);
        video.findViewById(R.id.lock).performClick();
        assertTrue(ZUVideoActivity.isLocked);
        assertFalse(video.controllerFragment.isVisible());
        View unlock = video.findViewById(R.id.unlock_button);
        // A short press leaves it locked.
        touch(unlock, MotionEvent.ACTION_DOWN);
        // Half a second of looper time is not long enough, while the two and a half seconds below
        // are, so the hold the player needs lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(unlock, MotionEvent.ACTION_UP);
        assertTrue(ZUVideoActivity.isLocked);
        touch(unlock, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        touch(unlock, MotionEvent.ACTION_UP);
        assertFalse(ZUVideoActivity.isLocked);
        assertTrue(video.controllerFragment.isVisible());
    }

    @Test
    public void endOfThePlaylistOffersMoreAndItsBuyButtonEndsInTheShop() {
        MainActivity main = start(MainActivity.class);
        // Dropping what the home started on launch means the next started activity read below is
        // the one the player starts.
        shadowOf(main).clearNextStartedActivities();
        VideoActivity video = start(VideoActivity.class);
        // The index is set after the player has started, so the next tap runs past the end.
        ZUPlaylistManager.getInstance().setItems(new ArrayList<>(playable), 4);
        video.findViewById(R.id.next).performClick();
        OfferActivity offer = Screens.follow(video, OfferActivity.class);
        // The freemium offer holds only the buttons it binds.
        assertNull(offer.findViewById(R.id.btnNextContent));
        // Buy closes the offer. The player is then paused and resumed as if it came back to the
        // front and is found finishing, and the home's own resume then opens the shop.
        offer.findViewById(R.id.btnOfferBuy).performClick();
        assertTrue(offer.isFinishing());
        video.onPause();
        video.onResume();
        assertTrue(video.isFinishing());
        main.onPause();
        main.onResume();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("shop") instanceof ShopFragment);
    }

    @Test
    public void castServerServesTheEpisodeVideo() throws Exception {
        // Port 0 lets the system pick a free port, which getListeningPort reads back.
        AndroidServer server = new AndroidServer(0);
        server.start();
        try {
            HttpURLConnection ok = (HttpURLConnection) new URL("http://localhost:" + server.getListeningPort() + "/video/peteca").openConnection();
            assertEquals(200, ok.getResponseCode());
            try (InputStream body = ok.getInputStream()) {
                // Reading any bytes shows that a body was sent, without loading the whole video.
                assertTrue(body.read(new byte[16]) > 0);
            }
            HttpURLConnection missing = (HttpURLConnection) new URL("http://localhost:" + server.getListeningPort() + "/video/nothing").openConnection();
            assertEquals(404, missing.getResponseCode());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
