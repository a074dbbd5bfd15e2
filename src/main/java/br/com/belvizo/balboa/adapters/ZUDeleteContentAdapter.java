/*
 * Lists the products that ZUProductManager reports as downloaded, one row each with the product's
 * name and a delete button. A press deletes that product's local content, asks the manager again
 * for the downloaded list and notifies the list view, so the deleted row drops out.
 */
package br.com.belvizo.balboa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.util.ArrayList;

/**
 * The downloaded episodes, each with a button that deletes its files.
 */
public class ZUDeleteContentAdapter extends BaseAdapter {
    private final Context context;
    /**
     * After each delete this field is replaced with a fresh list rather than edited in place.
     * Positions in getItem and getItemId index this list.
     */
    private ArrayList<ZUProduct> products;

    public ZUDeleteContentAdapter(Context context) {
        this.context = context;
        this.products = ZUProductManager.getInstance().downloadedProducts();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public ZUProduct getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row gets a new click listener on every bind, so the button always acts on the
        // product now at this position.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.zu_delete_content_item, parent, false);
        final ZUProduct product = getItem(position);
        ((TextView) view.findViewById(R.id.delete_item_name)).setText(product.getName());
        view.findViewById(R.id.delete_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product.deleteLocalContent();
                products = ZUProductManager.getInstance().downloadedProducts();
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
