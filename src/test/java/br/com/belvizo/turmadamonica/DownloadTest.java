/*
 * Runs the download flow against a local ContentServer under Robolectric. A tapped episode must
 * download, show full progress, then play from its local file. A missing zip or too little space
 * must fail without blocking later downloads. A favourite downloads from the my-list page, and the
 * delete-content screen lists and removes downloads. Each test starts its own server through
 * serve; stopServer shuts it, and enoughSpace reports 1000 MB free before each test.
 */
package br.com.belvizo.turmadamonica;

import static br.com.belvizo.turmadamonica.Screens.fragment;
import static br.com.belvizo.turmadamonica.Screens.start;
import static br.com.belvizo.turmadamonica.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.belvizo.balboa.activities.ZUDeleteContentActivity;
import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadamonica.homefragments.MyListFragment;
import br.com.belvizo.turmadamonica.homefragments.TurmaDaMonicaListFragment;
import br.com.belvizo.turmadamonica.homefragments.TurmaDaMonicaPlayFragment;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Prefix of every product ID; product() appends the short name to look the episode up.
     */
    private static final String P = "br.com.belvizo.turmadamonica.pt.";
    private ContentServer server;

    /** The content server of stubs/, or one over an empty folder, which answers 404 to all. */
    private void serve(File root) throws Exception {
        server = new ContentServer(root, ContentServer.DEFAULT_PORT);
        server.start();
    }

    private static void freeSpace(int megabytes) {
        // Reports space for the data directory only, in the shadow's 4096-byte blocks. So 256
        // blocks make one mebibyte, and freeSpace(10) registers 2560 free blocks on a
        // million-block volume.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, megabytes * 256, megabytes * 256);
    }

    @Before
    public void enoughSpace() {
        freeSpace(1000);
    }

    @After
    public void stopServer() {
        // server stays null when a test fails before serve, leaving nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    private static ZUProduct product(String id) {
        return ZUProductManager.getInstance().getProductWithID(P + id);
    }

    @Test
    public void tappingAnEpisodeDownloadsItWithProgressThenItPlaysFromFiles() throws Exception {
        serve(new File("stubs/content"));
        MainActivity main = start(MainActivity.class);
        fragment(main, TurmaDaMonicaPlayFragment.class).requireView().findViewById(R.id.episodesButton).performClick();
        // Advances the main looper two seconds, so work posted by the episodes button runs before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = fragment(main, TurmaDaMonicaListFragment.class).requireView().findViewById(R.id.playlistRecyclerView);
        ZUProduct episode = product("perdidosnomeiodoquarto");
        assertFalse(episode.isDownloaded());
        Screens.tapRow(list, 1);
        waitFor(episode::isDownloaded);
        View row = Screens.row(list, 1);
        // Once downloaded, the row's bar has reached 100 and is made invisible rather than left
        // showing.
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.downloadProgressBar)).getProgress());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.downloadProgressBar).getVisibility());

        // A second tap on the same row now plays the episode instead of downloading it.
        Screens.tapRow(list, 1);
        assertEquals(episode, ZUPlaylistManager.getInstance().getCurrentItem());
        VideoActivity video = Screens.follow(main, VideoActivity.class);
        assertEquals("file://" + episode.getVideoPath(), shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());

        // A second download works too.
        ZUProduct second = product("aovivocancoes");
        second.download();
        waitFor(second::isDownloaded);
    }

    @Test
    public void missingZipEndsInTheFailurePathAndTheNextDownloadStillRuns() throws Exception {
        File empty = new File("target/empty-content");
        empty.mkdirs();
        serve(empty);
        ZUProduct episode = product("perdidosnomeiodoquarto");
        start(MainActivity.class);
        episode.download();
        // Ends when either a failure dialog appears or the download manager stops listing the
        // episode as downloading, so either outcome ends the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || !br.com.belvizo.balboa.models.managers.ZUDownloadManager.getInstance().isDownloadingProduct(episode));
        assertFalse(episode.isDownloaded());
        // The empty-folder server is stopped before the stubbed one starts, since both use
        // DEFAULT_PORT.
        stopServer();
        serve(new File("stubs/content"));
        // Retrying the same episode shows the failed attempt left nothing blocking it.
        episode.download();
        waitFor(episode::isDownloaded);
    }

    @Test
    public void runningOutOfSpaceMidQueueLeavesNoDownloadStuck() throws Exception {
        serve(new File("stubs/content"));
        start(MainActivity.class);
        ZUProduct first = product("perdidosnomeiodoquarto");
        ZUProduct queued = product("aovivocancoes");
        boolean[] queuedFailed = {false};
        // A dynamic proxy implements every listener method. Each call ORs in whether it was
        // onDownloadFailed, so the flag stays true once that callback fires.
        queued.setProductStatusListener((ZUProduct.ProductStatusListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ZUProduct.ProductStatusListener.class}, (proxy, method, args) -> queuedFailed[0] |= method.getName().equals("onDownloadFailed")));
        first.download();
        queued.download();
        // Space drops to 10 MB right after both requests; the asserts expect the first to finish
        // and the queued one to fail.
        freeSpace(10);
        waitFor(first::isDownloaded);
        assertFalse(queued.isDownloaded());
        assertTrue(queuedFailed[0]);
        // With space restored, a third product must still download, so the failure left the queue
        // free.
        freeSpace(1000);
        ZUProduct later = product("intrigainterplanetaria");
        later.download();
        waitFor(later::isDownloaded);
    }

    @Test
    public void aFavouriteNotOnTheDeviceDownloadsWhenTappedInMyList() throws Exception {
        serve(new File("stubs/content"));
        ZUProduct episode = product("perdidosnomeiodoquarto");
        MainActivity main = start(MainActivity.class);
        // The favourite is added before the pager moves to page 5, whose my-list rows are then
        // tapped.
        ZUFavoriteManager.getInstance().addProduct(episode);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(5, false);
        Screens.idle();
        Screens.tapRow(fragment(main, MyListFragment.class).requireView().findViewById(R.id.playlistRecyclerView), 0);
        waitFor(episode::isDownloaded);
    }

    /** The plainest screen on the framework's delete-content activity. */
    public static class DeleteContent extends ZUDeleteContentActivity {
        /**
         * These overrides give ZUDeleteContentActivity its layout, the list view inside it and a
         * new adapter.
         */
        @Override
        protected int getLayoutResourceId() {
            return R.layout.inapptest_activity;
        }

        @Override
        protected ListView getListViewResourceId() {
            return findViewById(R.id.listView);
        }

        @Override
        protected ZUDeleteContentAdapter getAdapter() {
            return new ZUDeleteContentAdapter(this);
        }
    }

    @Test
    public void deleteContentListsDownloadedEpisodesAndDeletesThem() throws Exception {
        serve(new File("stubs/content"));
        start(MainActivity.class);
        ZUProduct episode = product("perdidosnomeiodoquarto");
        episode.download();
        waitFor(episode::isDownloaded);
        // The screen starts only after the download has finished, so its list is built with the
        // episode already on the device.
        DeleteContent screen = start(DeleteContent.class);
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView inflates a new row, whose delete button is clicked
        // directly.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.delete_item_button).performClick();
        assertFalse(episode.isDownloaded());
        assertEquals(0, list.getAdapter().getCount());
        // Deleting must also clear the product manager's record, not just the adapter's rows.
        assertTrue(ZUProductManager.getInstance().downloadedProducts().isEmpty());
    }
}
