/* Stand-in for the Google Play licensing library (LVL) and its licence server, which no registry here serves: every check is refused. */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /** The stand-in licence server always refuses. */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        // Calls back synchronously, unlike LVL.
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
