/* Stand-in for Google Play services (common), which no registry here serves: this device has no Play services, so no cast device is ever found. */
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
