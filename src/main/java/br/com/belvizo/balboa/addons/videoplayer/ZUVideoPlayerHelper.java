package br.com.belvizo.balboa.addons.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.io.File;

/**
 * Plays the current item of ZUPlaylistManager in the player screen's VideoView: an embedded
 * episode from the raw resource "<bundle>_video", a downloaded one from the app's files.
 */
public class ZUVideoPlayerHelper {
    private static ZUVideoPlayerHelper instance;

    /**
     * Reassigned on every loadVideo, so it holds the view of the last player screen loaded.
     */
    public VideoView videoView;

    public static ZUVideoPlayerHelper getInstance() {
        if (instance == null) {
            instance = new ZUVideoPlayerHelper();
        }
        return instance;
    }

    public static Uri videoUri(Context context, ZUProduct product) {
        if (product.isEmbedded()) {
            // A bundle named x plays the raw resource x_video. getIdentifier returns 0 when there
            // is none.
            int resId = context.getResources().getIdentifier(product.getBundle() + "_video", "raw", context.getPackageName());
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        }
        return Uri.fromFile(new File(product.getVideoPath()));
    }

    public void loadVideo(final ZUVideoActivity activity) {
        videoView = activity.findViewById(R.id.video_view);
        ZUProduct product = ZUPlaylistManager.getInstance().getCurrentItem();
        // With an empty playlist nothing is loaded and the layout is left as it was.
        if (product == null) {
            return;
        }
        videoView.setVideoURI(videoUri(activity, product));
        // At the end of an episode the player moves on, with an interstitial first when one is ready.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                activity.showInterstialBetweenVideos(true);
            }
        });
        videoView.start();
        setLayoutChanges(activity);
    }

    public void playVideo() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void nextVideo(ZUVideoActivity activity) {
        // False at the end of a playlist that doesn't loop. The finished episode is then not
        // reloaded.
        if (ZUPlaylistManager.getInstance().moveToNext(ZUVideoActivity.isShuffling, ZUVideoActivity.isLooping)) {
            loadVideo(activity);
        }
    }

    public void prevVideo(ZUVideoActivity activity) {
        if (ZUPlaylistManager.getInstance().moveToPrevious(ZUVideoActivity.isLooping)) {
            loadVideo(activity);
        }
    }

    /**
     * Shows the next and previous buttons that can act at the current index, given the loop and
     * shuffle flags, and the current episode's details.
     */
    public void setLayoutChanges(ZUVideoActivity activity) {
        ZUPlaylistManager playlist = ZUPlaylistManager.getInstance();
        int size = playlist.getItems().size();
        int index = playlist.getIndex();
        // With one episode or none, the single-video layout is used for both fragments.
        if (size <= 1) {
            activity.controllerFragment.singleVideoLayout();
            activity.detailsFragment.singleVideoLayout();
        } else if (ZUVideoActivity.isLooping || ZUVideoActivity.isShuffling || (index > 0 && index < size - 1)) {
            activity.controllerFragment.middleVideoLayout();
        } else if (index == 0) {
            activity.controllerFragment.firstVideoLayout();
        } else {
            activity.controllerFragment.lastVideoLayout();
        }
        if (playlist.getCurrentItem() != null) {
            activity.detailsFragment.updateProductDetails(activity, playlist.getCurrentItem());
        }
    }
}
