/*
 * Builds the options screen from the fragment_options layout. It wires its five entries to click
 * listeners supplied by the ZUOptionsFragment base class and gives the base this app's name.
 */
package br.com.belvizo.turmadamonica.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.belvizo.balboa.fragments.ZUOptionsFragment;
import br.com.belvizo.turmadamonica.R;

public class OptionsFragment extends ZUOptionsFragment {
    //region ZUOptionsFragment Implementation
    @Override
    protected String getAppName() {
        // Read from the app's string resources, so the usual resource selection applies.
        return getString(R.string.app_name);
    }
    //endregion

    //region View Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_options, container, false);

        // Each onClick method runs once here and returns the listener attached to its view.
        mView.findViewById(R.id.opShare).setOnClickListener(onClickShare());
        mView.findViewById(R.id.opReview).setOnClickListener(onClickReview());
        mView.findViewById(R.id.opHelp).setOnClickListener(onClickHelp());
        mView.findViewById(R.id.opPartner).setOnClickListener(onClickPartner());
        mView.findViewById(R.id.opBelviZo).setOnClickListener(onClickBelviZo());

        return mView;
    }
    //endregion
}
