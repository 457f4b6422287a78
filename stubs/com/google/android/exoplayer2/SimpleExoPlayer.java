// Stand-in for ExoPlayer, a renderer that is not served here (see README.md). It really opens
// the stream with the data source's user agent and reads it on a thread of its own, but decodes
// nothing. An HTTP error reaches onPlayerError; otherwise it reports BUFFERING, then READY and an
// audio session id. A change of playWhenReady is reported at once with the current state, as a
// Player does. Other events arrive on the thread that built the player.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    private final Context context;
    private final Handler handler = new Handler();
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = Player.STATE_IDLE;
    private Loader loader;

    private SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void prepare(ProgressiveMediaSource mediaSource) {
        stop();
        playbackState = Player.STATE_BUFFERING;
        loader = new Loader(mediaSource);
        new Thread(loader, "SimpleExoPlayer loader").start();
    }

    /** Pausing stops reading the stream; playback resumes with the next prepare. */
    public void setPlayWhenReady(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (!playWhenReady) {
            stop();
        }
        if (changed) {
            reportState(playbackState);
        }
    }

    private void reportState(int playbackState) {
        this.playbackState = playbackState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public void stop() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    public void release() {
        stop();
    }

    private class Loader implements Runnable {
        private final ProgressiveMediaSource mediaSource;
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        Loader(ProgressiveMediaSource mediaSource) {
            this.mediaSource = mediaSource;
        }

        void cancel() {
            cancelled = true;
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                connection = (HttpURLConnection) new URL(mediaSource.uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", mediaSource.userAgent);
                post(() -> reportState(Player.STATE_BUFFERING));
                int responseCode = connection.getResponseCode();
                if (responseCode >= 400) {
                    throw new IOException("Response code: " + responseCode);
                }
                InputStream stream = connection.getInputStream();
                byte[] buffer = new byte[8192];
                if (stream.read(buffer) < 0) {
                    post(() -> reportState(Player.STATE_ENDED));
                    return;
                }
                post(() -> {
                    reportState(Player.STATE_READY);
                    int sessionId = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
                    for (AnalyticsListener listener : analyticsListeners) {
                        listener.onAudioSessionId(new AnalyticsListener.EventTime(SystemClock.elapsedRealtime()), sessionId);
                    }
                });
                while (!cancelled && stream.read(buffer) >= 0) {
                    // The audio is read and dropped: this stand-in decodes nothing.
                }
            } catch (IOException | RuntimeException e) {
                // A RuntimeException comes from a disconnect by cancel() during the request.
                ExoPlaybackException error = new ExoPlaybackException(e.getMessage(), e);
                post(() -> {
                    for (Player.EventListener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                });
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void post(Runnable event) {
            handler.post(() -> {
                if (!cancelled) {
                    event.run();
                }
            });
        }
    }
}
