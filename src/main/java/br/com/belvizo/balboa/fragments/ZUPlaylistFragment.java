/*
 * Base for a playlist screen with two tabs: all playable videos and the user's favorites.
 * Subclasses supply the views, tabs and adapter. This class configures the DragListView, switches
 * tabs and rebuilds the list through updatePlaylistData on every data change. Favorites live in
 * the singleton ZUFavoriteManager. Dragging is enabled only on the favorites tab, and each
 * finished drag is forwarded to the manager as a reorder. Opening and closing sounds play on
 * attach and detach.
 */
package br.com.belvizo.balboa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.adapters.ZUPlaylistAdapter;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ZUPlaylistFragment extends Fragment {

    /**
     * Filled by updatePlaylistData for whichever tab is active, just before getAdapter is called.
     */
    protected ArrayList<ZUProduct> videos;
    protected ArrayList<ZUProduct> videosFavoritos;
    protected ZUFavoriteManager favoriteManager;
    protected List<String> idsFavoritos;
    protected DragListView listView;

    /**
     * Starts false, so the first load shows the videos tab, matching the tab selected at the end
     * of onViewCreated.
     */
    protected boolean isFavoriteTabActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        favoriteManager = ZUFavoriteManager.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclasses must return a view that already exists in the created layout, since it is
        // configured immediately.
        listView = getDragListView();

        listView.getRecyclerView().setVerticalScrollBarEnabled(true);
        listView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Positions go straight to the manager. Dragging is only enabled on the favorites
                // tab, so they index the favorites list.
                reorderFavoriteList(fromPosition, toPosition);
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Loads data before marking the videos tab selected; the tab state itself comes from
        // isFavoriteTabActive.
        updatePlaylistData();

        getTabVideos().setSelected(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ZUSoundManager.getInstance().playOpen();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        ZUSoundManager.getInstance().playClose();
    }


    /**
     * Refreshes the cached lists but does not rebuild the view; removeFavorite does rebuild when
     * the favorites tab is shown.
     */
    public void setFavorite(ZUProduct product){
        favoriteManager.addProduct(product);
        videosFavoritos = favoriteManager.defaultProductList();
        idsFavoritos = favoriteManager.defaultList();
    }

    public void removeFavorite(ZUProduct product){
        favoriteManager.removeProduct(product);
        videosFavoritos = favoriteManager.defaultProductList();
        idsFavoritos = favoriteManager.defaultList();

        // Only the favorites tab lists favorites, so the videos tab needs no rebuild here.
        if(isFavoriteTabActive)
            updatePlaylistData();
    }

    public void reorderFavoriteList(int from, int to) {
        favoriteManager.moveProductAtIndex(from, to);
    }

    /**
     * Reloads the active tab's data, sets drag and empty-view state, then installs a fresh
     * adapter. The empty view is shown only for an empty favorites list.
     */
    protected void updatePlaylistData() {
        if (isFavoriteTabActive) {
            videosFavoritos = favoriteManager.defaultProductList();
            listView.setDragEnabled(true);
            if (videosFavoritos.size() == 0)
                getEmptyView().setVisibility(View.VISIBLE);
            else
                getEmptyView().setVisibility(View.GONE);

        } else {
            videos = playableProducts(ZUApplication.mLanguage);
            listView.setDragEnabled(false);
            getEmptyView().setVisibility(View.GONE);
        }

        listView.setAdapter(getAdapter(), true);
        listView.setCanDragHorizontally(false);
        // Passing null leaves DragListView to build the dragged item from the row itself.
        listView.setCustomDragItem(null);

    }

    /**
     * Products in the requested language come first, followed by those of each other available
     * language in the order the config returns. For example, "pt" with languages [en, pt, es]
     * gives pt items, then en, then es.
     */
    protected ArrayList<ZUProduct> playableProducts(String language) {
        ArrayList<ZUProduct> list = new ArrayList<>();
        list.addAll(ZUProductManager.getInstance().playableProductsWithLanguage(language));

        for (String lang : ZUConfigManager.getInstance().getAvailableLanguages()) {
            if (!lang.equals(language)) {
                list.addAll(ZUProductManager.getInstance().playableProductsWithLanguage(lang));
            }
        }
        return list;
    }

    protected ArrayList<ZUProduct> playableProducts(String language, String product) {
        // An empty product string falls back to the one-argument overload.
        if (product.equals(""))
            return playableProducts(language);

        ArrayList<ZUProduct> list = new ArrayList<>();
        list.addAll(ZUProductManager.getInstance().playableProductsWithLanguage(language));

        for (String lang : ZUConfigManager.getInstance().getAvailableLanguages()) {
            if (!lang.equals(language)) {
                list.addAll(ZUProductManager.getInstance().playableProductsWithLanguage(lang));
            }
        }
        return list;
    }

    /**
     * Subclasses attach these to their tab views. The tapped tab becomes selected, the other is
     * cleared, and the list is rebuilt for the new tab.
     */
    public View.OnClickListener onClickVideos() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                isFavoriteTabActive = false;
                getTabFavorites().setSelected(false);
                updatePlaylistData();
            }
        };
    }

    public View.OnClickListener onClickFavorites() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                isFavoriteTabActive = true;
                getTabVideos().setSelected(false);
                updatePlaylistData();
            }
        };
    }

    public abstract ZUPlaylistAdapter getAdapter();

    public abstract View getEmptyView();

    public abstract View getTabVideos();

    public abstract View getTabFavorites();

    public abstract DragListView getDragListView();
}
