/*
 * Runs the player screen. onCreate adds the controller, details and locked fragments to their
 * containers with the locked one hidden, and onResume hands the activity to ZUVideoPlayerHelper,
 * which loads the current playlist item into the VideoView and picks the controller layout.
 * Locking and unlocking swap which fragments are visible and set the static isLocked flag. At the
 * end of an episode the helper calls showInterstialBetweenVideos, which shows a ready interstitial
 * when canShowAd allows it and then steps the playlist through resumeVideoPlayer. The chromecast
 * manager follows the activity's resume, pause and destroy callbacks.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.addons.videoplayer.ZUVideoPlayerHelper;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager;
import br.com.belvizo.balboa.addons.videoplayer.fragments.ZUVideoControllerFragment;
import br.com.belvizo.balboa.addons.videoplayer.fragments.ZUVideoDetailsFragment;
import br.com.belvizo.balboa.addons.videoplayer.fragments.ZUVideoLockedFragment;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Player screen: plays the playlist of ZUPlaylistManager with the controller, the details bar and,
 * while locked, only the unlock control. The flags are static so they hold for the whole session.
 */
public class ZUVideoActivity extends ZUActivity {
    /**
     * ZUVideoPlayerHelper reads these when it moves through the playlist and when it picks which
     * next and previous buttons to show. With isLooping on, moving past the last episode wraps to
     * the first.
     */
    public static boolean isShuffling = false;
    public static boolean isLooping = true;
    public static boolean isLocked = false;

    public ZUVideoControllerFragment controllerFragment;
    public ZUVideoDetailsFragment detailsFragment;
    protected ZUVideoLockedFragment lockedFragment;
    protected ZUChromecastManager chromecastManager;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.zu_activity_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controllerFragment = new ZUVideoControllerFragment();
        detailsFragment = new ZUVideoDetailsFragment();
        lockedFragment = new ZUVideoLockedFragment();
        // commitNow runs the transaction at once, so all three fragments are attached by the time
        // this method returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.video_controller_container, controllerFragment)
                .add(R.id.video_details_container, detailsFragment)
                .add(R.id.video_locked_container, lockedFragment)
                .hide(lockedFragment)
                .commitNow();
        // The static flag may still be true from an earlier player screen, so each new screen
        // resets it to match the fragments just shown.
        isLocked = false;
        chromecastManager = new ZUChromecastManager(this);
        loadInterstitial();
    }

    /** Plays the playlist's current episode, which a screen opened over this one may have changed. */
    @Override
    public void onResume() {
        super.onResume();
        chromecastManager.onResume(this);
        // loadVideo sets the item's URI on the view again and starts it, after reading the view
        // back from this activity.
        ZUVideoPlayerHelper.getInstance().loadVideo(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        chromecastManager.onPause(this);
        ZUVideoPlayerHelper.getInstance().pauseVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        chromecastManager.onDestroy();
    }

    public void switchToLocked() {
        isLocked = true;
        getSupportFragmentManager().beginTransaction().hide(controllerFragment).hide(detailsFragment).show(lockedFragment).commitNow();
    }

    public void switchToUnlocked() {
        isLocked = false;
        getSupportFragmentManager().beginTransaction().show(controllerFragment).show(detailsFragment).hide(lockedFragment).commitNow();
    }

    /** Shows a ready interstitial, then moves on (forward when completed is true, else back). */
    public void showInterstialBetweenVideos(final boolean completed) {
        if (!canShowAd()) {
            resumeVideoPlayer(completed);
            return;
        }
        // The episode is paused so it doesn't play under the ad. Both callbacks below carry on
        // through resumeVideoPlayer.
        ZUVideoPlayerHelper.getInstance().pauseVideo();
        interstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // A shown ad can't be shown again, so the field is cleared before reloadAd
                // requests another.
                interstitialAdMob = null;
                resumeVideoPlayer(completed);
                reloadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                interstitialAdMob = null;
                resumeVideoPlayer(completed);
            }
        });
        showInterstitial();
    }

    /**
     * When completed is true the playlist steps forward under the shuffle and loop flags; when
     * false it steps back. If the playlist can't move, the helper loads nothing and the current
     * episode stays. setPauseButton is called either way.
     */
    public void resumeVideoPlayer(boolean completed) {
        if (completed) {
            ZUVideoPlayerHelper.getInstance().nextVideo(this);
        } else {
            ZUVideoPlayerHelper.getInstance().prevVideo(this);
        }
        controllerFragment.setPauseButton();
    }

    public String getVideoName(ZUProduct product) {
        return product.getName();
    }

    public String getCollectionName(ZUProduct product) {
        return product.getCollection().getName();
    }

    public int getImageResouce(ZUProduct product) {
        return 0;
    }
}
