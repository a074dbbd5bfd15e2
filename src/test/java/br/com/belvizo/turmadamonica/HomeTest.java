/*
 * Drives MainActivity's home under Robolectric on phone and tablet configurations. It covers the
 * pager pages, the episode lists with their season buttons, search, the favourites list and
 * first-run onboarding. tapFirstEpisodePlays is the shared check that a tap reaches
 * ZUPlaylistManager and starts VideoActivity. openLists and openTabletList press each show's
 * episodes button first, so its list exists. updateAllLists must keep a picked season, and a
 * closed tablet list must leave no sensor listener or refresh callback.
 */
package br.com.belvizo.turmadamonica;

import static br.com.belvizo.turmadamonica.Screens.fragment;
import static br.com.belvizo.turmadamonica.Screens.idle;
import static br.com.belvizo.turmadamonica.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.belvizo.balboa.activities.ZUIntroActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager;
import br.com.belvizo.turmadamonica.homefragments.BiduzidosListFragment;
import br.com.belvizo.turmadamonica.homefragments.BiduzidosPlayFragment;
import br.com.belvizo.turmadamonica.homefragments.MonicaToyPlayFragment;
import br.com.belvizo.turmadamonica.homefragments.ShowPlayFragment;
import br.com.belvizo.turmadamonica.homefragments.TurmaDaMonicaPlayFragment;
import br.com.belvizo.turmadamonica.homefragments.GameFragment;
import br.com.belvizo.turmadamonica.homefragments.MonicaToyListFragment;
import br.com.belvizo.turmadamonica.homefragments.MonicaToyTabletListFragment;
import br.com.belvizo.turmadamonica.homefragments.MyListFragment;
import br.com.belvizo.turmadamonica.homefragments.SearchFragment;
import br.com.belvizo.turmadamonica.homefragments.ShowListFragment;
import br.com.belvizo.turmadamonica.homefragments.ShowTabletListFragment;
import br.com.belvizo.turmadamonica.homefragments.TurmaDaMonicaFragment;
import br.com.belvizo.turmadamonica.homefragments.TurmaDaMonicaListFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Prefix of every product ID; tests append the short name to compare with the playing item.
     */
    private static final String P = "br.com.belvizo.turmadamonica.pt.";

    /**
     * Every episode list, search results included, is the playlistRecyclerView inside the
     * fragment's view.
     */
    private static RecyclerView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.playlistRecyclerView);
    }

    /** Taps the first episode of the list and checks the player got it with its playlist. */
    private static void tapFirstEpisodePlays(MainActivity main, Fragment listFragment, String productId) {
        Screens.tapRow(list(listFragment), 0);
        assertEquals(P + productId, ZUPlaylistManager.getInstance().getCurrentItem().getProductID());
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next start in order.
        assertEquals(VideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** On a phone a show's episodes button scrolls its page down to its list. */
    private static void openLists(MainActivity main) {
        // Presses the episodes button of all four shows' play fragments, then advances the looper
        // two seconds.
        for (Class<? extends Fragment> play : new Class[]{ShowPlayFragment.class, TurmaDaMonicaPlayFragment.class, MonicaToyPlayFragment.class, BiduzidosPlayFragment.class}) {
            fragment(main, play).requireView().findViewById(R.id.episodesButton).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void phoneTabsListEpisodesBySeasonAndTappingOnePlaysIt() {
        MainActivity main = start(MainActivity.class);
        openLists(main);
        assertEquals(7, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(2, list(fragment(main, ShowListFragment.class)).getAdapter().getItemCount());
        Fragment turma = fragment(main, TurmaDaMonicaListFragment.class);
        assertEquals(3, list(turma).getAdapter().getItemCount());
        // One button per season.
        assertEquals(2, ((LinearLayout) turma.requireView().findViewById(R.id.scrolViewLinear)).getChildCount());
        assertEquals(2, list(fragment(main, BiduzidosListFragment.class)).getAdapter().getItemCount());
        assertNotNull(fragment(main, GameFragment.class).requireView().findViewById(R.id.gamePlayButton));

        tapFirstEpisodePlays(main, fragment(main, ShowListFragment.class), "aovivoabertura");
        tapFirstEpisodePlays(main, turma, "artenapraca");
        tapFirstEpisodePlays(main, fragment(main, MonicaToyListFragment.class), "peteca");
        tapFirstEpisodePlays(main, fragment(main, BiduzidosListFragment.class), "osnamorados");

        // The second season's button shows its episodes.
        ((LinearLayout) turma.requireView().findViewById(R.id.scrolViewLinear)).getChildAt(1).performClick();
        assertEquals(2, list(turma).getAdapter().getItemCount());
        assertEquals("Temporada 2", ((TextView) turma.requireView().findViewById(R.id.txtSeason)).getText().toString());
        // A refresh keeps that season, and the page rebinds without adding its fragments again.
        main.updateAllLists();
        // After updateAllLists the list still holds the second season's two rows, not the first
        // season's three.
        assertEquals(2, list(turma).getAdapter().getItemCount());
        RecyclerView pages = fragment(main, TurmaDaMonicaFragment.class).requireView().findViewById(R.id.recyclerView);
        // Rebinding the first two pages and idling carries no assertion: the test only needs this
        // to complete without an exception.
        pages.getAdapter().notifyItemRangeChanged(0, 2);
        idle();
    }

    /** On a tablet a show's episodes button opens its list over the home, under the tag given. */
    private static Fragment openTabletList(MainActivity main, Class<? extends Fragment> play, String tag) {
        // Once idle has run the posted work, the list is looked up by its tag.
        fragment(main, play).requireView().findViewById(R.id.episodesButton).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletOpensEachShowsListOverTheHome() {
        MainActivity main = start(MainActivity.class);
        SensorManager sensors = main.getSystemService(SensorManager.class);
        // An accelerometer is added before any list opens, so the tablet lists have a sensor to
        // register on; their listeners are counted at the end.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Baseline number of refresh callbacks, compared after the lists are closed.
        int callbacks = main.getUpdateAllLists().size();
        // On a tablet no show list exists until its button is pressed.
        assertNull(fragment(main, ShowListFragment.class));
        Fragment showList = openTabletList(main, ShowPlayFragment.class, "showlist");
        assertTrue(showList instanceof ShowTabletListFragment);
        tapFirstEpisodePlays(main, showList, "aovivoabertura");

        // closeFragments clears the open list before the next show's list is opened.
        main.closeFragments();
        Fragment toyList = openTabletList(main, MonicaToyPlayFragment.class, "toylist");
        assertTrue(toyList instanceof MonicaToyTabletListFragment);
        tapFirstEpisodePlays(main, toyList, "peteca");

        // The player gets the tapped episode's own season.
        main.closeFragments();
        Fragment turmaList = openTabletList(main, TurmaDaMonicaPlayFragment.class, "toylist");
        ((LinearLayout) turmaList.requireView().findViewById(R.id.scrolViewLinear)).getChildAt(1).performClick();
        // "reiporumdia" is the first row of the second season, so the player must get that season,
        // not the first.
        tapFirstEpisodePlays(main, turmaList, "reiporumdia");
        // A refresh keeps the season picked.
        main.updateAllLists();
        assertEquals(2, list(turmaList).getAdapter().getItemCount());

        // A closed list leaves neither its tilt listener nor its refresh behind.
        assertTrue(shadowOf(sensors).getListeners().size() > 0);
        // Closing and idling must unregister every sensor listener and drop the lists' refresh
        // callbacks, bringing the count back to the baseline.
        main.closeFragments();
        idle();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        assertEquals(callbacks, main.getUpdateAllLists().size());
    }

    @Test
    public void searchFindsEpisodesWithAndWithoutAccentsAndTapPlays() {
        MainActivity main = start(MainActivity.class);
        SearchFragment search = fragment(main, SearchFragment.class);
        EditText field = search.requireView().findViewById(R.id.searchEditText);
        RecyclerView results = list(search);
        TextView message = search.requireView().findViewById(R.id.noVideosText);

        field.setText("Mônica");
        // Count with the accent, compared with the unaccented query: seven results either way.
        int withAccent = results.getAdapter().getItemCount();
        field.setText("monica");
        // Both the show and the toy collections carry the name.
        assertEquals(7, withAccent);
        assertEquals(withAccent, results.getAdapter().getItemCount());
        assertEquals(View.GONE, message.getVisibility());

        // The query carries an accent the ID "peteca" lacks, yet exactly one result is found.
        field.setText("petéca");
        assertEquals(1, results.getAdapter().getItemCount());
        Screens.tapRow(results, 0);
        assertEquals(P + "peteca", ZUPlaylistManager.getInstance().getCurrentItem().getProductID());

        field.setText("zzz");
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, message.getVisibility());
        // With no results, the message shows with its fixed Portuguese text.
        assertEquals("Sua busca não retornou nenhum resultado", message.getText().toString());

        // A rebuilt search page finds each episode once.
        search.getParentFragmentManager().beginTransaction().detach(search).commitNow();
        search.getParentFragmentManager().beginTransaction().attach(search).commitNow();
        ((EditText) search.requireView().findViewById(R.id.searchEditText)).setText("petéca");
        assertEquals(1, list(search).getAdapter().getItemCount());
    }

    @Test
    public void episodeIsAddedToAndRemovedFromMyList() {
        MainActivity main = start(MainActivity.class);
        SearchFragment search = fragment(main, SearchFragment.class);
        EditText field = search.requireView().findViewById(R.id.searchEditText);
        // A row reused for an episode that isn't downloaded keeps no earlier add toggle.
        field.setText("abertura");
        // Binding the first "abertura" row sets up the reused row checked next.
        Screens.row(list(search), 0);
        field.setText("quarto");
        // Clicking the action button of the "quarto" row must add nothing, so the default list
        // stays empty.
        Screens.row(list(search), 0).findViewById(R.id.listItemActionButton).performClick();
        assertTrue(ZUFavoriteManager.getInstance().defaultList().isEmpty());

        field.setText("peteca");
        View addButton = Screens.row(list(search), 0).findViewById(R.id.listItemActionButton);
        // The "peteca" row's action button adds it to the default favourites list.
        addButton.performClick();

        MyListFragment myList = fragment(main, MyListFragment.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(5, false);
        // idle lets the pager switch and the page's list update before it is counted.
        idle();
        assertEquals(1, list(myList).getAdapter().getItemCount());
        assertEquals(View.GONE, myList.requireView().findViewById(R.id.noVideosText).getVisibility());
        Screens.tapRow(list(myList), 0);
        assertEquals(P + "peteca", ZUPlaylistManager.getInstance().getCurrentItem().getProductID());
        // A good play starts no download, so no failure dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // The row's delete button takes it off the list.
        Screens.row(list(myList), 0).findViewById(R.id.listItemActionButton).performClick();
        // The same action button, now in My List, removes the episode, leaving no rows.
        assertEquals(0, list(myList).getAdapter().getItemCount());
    }

    @Test
    public void onboardingShowsOnceAndStoresTheTutorialFlag() {
        // Set before MainActivity starts, so its start-up already reads it as true.
        ZUIntroActivity.hasPlayedIntro = true;
        MainActivity main = start(MainActivity.class);
        OnBoardActivity onboard = Screens.follow(main, OnBoardActivity.class);
        // Three advances step the onboarding through to its end.
        for (int page = 0; page < 3; page++) {
            onboard.onClickAdvanceOnboard(null);
        }
        Context app = main.getApplicationContext();
        // The flag is stored in preferences named after the package, under the package name plus
        // ".seenTutorial".
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean(app.getPackageName() + ".seenTutorial", false));

        // Its end plays the playable episodes.
        assertEquals(VideoActivity.class.getName(), shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
        MainActivity again = start(MainActivity.class);
        // A second start launches nothing, so the onboarding is shown only once.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
