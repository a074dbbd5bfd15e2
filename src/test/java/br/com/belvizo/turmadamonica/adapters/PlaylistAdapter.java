package br.com.belvizo.turmadamonica.adapters;

import android.content.Context;

import br.com.belvizo.balboa.adapters.ZUPlaylistAdapter;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.util.ArrayList;

/** The app-side playlist adapter that ZUPlaylistActivity looks up by name. */
public class PlaylistAdapter extends ZUPlaylistAdapter {
    /**
     * Adds nothing to ZUPlaylistAdapter. It takes the same (Context, ArrayList) arguments, so the
     * lookup by name finds a class here.
     */
    public PlaylistAdapter(Context context, ArrayList<ZUProduct> products) {
        super(context, products);
    }
}
