/*
 * Runs three Robolectric tests against the shared playlist and onboarding screens. Each test
 * drives a minimal subclass that supplies only the views and resources its base class asks for.
 * The playlist activity test expects five playable episodes in product order, and a tap that moves
 * the playlist index and starts VideoActivity. The fragment test builds its views in code, marks
 * two favourites, switches tabs and reorders them. The onboarding test pages through a three-page
 * pager with its buttons, checking the stored tutorial flag, the marker drawable and which button
 * shows at each end.
 */
package br.com.belvizo.balboa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import br.com.belvizo.balboa.adapters.ZUPlaylistAdapter;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.fragments.ZUPlaylistFragment;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadamonica.R;
import br.com.belvizo.turmadamonica.VideoActivity;

import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAndOnboardingTest {
    /** The plainest playlist screen: its list is the one of the layout. */
    public static class Playlist extends ZUPlaylistActivity {
        @Override
        protected int getLayoutResourceId() {
            // The list lookup below searches this layout, so the layout must contain
            // R.id.listView.
            return R.layout.inapptest_activity;
        }

        @Override
        protected ListView getListViewResourceId() {
            // Returns the list view itself, found in the inflated layout, not a resource id.
            return findViewById(R.id.listView);
        }
    }

    @Test
    public void playlistScreenListsThePlayableEpisodesAndPlaysTheTappedOne() {
        // setup() runs create, start and resume, so the list is already filled when get() returns.
        Playlist playlist = Robolectric.buildActivity(Playlist.class).setup().get();
        ListView list = playlist.findViewById(R.id.listView);
        // The adapter is expected to hold one row per playable product, five in the test
        // catalogue.
        assertEquals(5, list.getAdapter().getCount());
        // Builds row 2 with no recycled view, the same way the list would on screen.
        View row = list.getAdapter().getView(2, null, list);
        // Row 2 must show the third playable product's name, so the adapter keeps the manager's
        // order.
        assertEquals(ZUProductManager.getInstance().playableProducts().get(2).getName(), ((TextView) row.findViewById(R.id.playlist_item_name)).getText().toString());
        // Hands position 2 and id 2 to the item-click listener, as a tap on that row would.
        list.performItemClick(row, 2, 2);
        assertEquals(2, ZUPlaylistManager.getInstance().getIndex());
        // shadowOf records the started intent instead of launching it, so the next started
        // activity can be checked.
        assertEquals(VideoActivity.class.getName(), shadowOf(playlist).getNextStartedActivity().getComponent().getClassName());
    }

    /** The plainest playlist fragment: two tabs, an empty text and the drag list, built in code. */
    public static class PlaylistPage extends ZUPlaylistFragment {
        /**
         * Kept in fields so each getter below returns the same view that onCreateView put on the
         * page.
         */
        private View videosTab;
        private View favoritesTab;
        private View empty;
        private DragListView list;

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            videosTab = new View(context);
            favoritesTab = new View(context);
            empty = new View(context);
            // As when inflated: the drag list builds its recycler view then.
            list = new DragListView(context) {
                {
                    onFinishInflate();
                }
            };
            page.addView(videosTab);
            page.addView(favoritesTab);
            page.addView(empty);
            page.addView(list, new LinearLayout.LayoutParams(1080, 1500));
            return page;
        }

        @Override
        public ZUPlaylistAdapter getAdapter() {
            // Builds a fresh adapter each time it is called, over the favourites list when the
            // inherited favourites flag is set and over all videos otherwise, so switching tabs
            // and refilling shows the other set.
            return new ZUPlaylistAdapter(getContext(), isFavoriteTabActive ? videosFavoritos : videos);
        }

        @Override
        public View getEmptyView() {
            return empty;
        }

        @Override
        public View getTabVideos() {
            return videosTab;
        }

        @Override
        public View getTabFavorites() {
            return favoritesTab;
        }

        @Override
        public DragListView getDragListView() {
            return list;
        }
    }

    @Test
    public void playlistFragmentListsVideosAndReordersFavourites() {
        // A bare FragmentActivity hosts the fragment, and commitNow adds it synchronously so its
        // view exists before the first assertion.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlaylistPage page = new PlaylistPage();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // With the videos tab active, the list holds all five playable products.
        assertEquals(5, page.getDragListView().getAdapter().getItemCount());

        ZUProduct first = ZUProductManager.getInstance().playableProducts().get(0);
        ZUProduct second = ZUProductManager.getInstance().playableProducts().get(1);
        // Marks the first two playable products as favourites, first then second.
        page.setFavorite(first);
        page.setFavorite(second);
        // onClickFavorites returns the tab's listener, and calling it directly switches to the
        // favourites tab, which is expected to list just the two.
        page.onClickFavorites().onClick(page.getTabFavorites());
        assertEquals(2, page.getDragListView().getAdapter().getItemCount());
        // What a drag from the first row to the second does.
        page.reorderFavoriteList(0, 1);
        // Moving row 0 to row 1 turns the stored favourites [first, second] into [second, first].
        assertEquals(second, ZUFavoriteManager.getInstance().defaultProductList().get(0));
        // Clicking the tab again must refill the list from the stored order, so its first row is
        // now the second product.
        page.onClickFavorites().onClick(page.getTabFavorites());
        assertEquals(second, ((ZUPlaylistAdapter) page.getDragListView().getAdapter()).getItem(0));
    }

    /** The plainest legacy onboarding: a pager, its buttons and three markers, built in code. */
    public static class LegacyOnBoard extends ZULegacyOnBoardActivity {
        private ViewPager pager;
        private ImageButton next;
        private ImageButton prev;
        private LinearLayout markers;
        /**
         * Two separate drawable objects, so the marker check below tells active from inactive by
         * reference.
         */
        final Drawable active = new ColorDrawable(0xFFE53935);
        final Drawable inactive = new ColorDrawable(0xFF8A8A8A);

        @Override
        protected int getLayoutResourceId() {
            return R.layout.loading_fragment;
        }

        @Override
        public ViewPager getViewPager() {
            // Built lazily on the first call. The button and marker getters return null until this
            // has run once, and later calls return the same pager.
            if (pager == null) {
                LinearLayout screen = new LinearLayout(this);
                screen.setOrientation(LinearLayout.VERTICAL);
                pager = new ViewPager(this);
                pager.setId(View.generateViewId());
                next = new ImageButton(this);
                prev = new ImageButton(this);
                markers = new LinearLayout(this);
                // One marker image per page, so marker i belongs to page i, three in all here.
                for (int i = 0; i < getNumPages(); i++) {
                    markers.addView(new ImageView(this));
                }
                screen.addView(pager, new LinearLayout.LayoutParams(1080, 1200));
                screen.addView(prev);
                screen.addView(next);
                screen.addView(markers);
                // Makes the screen built here the window's content.
                setContentView(screen);
            }
            return pager;
        }

        @Override
        public ImageButton getNextButton() {
            return next;
        }

        @Override
        public ImageButton getPrevButton() {
            return prev;
        }

        @Override
        public LinearLayout getPageMarkersLinearLayout() {
            return markers;
        }

        @Override
        public Drawable getActivePageMakerDrawable() {
            return active;
        }

        @Override
        public Drawable getInactivePageMakerDrawable() {
            return inactive;
        }

        @Override
        protected int getNumPages() {
            // Three pages give indexes 0 to 2, so two presses of next reach the last page.
            return 3;
        }
    }

    @Test
    public void legacyOnboardingPagesThroughItsPagesAndStoresTheTutorialFlag() {
        LegacyOnBoard onboard = Robolectric.buildActivity(LegacyOnBoard.class).setup().get();
        // Running the main looper's pending work is what lets the tutorial flag be saved before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Context app = onboard.getApplicationContext();
        // The flag is read from the preferences file named after the package, under the package
        // name plus ".seenTutorial", and false is the default when the key is absent.
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean(app.getPackageName() + ".seenTutorial", false));
        // Next moves from page 0 to page 1, and marker 1 must then carry the active drawable.
        onboard.getNextButton().performClick();
        assertEquals(1, onboard.getViewPager().getCurrentItem());
        assertEquals(onboard.active, ((ImageView) onboard.getPageMarkersLinearLayout().getChildAt(1)).getDrawable());
        onboard.getNextButton().performClick();
        // On page 2, the last one, next is hidden.
        assertEquals(View.INVISIBLE, onboard.getNextButton().getVisibility());
        // Going back to page 1 must bring next back.
        onboard.getPrevButton().performClick();
        assertEquals(1, onboard.getViewPager().getCurrentItem());
        assertEquals(View.VISIBLE, onboard.getNextButton().getVisibility());
        // Straight from one end to the other, each end still offers the way back.
        onboard.getViewPager().setCurrentItem(2);
        onboard.getViewPager().setCurrentItem(0);
        // setCurrentItem bypasses the buttons, so this holds only if visibility follows the
        // pager's own page changes.
        assertEquals(View.VISIBLE, onboard.getNextButton().getVisibility());
        onboard.getViewPager().setCurrentItem(2);
        assertEquals(View.VISIBLE, onboard.getPrevButton().getVisibility());
    }
}
