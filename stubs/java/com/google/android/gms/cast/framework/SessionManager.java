/* Stand-in for the Google Cast SDK, which no registry here serves: no cast device is ever found, so there is never a cast session and the app's no-session paths run. */
package com.google.android.gms.cast.framework;

public class SessionManager {
    /** No device is ever found, so no session is ever current. */
    public CastSession getCurrentCastSession() {
        return null;
    }

    /** With no session ever started or ended, a listener is never called. */
    public void addSessionManagerListener(SessionManagerListener listener) {
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
    }
}
