/*
 * Serves one list of products to two kinds of view. As a DragItemAdapter it backs a
 * RecyclerView-based drag list, and as a ListAdapter it backs a ListView from the same mItemList.
 * ListView observers are kept in a separate DataSetObservable. A RecyclerView observer forwards
 * change and move notices to that observable, so one notify call reaches both kinds of view. Rows
 * for both are built through the same ViewHolder.
 */
package br.com.belvizo.balboa.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

/**
 * The playlist's episodes, by name: rows that can be dragged to reorder in a DragListView, and the
 * same rows in a ListView.
 */
public class ZUPlaylistAdapter extends DragItemAdapter<ZUProduct, ZUPlaylistAdapter.ViewHolder> implements ListAdapter {
    private final Context context;
    /**
     * Holds the ListView observers, apart from the RecyclerView's own registry.
     * registerDataSetObserver and unregisterDataSetObserver work on this.
     */
    private final DataSetObservable listObservers = new DataSetObservable();

    public ZUPlaylistAdapter(Context context, ArrayList<ZUProduct> products) {
        this.context = context;
        setItemList(products);
        // A ListView hears of changes through the same notify calls as a RecyclerView.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                listObservers.notifyChanged();
            }

            // A drag reorder is reported as a range move, and forwarding it keeps a ListView over
            // the same list in the new order. Only onChanged and moves are forwarded; insert,
            // remove and item-change notices reach no ListView observer.
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                listObservers.notifyChanged();
            }
        });
    }

    public static class ViewHolder extends DragItemAdapter.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            // R.id.playlist_item is the view id handed to the drag library's ViewHolder.
            super(itemView, R.id.playlist_item, false);
            name = itemView.findViewById(R.id.playlist_item_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.zu_playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The super call comes first, so the library's own binding runs before the name is set.
        super.onBindViewHolder(holder, position);
        holder.name.setText(mItemList.get(position).getName());
    }

    @Override
    public long getUniqueItemId(int position) {
        // The id comes from the product ID's hash rather than the position, so it follows the
        // product when rows are dragged to new places. Two product IDs with the same hash share an
        // id.
        return mItemList.get(position).getProductID().hashCode();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public ZUProduct getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ListView row carries its ViewHolder as its tag. A new row is built through
        // onCreateViewHolder, which ignores the viewType of 0.
        ViewHolder holder = convertView != null ? (ViewHolder) convertView.getTag() : onCreateViewHolder(parent, 0);
        // Tagging on every call also covers rows just made here, so a later recycle can read the
        // holder back.
        holder.itemView.setTag(holder);
        holder.name.setText(getItem(position).getName());
        return holder.itemView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        listObservers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        listObservers.unregisterObserver(observer);
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
