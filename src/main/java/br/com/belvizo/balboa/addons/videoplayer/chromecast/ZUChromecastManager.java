/*
 * Connects the video screen to Google Cast and hands the local playlist to the receiver. The
 * constructor sets up the cast button and a listener that shows or hides it as devices come and
 * go. onResume and onPause register and unregister the session listener, and a session start or
 * resume calls loadMediaChromecast, which sends every playlist item as a queue served over HTTP
 * from the app's address and port. The static isCasting flag is shared by all instances and
 * rewritten on each session event. Once the receiver reports metadata, control moves to
 * ExpandedControlsActivity and the calling activity finishes.
 */
package br.com.belvizo.balboa.addons.videoplayer.chromecast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.addons.videoplayer.ZUVideoPlayerHelper;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

public class ZUChromecastManager {
    protected CastContext mCastContext;
    protected CastSession mCastSession;
    protected SessionManager mSessionManager;
    protected final SessionManagerListener mSessionManagerListener =
            new SessionManagerListenerImpl();
    protected MediaRouteButton mMediaRouteButton;
    protected CastStateListener mCastStateListener;
    protected ZUVideoActivity activity;
    /**
     * Static, so every manager and caller sees one value; start and resume set it true before the
     * queue loads, and loadMediaChromecast resets it to false when no session exists.
     */
    public static boolean isCasting =false;
    /**
     * All setup sits in one try, so a missing button or a cast framework failure skips the
     * remaining steps and leaves mCastContext or mSessionManager null; the activity is stored
     * after the try so it is set even then.
     */
    public ZUChromecastManager(ZUVideoActivity activity){
        try {
            mMediaRouteButton = activity.findViewById(R.id.media_route_button);
            mMediaRouteButton.setRemoteIndicatorDrawable(activity.getResources().getDrawable(R.drawable.chromecast_bt));
            CastButtonFactory.setUpMediaRouteButton(activity, mMediaRouteButton);
            mCastContext = CastContext.getSharedInstance(activity);
            // Starts visible; the state listener hides it later if no receiver is found.
            mMediaRouteButton.setVisibility(View.VISIBLE);
            // Hides the cast button while no receiver is reachable and shows it for every other
            // cast state, until onDestroy removes the listener.
            mCastStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int state) {
                    if (state == CastState.NO_DEVICES_AVAILABLE)
                        mMediaRouteButton.setVisibility(View.GONE);
                    else
                        mMediaRouteButton.setVisibility(View.VISIBLE);
                }
            };
            mCastContext.addCastStateListener(mCastStateListener);
            // Uses the same shared context as mCastContext; onResume and onPause depend on this
            // field being set.
            mSessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        }catch (Exception e) {
            e.printStackTrace();
        }
        this.activity = activity;
    }
    /**
     * Builds one queue item per playlist entry, in playlist order, and starts playback at the
     * playlist's current index. For example, three items with index 1 give a three-item queue that
     * begins with the second item at position 0.
     */
    public static void loadMediaChromecast(final Activity activity) {
        CastSession session = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
        if(session == null){
            isCasting = false;
            return;
        }
        ArrayList<ZUProduct> playlist = ZUPlaylistManager.getInstance().getItems();
        // An empty playlist yields an empty array, which is still passed to queueLoad.
        MediaQueueItem[] queueItems = new MediaQueueItem[playlist.size()];
        Uri videoUrl;
        Uri imageUrl;
        for (int i =0; i < playlist.size(); i++) {
            ZUProduct videoCurrent = playlist.get(i);
            videoUrl = Uri.parse("http://" + ZUApplication.getIpAddress() + ":" + ZUApplication.getIpPort() + "/video/" + videoCurrent.getBundle()); //para video no servidor
            imageUrl = Uri.parse("http://" + ZUApplication.getIpAddress() + ":" + ZUApplication.getIpPort() + "/icon/" + videoCurrent.getBundle());
            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, videoCurrent.getName());
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, videoCurrent.getCollection().getName());
            // A custom "id" key carries the product ID next to the standard title and subtitle.
            movieMetadata.putString("id", videoCurrent.getProductID());
            movieMetadata.addImage(new WebImage(imageUrl));
            MediaInfo mediaInfo = new MediaInfo.Builder(videoUrl.toString())
                    .setContentType("video/m4v")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(movieMetadata)
                    .build();
            // Each item plays automatically when reached, starts at 0 and is preloaded 30 seconds
            // before the previous item ends.
            MediaQueueItem mediaItem =  new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(true)
                    .setPreloadTime(30)
                    .setStartTime(0)
                    .build();
            queueItems[i] = mediaItem;
        }

        final RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
        if(remoteMediaClient != null){
            // Only onMetadataUpdated acts. On the first update it opens the expanded controls,
            // removes itself so later updates don't open them again, and finishes the local
            // activity.
            remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                @Override
                public void onPreloadStatusUpdated() {

                }

                @Override
                public void onMetadataUpdated() {
                    Intent intent = new Intent(activity,ExpandedControlsActivity.class);
                    activity.startActivity(intent);
                    remoteMediaClient.removeListener(this);
                        activity.finish();
                }

                @Override
                public void onQueueStatusUpdated() {

                }

                @Override
                public void onStatusUpdated() {

                }

                @Override
                public void onAdBreakStatusUpdated() {

                }

                @Override
                public void onSendingRemoteMediaRequest() {

                }
            });
            // Passes 0 as the repeat mode and no custom data, and starts at the playlist's current
            // index.
            PendingResult<RemoteMediaClient.MediaChannelResult> pendingResult = remoteMediaClient.queueLoad(queueItems, ZUPlaylistManager.getInstance().getIndex(), 0, null);

            pendingResult.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaClient.MediaChannelResult result) {
                    // Runs for any result, success or failure, and puts playback back at the start
                    // of the loaded item.
                    remoteMediaClient.seek(0);
                }
            });

        }

    }
    /**
     * Also replaces the stored activity, so session callbacks launch screens from the activity now
     * in front. The catch covers a mSessionManager left null by a failed constructor.
     */
    public void onResume(ZUVideoActivity activity) {
        try {
        this.activity = activity;
        mCastSession = mSessionManager.getCurrentCastSession();
        mSessionManager.addSessionManagerListener(mSessionManagerListener);
        }catch (NullPointerException ignored){
        }
    }

    /**
     * Unregisters the listener so session events no longer reach a paused screen, and clears the
     * cached session.
     */
    public void onPause(ZUVideoActivity activity) {
        try {
            this.activity = activity;
            mSessionManager.removeSessionManagerListener(mSessionManagerListener);
            mCastSession = null;
        }catch (Exception ignored){
        }
    }

    /**
     * Removes the cast state listener, which holds the screen's button, from the shared context.
     */
    public void onDestroy() {
        try {
            mCastContext.removeCastStateListener(mCastStateListener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps each session event to isCasting. Start and resume also load the queue into the activity
     * last given to the constructor, onResume or onPause.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {

        @Override
        public void onSessionEnded(Session session, int error) {
            isCasting = false;
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            isCasting = true;
            loadMediaChromecast(activity);
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            isCasting =false;
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            isCasting = true;
            loadMediaChromecast(activity);
        }

        @Override
        public void onSessionStarting(Session session) {
            try {
                // Pauses local playback as soon as a connection begins, so the video does not keep
                // playing on the device while casting.
                ZUVideoPlayerHelper.getInstance().pauseVideo();
                isCasting = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            isCasting = false;
        }

        /**
         * Sends the user back to the app's MainActivity, which is looked up by package name plus
         * ".MainActivity". CLEAR_TOP drops the screens above it. If that class is not found,
         * nothing is launched.
         */
        @Override
        public void onSessionEnding(Session session) {
               isCasting =false;
                try {
                    Intent intent = new Intent(activity, Class.forName(ZUApplication.getContext().getPackageName()+".MainActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (ClassNotFoundException e) {
                }
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            // While resuming, the flag follows whether the session is already connected.
            isCasting = session.isConnected();
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            isCasting = false;
        }
    }
}
