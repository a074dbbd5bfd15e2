/* Stand-in for the Google Cast SDK, which no registry here serves: no cast device is ever found, so there is never a cast session and the app's no-session paths run. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    /** Nothing to route to: the button keeps its default, empty selector. */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
