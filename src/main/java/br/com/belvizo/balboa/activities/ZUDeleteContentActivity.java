/*
 * Right after the base activity inflates the layout, connects the subclass's list view to the
 * subclass's adapter, so that list must be in that layout.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.widget.ListView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;

public abstract class ZUDeleteContentActivity extends ZUActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getListViewResourceId().setAdapter(getAdapter());
    }

    protected abstract ListView getListViewResourceId();

    protected abstract ZUDeleteContentAdapter getAdapter();
}
