/*
 * Detail panel for the video screen: the current video's name, collection and thumbnail, plus
 * shuffle, loop and lock buttons. The text and image come from helper methods on the
 * ZUVideoActivity passed to updateProductDetails. Shuffle and loop flip the button's selected
 * state and a matching static flag on ZUVideoActivity, then ask ZUVideoPlayerHelper to refresh the
 * layout. The lock button hands control to the activity's switchToLocked. Views are only set in
 * onCreateView, so the public update methods need it to have run.
 */
package br.com.belvizo.balboa.addons.videoplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUVideoPlayerHelper;
import br.com.belvizo.balboa.models.entities.ZUProduct;

public class ZUVideoDetailsFragment extends Fragment{

    private View mView;
    /**
     * Views and context belong to this instance and go with its activity.
     */
    private ImageButton shuffleButton;
    private TextView videoName;
    private TextView videoCollection;
    private Context context;
    private ImageView videoThumb;
    /**
     * Public, so other classes can reach the cast button placed in this panel.
     */
    public MediaRouteButton mediaRouteButton;

    public ZUVideoDetailsFragment() {

    }

    /**
     * Sets the name, collection and thumbnail from the product through the activity's helper
     * methods.
     */
    public void updateProductDetails(ZUVideoActivity context,ZUProduct product){

        videoName.setText(context.getVideoName(product));
        videoCollection.setText(context.getCollectionName(product));
        videoThumb.setImageResource(context.getImageResouce(product));


    }

    public void singleVideoLayout() {

        // GONE removes the button's space, so the remaining buttons close up when there is only
        // one video.
        shuffleButton.setVisibility(View.GONE);

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.zu_video_details, container, false);
        // Kept for the lock listener, which casts it to ZUVideoActivity.
        context = inflater.getContext();

        setupInterface();



        return mView;
    }

    private void setupInterface(){

        shuffleButton = mView.findViewById(R.id.shuffle);
        ImageButton loopButton = mView.findViewById(R.id.loop);
        ImageButton lockButton = mView.findViewById(R.id.lock);
        videoName = mView.findViewById(R.id.video_name);
        videoCollection = mView.findViewById(R.id.video_collection);
        videoThumb = mView.findViewById(R.id.video_thumb);
        mediaRouteButton = mView.findViewById(R.id.media_route_button);

        shuffleButton.setOnClickListener(shuffleClickListener());
        lockButton.setOnClickListener(lockClickListener());
        loopButton.setOnClickListener(loopClickListener());

        // Loop starts selected, but ZUVideoActivity.isLooping is not set here, so the first tap
        // sets the flag to false whatever its earlier value.
        loopButton.setSelected(true);

    }

    public View.OnClickListener shuffleClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The view's selected state decides the toggle, and the static flag is set to
                // match it.
                if (v.isSelected()) {
                    ZUVideoActivity.isShuffling = false;
                    v.setSelected(false);
                } else {
                    ZUVideoActivity.isShuffling = true;
                    v.setSelected(true);
                }

                ZUVideoPlayerHelper.getInstance().setLayoutChanges((ZUVideoActivity) getActivity());
            }
        };


    }

    public View.OnClickListener loopClickListener(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.isSelected()) {
                    ZUVideoActivity.isLooping = false;
                    v.setSelected(false);
                } else {
                    ZUVideoActivity.isLooping = true;
                    v.setSelected(true);
                }
                // Refreshes the player layout after every loop change, just as the shuffle
                // listener does.
                ZUVideoPlayerHelper.getInstance().setLayoutChanges((ZUVideoActivity) getActivity());

            }
        };



    }

    public View.OnClickListener lockClickListener(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ZUVideoActivity)context).switchToLocked();

            }
        };



    }



}
