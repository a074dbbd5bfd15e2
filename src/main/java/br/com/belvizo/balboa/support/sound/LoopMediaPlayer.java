/*
 * Loops one raw audio resource without a gap by keeping two MediaPlayer instances chained with
 * setNextMediaPlayer. The current player (mPlayer1) hands off to the queued one (mPlayer2) when it
 * finishes. The completion listener then releases the finished player, promotes the queued one and
 * prepares a fresh successor. The shared volume field lets each newly created successor start at
 * the current volume.
 */
package br.com.belvizo.balboa.support.sound;

import android.content.Context;
import android.media.MediaPlayer;

public class LoopMediaPlayer {

    private Context mContext = null;
    private int mResId = 0;
    private boolean hasInitialize;
    private MediaPlayer mPlayer1 = null;
    private MediaPlayer mPlayer2 = null;
    /**
     * Kept so successors created later get the same volume; only 1 or 0 is ever stored.
     */
    private float volume = 1;

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Releases the finished player, promotes the queued one to current, then queues a new
            // one behind it, so exactly two players exist at any time.
            mp.release();
            mPlayer1 = mPlayer2;
            createNextMediaPlayer();
        }
    };

    public LoopMediaPlayer(Context context, int resId) {
        mContext = context;
        mResId = resId;

        if(hasInitialize) {
            mPlayer1.reset();
        }

        mPlayer1 = MediaPlayer.create(mContext, mResId);

        createNextMediaPlayer();

        hasInitialize = true;
    }

    /**
     * Must run after mPlayer1 exists; it re-registers the completion listener because each
     * promoted player arrives without one.
     */
    private void createNextMediaPlayer() {
        mPlayer2 = MediaPlayer.create(mContext, mResId);
        mPlayer2.setVolume(volume, volume);
        mPlayer1.setNextMediaPlayer(mPlayer2);
        mPlayer1.setOnCompletionListener(onCompletionListener);
    }

    public void pausePlayer() {
        if(mPlayer1.isPlaying()) {
            mPlayer1.pause();
        }
    }

    public void playPlayer() {
        if(!mPlayer1.isPlaying()) {
            mPlayer1.start();
        }
    }

    /**
     * Applies to both players so the queued one does not switch volume at the handoff.
     */
    public void setVolume(boolean volumeOn) {
        volume = volumeOn ? 1 : 0;
        mPlayer1.setVolume(volume, volume);
        mPlayer2.setVolume(volume, volume);
    }
    
}
