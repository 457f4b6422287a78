/*
 * Drives the main screen against a local IcyServer. Each test writes a Firebase tree of two
 * languages to a temp file, starts the host services and opens DynamicStationsActivity. The tests
 * then check the language rows, playback from a tapped station, and the header play button.
 */
package com.cq.gmaillite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DynamicStationsActivityTest {
    private IcyServer server;
    private DynamicStationsActivity activity;

    @Before
    public void startApp() throws Exception {
        server = new IcyServer();
        // Host.database points the firebase.database property at this tree, so it must be written
        // before the activity is built. The Tamil station uses /plain, so it carries no track
        // metadata.
        Host.database("{\"stations\": {\"radio\": {"
                + "\"Tamil\": {\"0\": {\"name\": \"Kollywood FM\", \"url\": \"" + server.url("/plain/k") + "\"}},"
                + "\"English\": {\"0\": {\"name\": \"Rock\", \"url\": \"" + server.url("/icy/rock") + "\"},"
                + "              \"1\": {\"name\": \"Jazz\", \"url\": \"" + server.url("/icy/jazz") + "\"}}}}}");
        Host.start();
        activity = Robolectric.buildActivity(DynamicStationsActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void showsOneRowPerLanguageWithItsStations() throws Exception {
        Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("English", Arrays.asList("Rock", "Jazz"));
        expected.put("Tamil", Arrays.asList("Kollywood FM"));
        // Map equality ignores row order, but each row's station list must match in order.
        Host.waitFor(() -> Host.mainScreen(activity).equals(expected));
    }

    @Test
    public void tappedStationPlaysInTheHeaderAndPlayButtonPausesIt() throws Exception {
        Host.waitFor(() -> Host.mainScreen(activity).size() == 2);
        // Relies on the first laid-out row being English; its second station is Jazz, which the
        // /icy/jazz request below confirms.
        RecyclerView english = ((RecyclerView) activity.findViewById(R.id.rv_parent)).getChildAt(0).findViewById(R.id.rv_child);
        english.getChildAt(1).findViewById(R.id.linearLayoutTv).performClick();
        ImageButton play = activity.findViewById(R.id.btnPlay);
        Host.waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_filled);
        assertTrue(server.requests.contains("/icy/jazz"));
        assertEquals(View.GONE, activity.findViewById(R.id.pbHeaderProgress).getVisibility());

        play.performClick();
        // Pausing switches the icon within the click, but the icon after resuming is only awaited.
        assertEquals(R.drawable.ic_play_filled, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        Host.waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_filled);
    }

    @Test
    public void playButtonBeforeAnyStationPlaysNothing() throws Exception {
        ImageButton play = activity.findViewById(R.id.btnPlay);
        // Clicked before any station is chosen and even before the rows load, so the server must
        // see no request at all.
        play.performClick();
        Host.waitFor(() -> Host.mainScreen(activity).size() == 2);
        assertEquals(R.drawable.ic_play_filled, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertTrue(server.requests.isEmpty());
    }
}
