/* Stand-in for the Google Cast SDK, which no registry here serves: no cast device is ever found, so there is never a cast session and the app's no-session paths run. */
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        // Never throws, unlike the SDK off the main thread.
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }

    /** The listener hears the only state there is: no device around. */
    public void addCastStateListener(CastStateListener listener) {
        listener.onCastStateChanged(getCastState());
    }

    /** Nothing is kept for a listener, so there is nothing to let go. */
    public void removeCastStateListener(CastStateListener listener) {
    }
}
