/* Stand-in for the Google Cast SDK, which no registry here serves: no cast device is ever found, so there is never a cast session and the app's no-session paths run. */
package com.google.android.gms.cast;

/** One item of a cast queue; with no session it is never sent, so the builder keeps none of it. */
public class MediaQueueItem {
    public static class Builder {
        public Builder(MediaInfo media) {
        }

        public Builder setAutoplay(boolean autoplay) {
            return this;
        }

        public Builder setPreloadTime(double preloadTime) {
            return this;
        }

        public Builder setStartTime(double startTime) {
            return this;
        }

        public MediaQueueItem build() {
            return new MediaQueueItem();
        }
    }
}
