/* Stand-in for the Google Play licensing library (LVL) and its licence server, which no registry here serves: every check is refused. */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    /** No licence response ever arrives, so no expansion file is known. */
    public String getExpansionURL(int index) {
        return null;
    }

    public long getExpansionSize(int index) {
        return -1;
    }
}
