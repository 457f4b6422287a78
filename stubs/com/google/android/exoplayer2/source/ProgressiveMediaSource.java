// Stand-in for ExoPlayer, a renderer that is not served here (see README.md).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Holds just the URI and the factory's user agent in public fields, which ExoPlayer's own media
 * source does not expose.
 */
public class ProgressiveMediaSource {
    public final Uri uri;
    public final String userAgent;

    private ProgressiveMediaSource(Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }

    public static class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri, dataSourceFactory.userAgent);
        }
    }
}
