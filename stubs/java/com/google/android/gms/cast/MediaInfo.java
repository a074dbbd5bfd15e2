/* Stand-in for the Google Cast SDK, which no registry here serves: no cast device is ever found, so there is never a cast session and the app's no-session paths run. */
package com.google.android.gms.cast;

/** What to cast; with no session it is never sent, so the builder keeps none of it. */
public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    public static class Builder {
        public Builder(String contentId) {
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo();
        }
    }
}
