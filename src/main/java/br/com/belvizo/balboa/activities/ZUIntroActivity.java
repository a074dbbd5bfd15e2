/*
 * Plays a bundled intro video in the intro layout and, when it finishes, opens the app's
 * MainActivity and closes itself; the subclass supplies the video's raw resource id.
 */
package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import br.com.belvizo.balboa.R;

public abstract class ZUIntroActivity extends ZUActivity {
    /**
     * Static, so it stays true for the rest of the process once any intro has finished playing.
     */
    public static boolean hasPlayedIntro = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.zu_activity_intro;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen before it finishes starts the video
        // again.
        openIntro();
    }

    protected void openIntro() {
        VideoView videoView = findViewById(R.id.intro_video);

        // A layout without the intro_video view leaves the screen open with no video.
        if (videoView == null) return;

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                hasPlayedIntro = true;
                try {
                    // The target class is the application package plus ".MainActivity"; if it is
                    // not found, the error is printed and the activity still finishes.
                    startActivity(new Intent(ZUIntroActivity.this, Class.forName(getPackageName() + ".MainActivity")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        String path = "android.resource://" + getPackageName() + "/" + introVideoResource();
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
    }

    protected abstract int introVideoResource();

    @Deprecated
    public Uri getVideoUri() {
        // Always returns null.
        return null;
    }
}
