/*
 * On-screen playback controls for the video screen. The next, previous and play/pause buttons and
 * the seek bar all act on the shared ZUVideoPlayerHelper singleton and its videoView. onCreateView
 * inflates and wires the views and creates the Handler. onResume starts a loop that copies the
 * video's position and duration into the seek bar every 100 ms, and onDestroy stops that loop. The
 * layout and icon methods change view state, so they need onCreateView to have run first.
 */
package br.com.belvizo.balboa.addons.videoplayer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUVideoPlayerHelper;

public class ZUVideoControllerFragment extends Fragment{


    private Handler handler;
    private SeekBar seekBar;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageButton pauseButton;
    /**
     * Public; true from the start of a seek bar drag until the touch is released.
     */
    public boolean isDragging;
    private View mView;

    public ZUVideoControllerFragment() {

    }


    /**
     * Uses INVISIBLE rather than GONE, so the hidden arrows keep their space and the layout does
     * not shift between playlist positions.
     */
    public void singleVideoLayout() {

        nextButton.setVisibility(View.INVISIBLE);
        prevButton.setVisibility(View.INVISIBLE);


    }
    public void lastVideoLayout() {

        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.INVISIBLE);

    }

    public void firstVideoLayout() {

        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.INVISIBLE);


    }

    public void middleVideoLayout() {

        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);


    }

    /**
     * Shows the pause icon, meaning the video is playing. An exception, such as a
     * NullPointerException when called before the views exist, is printed and the call does
     * nothing.
     */
    public void setPauseButton(){

        try {

            pauseButton.setImageResource(R.drawable.play_bt_pause);

        } catch (Exception e){

            e.printStackTrace();
        }
    }

    public void setPlayButton(){

        try {
            pauseButton.setImageResource(R.drawable.play_bt_play);

        } catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.zu_media_controller, container, false);
        setupInterface();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The runnable reposts itself, so one direct call starts the periodic seek bar refresh.
        seekBarUpdater.run();
    }

    private Runnable seekBarUpdater =  new Runnable() {
        @Override
        public void run() {
            // These defaults apply when no videoView exists, which leaves an empty bar with a
            // range of 100.
            int position = 0;
            int max = 100;

            try {
                if (ZUVideoPlayerHelper.getInstance().videoView != null){
                    position = ZUVideoPlayerHelper.getInstance().videoView.getCurrentPosition();
                    max = ZUVideoPlayerHelper.getInstance().videoView.getDuration();
                }
            }  catch (IllegalStateException e) {
                e.printStackTrace();
            }

            seekBar.setMax(max);
            seekBar.setProgress(position);

            // Reschedules every 100 ms until onDestroy removes the callback.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onDestroy() {
        handler.removeCallbacks(seekBarUpdater);
        super.onDestroy();
    }

    public void setupInterface(){

        nextButton = mView.findViewById(R.id.next);
        prevButton = mView.findViewById(R.id.prev);
        pauseButton = mView.findViewById(R.id.pause);
        seekBar = mView.findViewById(R.id.mediacontroller_progress);

        nextButton.setOnClickListener(nextVideoClickListener());
        prevButton.setOnClickListener(prevVideoClickListener());
        pauseButton.setOnClickListener(pauseVideoClickListener());
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener());

        // Created here so the handler already exists when onResume first runs the updater.
        handler = new Handler();
    }

    public View.OnClickListener nextVideoClickListener(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the activity allows an ad, an interstitial is shown (true marks the forward
                // direction) instead of changing the video here. Otherwise the next video starts
                // and the icon switches to pause.
                if (((ZUActivity)getActivity()).canShowAd()) {
                    ((ZUVideoActivity) getActivity()).showInterstialBetweenVideos(true);
                } else {
                    ZUVideoPlayerHelper.getInstance().nextVideo((ZUVideoActivity) getActivity());
                    setPauseButton();
                }
            }
        };

    }

    public View.OnClickListener prevVideoClickListener(){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the next button, with false passed to the interstitial for the backward
                // direction.
                if (((ZUActivity)getActivity()).canShowAd()) {
                    ((ZUVideoActivity) getActivity()).showInterstialBetweenVideos(false);
                } else {
                    ZUVideoPlayerHelper.getInstance().prevVideo((ZUVideoActivity) getActivity());
                    setPauseButton();
                }

            }
        };


    }

    public View.OnClickListener pauseVideoClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Toggles on the player's current state, and the icon then shows the opposite
                    // action. A null videoView throws here, and the exception is caught and
                    // printed.
                    if ( ZUVideoPlayerHelper.getInstance().videoView.isPlaying()){
                        ZUVideoPlayerHelper.getInstance().pauseVideo();
                        setPlayButton();
                    } else {
                        ZUVideoPlayerHelper.getInstance().playVideo();
                        setPauseButton();
                    }
                } catch (Exception e){

                    e.printStackTrace();
                }

            }
        };

    }

    public SeekBar.OnSeekBarChangeListener seekBarChangeListener(){
        return new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether the video was playing when the drag began, so the release knows
            // whether to resume.
            boolean isPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Apenas verifica se foi uma mudança feita pelo usuario
                if (fromUser) {
                    try {

                        // The bar's max is the video duration, so progress is in milliseconds. In
                        // a 120000 ms video, dragging to the middle seeks to 60000.
                        ZUVideoPlayerHelper.getInstance().videoView.seekTo(progress);
                        seekBar.setProgress(progress);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                ZUVideoControllerFragment.this.isDragging = true;
                try {
                    if (ZUVideoPlayerHelper.getInstance().videoView != null){
                        isPlaying = ZUVideoPlayerHelper.getInstance().videoView.isPlaying();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Pauses for every drag, whatever the earlier state was.
                ZUVideoPlayerHelper.getInstance().pauseVideo();


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
               ZUVideoControllerFragment.this.isDragging = false;
                // Restarts only if the video was playing before the drag, so a paused video stays
                // paused.
                if (isPlaying) {
                    try {

                        ZUVideoPlayerHelper.getInstance().videoView.start();

                    }  catch (Exception e) {

                        e.printStackTrace();
                    }
                }

            }
        };
    }


}
