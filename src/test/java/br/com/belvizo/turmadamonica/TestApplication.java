package br.com.belvizo.turmadamonica;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's host for the app (picked by its Test- name): every media file the app opens is a
 * one-second clip to Robolectric's media player, so sounds and videos load as on a device.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        super.onCreate();
    }
}
