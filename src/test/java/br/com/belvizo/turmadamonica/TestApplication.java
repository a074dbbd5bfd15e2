package br.com.belvizo.turmadamonica;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's host for the app (picked by its Test- name): every media file the app opens is a
 * one-second clip to Robolectric's media player, so sounds and videos load as on a device. As on
 * Android, unbinding a service doesn't disconnect the other screens' billing connection.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        // Every source reports a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        // Both settings come before super.onCreate, so media and services opened while the app
        // starts already see them.
        super.onCreate();
    }
}
