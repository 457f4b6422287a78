// Stand-in for ExoPlayer, a renderer that is not served here (see README.md).
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
    final class EventTime {
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    void onAudioSessionId(EventTime eventTime, int audioSessionId);
}
