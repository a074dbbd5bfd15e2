/*
 * Overlay shown while the player is locked, with a press-and-hold unlock. Pressing the unlock
 * button starts a 2200 ms countdown that fills a progress bar. If the countdown finishes with the
 * bar full, ZUVideoActivity.isLocked is cleared, and releasing the button then calls
 * switchToUnlocked. Releasing or cancelling earlier stops the countdown and restores the locked
 * look. The static isUnlocking flag is true while a hold is in progress.
 */
package br.com.belvizo.balboa.addons.videoplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUVideoActivity;

public class ZUVideoLockedFragment extends Fragment {

    private View mView;
    private ImageButton unlockButton;
    private ProgressBar mProgress;
    /**
     * Static; set on press and cleared on any release that ends a hold.
     */
    public static boolean isUnlocking = false;
    private LinearLayout bar;
    private Context context;
    /**
     * Hold time in milliseconds; it also sets the divisor of the progress formula.
     */
    private final static int sDefaultTimeoutLock = 2200;

    public ZUVideoLockedFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {//Carregar a View q o.xml ta na pasta layout

        mView = inflater.inflate(R.layout.zu_locked_media_controller, container, false);
        context = inflater.getContext();
        setupInterface();
        return mView;
    }






    private void setupInterface(){

        mProgress = mView.findViewById(R.id.video_locked_bar);
        unlockButton = mView.findViewById(R.id.unlock_button);
        unlockButton.setOnTouchListener(unlockTouchListener());
        bar = mView.findViewById(R.id.locked_bar_container);

    }

    public View.OnTouchListener unlockTouchListener(){

        return new View.OnTouchListener(){
            // One timer per listener, replaced on each press, so only one hold is tracked at a
            // time.
            CountDownTimer countDownTimer;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing the button, or the system cancelling the touch, while the lock is still
                // set cancels the countdown and puts the lock view back.
                if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && ZUVideoActivity.isLocked){

                    isUnlocking = false;
                    countDownTimer.cancel();
                    countDownTimer = null;
                    mProgress.setProgress(0);
                    unlockButton.setImageResource(R.drawable.play_bt_lock_normal);
                    bar.setVisibility(View.INVISIBLE);
                    ZUVideoActivity.isLocked = true;

                }
                // Only a release after the timer has cleared the lock gets here. A cancel in that
                // state does not unlock.
                if(event.getAction() == MotionEvent.ACTION_UP && !ZUVideoActivity.isLocked){

                    isUnlocking = false;
                    ((ZUVideoActivity)context).switchToUnlocked();
                    countDownTimer.cancel();
                    mProgress.setProgress(0);

                }

                if(event.getAction() == MotionEvent.ACTION_DOWN){

                    isUnlocking = true;
                    bar.setVisibility(View.VISIBLE);
                    // Reasserts the lock on every press, so an early release goes through the
                    // reset branch above.
                    ZUVideoActivity.isLocked = true;
                    unlockButton.setImageResource(R.drawable.progress_circle);

                            // Counts down 2200 ms with a tick every 100 ms.
                            countDownTimer = new CountDownTimer(sDefaultTimeoutLock, 100) {
                                int progress;
                                @Override
                                public void onTick(long millisUntilFinished) {

                                    // In the last 200 ms the bar jumps to its max, so the full-bar
                                    // check in onFinish can pass.
                                    if(millisUntilFinished > 200){

                                        // Elapsed milliseconds divided by 22, so 2200 ms maps to
                                        // 100. With 1100 ms left, progress is (2200 − 1100) / 22 =
                                        // 50.
                                        progress = (int) ((sDefaultTimeoutLock-millisUntilFinished)/22);
                                        mProgress.setProgress(progress);

                                    } else {

                                        mProgress.setProgress(mProgress.getMax());

                                    }

                                }

                                @Override
                                public void onFinish() {
                                    // Unlocks only if the bar actually reached its max.
                                    if(mProgress.getProgress() == mProgress.getMax()){

                                        ZUVideoActivity.isLocked = false;

                                    }
                                }
                            }.start();

                }

                // Returns false so the button's own touch handling still runs after this listener.
                return false;
            }

        };

    }

}
