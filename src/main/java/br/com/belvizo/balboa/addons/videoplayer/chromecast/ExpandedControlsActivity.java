package br.com.belvizo.balboa.addons.videoplayer.chromecast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * Expanded controls of the episode playing on a cast device.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
