/*
 * Inflates the premium offer layout as a fragment; setupInterface runs after inflation and adds no
 * behavior.
 */
package br.com.belvizo.turmadamonica.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.belvizo.turmadamonica.R;

public class OfferFragment extends Fragment {

    private View mView;

    //region View Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_offer_premium, container, false);
        this.setupInterface();

        return mView;
    }
    //endregion

    //region Setup Interface
    private void setupInterface() {

    }
    //endregion
}
