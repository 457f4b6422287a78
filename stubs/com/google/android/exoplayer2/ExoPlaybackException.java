// Stand-in for ExoPlayer, a renderer that is not served here (see README.md).
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
