/* Stand-in for Google Play services (common), which no registry here serves: this device has no Play services, so no cast device is ever found. */
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
