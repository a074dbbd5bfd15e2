package br.com.belvizo.balboa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * One page of the legacy onboarding pager; the pager hands the page number over as the "page"
 * argument and the subclass names its image.
 */
public abstract class ZUOnBoardPage extends Fragment {

    protected abstract int getPageImage(int page);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The "page" argument must be set. Bundle.getInt gives 0 when it is missing, and a
        // fragment with no arguments at all throws here.
        image.setImageResource(getPageImage(getArguments().getInt("page")));
        return image;
    }
}
