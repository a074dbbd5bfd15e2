/* Stand-in for the Google Cast SDK, which no registry here serves: no cast device is ever found, so there is never a cast session and the app's no-session paths run. */
package com.google.android.gms.cast;

public class MediaQueueItem {
    private final MediaInfo media;
    private boolean autoplay;
    private double preloadTime;
    private double startTime;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public static class Builder {
        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double preloadTime) {
            item.preloadTime = preloadTime;
            return this;
        }

        public Builder setStartTime(double startTime) {
            item.startTime = startTime;
            return this;
        }

        public MediaQueueItem build() {
            return item;
        }
    }
}
