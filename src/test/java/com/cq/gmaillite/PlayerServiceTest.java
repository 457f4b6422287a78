/*
 * Exercises PlayerService directly under Robolectric, with a client that records each status
 * string the service reports. The tests cover playback of a local stream with its foreground
 * notification and pause, a toast for a stream that answers 404, and the close broadcast reaching
 * the receiver declared in the manifest.
 */
package com.cq.gmaillite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    /**
     * waitFor polls this list while the service adds messages, hence a concurrent list.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private IcyServer server;
    private PlayerService service;

    @Before
    public void setUp() throws Exception {
        server = new IcyServer();
        service = Robolectric.buildService(PlayerService.class).create().get();
        service.registerClient(messages::add);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void playsReportsToItsClientAndShowsTheCloseNotification() throws Exception {
        service.playStream(server.url("/plain/a"));
        Host.waitFor(() -> messages.contains("STARTED") && messages.contains("SESSION_ID"));
        // The session id is checked only after SESSION_ID has been reported.
        assertTrue(service.getAudioSessionId() > 0);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Close", notification.actions[0].title);
        // The Close action carries a broadcast of NOTIFY_PLAY, not an intent to the service.
        Intent close = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(PlayerService.NOTIFY_PLAY, close.getAction());
        assertTrue(shadowOf(notification.actions[0].actionIntent).isBroadcast());

        service.pausePlayer();
        // Pausing reports PAUSED synchronously, as the last message.
        assertEquals("PAUSED", messages.get(messages.size() - 1));
    }

    @Test
    public void unreachableStreamShowsAToast() throws Exception {
        // IcyServer answers any path outside /icy and /plain with 404.
        service.playStream(server.url("/missing"));
        Host.waitFor(() -> "Media Stream is not reachable, please try other channel".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(messages.contains("STARTED"));
    }

    @Test
    public void closeBroadcastReachesTheManifestReceiver() {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The manifest receiver prints to standard output, so the output is captured here and
        // restored in finally even if delivery throws.
        System.setOut(new PrintStream(printed, true));
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PlayerService.NOTIFY_PLAY));
            // Broadcasts are delivered on the main looper, so it is idled before the check.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("PlayerService.NOTIFY_PLAY"));
    }
}
