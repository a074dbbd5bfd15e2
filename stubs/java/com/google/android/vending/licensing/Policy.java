/* Stand-in for the Google Play licensing library (LVL) and its licence server, which no registry here serves: every check is refused. */
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
}
