/* Stand-in for Google Play services (common), which no registry here serves: this device has no Play services, so no cast device is ever found. */
package com.google.android.gms.common.images;

import android.net.Uri;

/** A cast item's picture; with no session it is never sent, so it keeps nothing. */
public class WebImage {
    public WebImage(Uri url) {
    }
}
