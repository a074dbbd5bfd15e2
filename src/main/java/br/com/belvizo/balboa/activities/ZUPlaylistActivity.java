/*
 * Shows playable products in a ListView supplied by the subclass, and opens a video screen for the
 * tapped item. updatePlaylistData builds the adapter by reflection from the app package's
 * adapters.PlaylistAdapter, filtered by language when one is given. The item listener hands the
 * same filtered list and the tapped position to ZUPlaylistManager, then starts the class picked by
 * getVideoClass. Language buttons pass their tag as the filter and leave only the clicked one
 * selected among their siblings. The deprecated path instead reads a nested product list through
 * three hooks that subclasses can override.
 */
package br.com.belvizo.balboa.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.adapters.ZUPlaylistAdapter;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public abstract class ZUPlaylistActivity extends ZUActivity {

	@Override
	protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
        // An empty language means no filter, so the first screen lists every playable product.
        updatePlaylistData("");
    }

    /**
     * Looks for an activity named VideoActivity in the app's own package and falls back to
     * ZUVideoActivity when it is absent, so each app can use its own player without overriding
     * this method.
     */
    public Class getVideoClass(){
        Class c = ZUVideoActivity.class;
        try {
            c = Class.forName(ZUApplication.getContext().getPackageName() + ".VideoActivity");
        } catch (ClassNotFoundException e) {
            // the app has no own VideoActivity, the default one is used
        }
        return c;
    }

    public void onClickPlaylistLanguage(View v){
        // Each language button must carry its language as a String tag.
        String language = (String) v.getTag();

        // Every child of the button's parent is deselected before the clicked one is selected, so
        // the row shows one active language.
        LinearLayout layout = (LinearLayout) v.getParent();
        for(int i=0; i<layout.getChildCount(); i++){
            View button = layout.getChildAt(i);
            button.setSelected(false);
        }

        updatePlaylistData(language);
        v.setSelected(true);
    }

    protected void updatePlaylistData(final String language){
        try{
            // The adapter class is found at runtime in the app package and needs a public
            // (Context, ArrayList) constructor. A missing class or constructor is only printed,
            // and the list stays as it was.
            Class c = Class.forName( ZUApplication.getContext().getPackageName() + ".adapters.PlaylistAdapter");
            Constructor<?> ctor = c.getConstructor(Context.class, ArrayList.class);

            Object adapter;
            // Null and empty both mean all playable products; any other value filters by that
            // language.
            if (language != null && !language.equals("")) {
                adapter = ctor.newInstance(this, ZUProductManager.getInstance().playableProductsWithLanguage(language));
                Log.d("balboa", adapter.toString());
            } else {
                adapter = ctor.newInstance(this, ZUProductManager.getInstance().playableProducts());
                Log.d("balboa", adapter.toString());
            }

            getListViewResourceId().setAdapter((ListAdapter) adapter);
            getListViewResourceId().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    Intent intent = new Intent(ZUPlaylistActivity.this, getVideoClass());
                    // The product list is fetched again on tap with the same filter, so position
                    // indexes the list the manager receives as long as the products have not
                    // changed since the adapter was built.
                    if (language != null && !language.equals("")) {
                        ZUPlaylistManager.getInstance().setItems(ZUProductManager.getInstance().playableProductsWithLanguage(language), position);
                    } else {
                        ZUPlaylistManager.getInstance().setItems(ZUProductManager.getInstance().playableProducts(), position);
                    }
                    startActivity(intent);
                }
            });
            ((ZUPlaylistAdapter)adapter).notifyDataSetChanged();

        }catch(Exception e){
            e.printStackTrace();
        }
    }
	
	@Deprecated
	protected void updatePlaylistData(){
        getListViewResourceId().setAdapter(getAdapter());
        getListViewResourceId().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                Intent intent = new Intent(ZUPlaylistActivity.this, getVideoClass());
                ArrayList<ZUProduct> collectionProducts = getPlaylistDataSource().get(getSelectedPlaylistIndex());
                ZUPlaylistManager.getInstance().setItems(collectionProducts, position);
                startActivity(intent);
            }
        });
        getAdapter().notifyDataSetChanged();
	}

    @Deprecated
    protected Class videoActivityClass() {
        return ZUVideoActivity.class;
    }

    ///////Sub-class interface

    protected abstract ListView getListViewResourceId();

    /**
     * Default returns null; only the deprecated update path calls it.
     */
    @Deprecated
    protected ZUPlaylistAdapter getAdapter(){return null;};

    @Deprecated
    protected ArrayList<ArrayList<ZUProduct>> getPlaylistDataSource(){return null;};

    @Deprecated
    protected int getSelectedPlaylistIndex() {return 0;};
}
