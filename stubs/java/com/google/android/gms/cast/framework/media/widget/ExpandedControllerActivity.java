/* Stand-in for the Google Cast SDK, which no registry here serves: no cast device is ever found, so there is never a cast session and the app's no-session paths run. */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;

public class ExpandedControllerActivity extends AppCompatActivity {
    /** The expanded controls follow the current cast session; with none there is nothing to control. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() == null) {
            finish();
        }
    }
}
