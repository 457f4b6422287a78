/*
 * Tests RadioActivity, the player screen for one station of a list passed in its intent. Each test
 * serves two English stations from IcyServer, Rock with ICY metadata and Jazz without, and starts
 * the host services. The tests cover playback with the track line and the drawn wave, the
 * RECORD_AUDIO request, and moving between stations. They also cover unbinding on close and
 * toggling a favourite that is saved through Utils.
 */
package com.cq.gmaillite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cq.gmaillite.models.RadioStationList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Native graphics make View.draw paint real pixels, which the wave check reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IcyServer server;
    private ArrayList<RadioStationList> stations;

    @Before
    public void setUp() throws Exception {
        server = new IcyServer();
        Host.start();
        // Rock's /icy path sends the track 'Artist - Title', while Jazz's /plain path sends none.
        // Neither station starts as a favourite.
        stations = new Gson().fromJson("[{name: 'Rock', language: 'English', url: '" + server.url("/icy/rock") + "'},"
                + "{name: 'Jazz', language: 'English', url: '" + server.url("/plain/jazz") + "'}]",
                new TypeToken<ArrayList<RadioStationList>>() {}.getType());
    }

    @After
    public void stopServer() {
        server.close();
    }

    private Intent intent(int index) {
        // RADIOLIST carries the whole list, which RadioStationList being Serializable allows, and
        // RADIOSTATION carries the index to open.
        return new Intent(app, RadioActivity.class).putExtra("RADIOLIST", stations).putExtra("RADIOSTATION", index);
    }

    private RadioActivity open(int index) {
        return Robolectric.buildActivity(RadioActivity.class, intent(index)).setup().get();
    }

    private static String text(RadioActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(RadioActivity activity, int id) {
        // Returns the drawable resource last set on the button, for comparison against icon ids.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheStationWithItsTrackAndWave() throws Exception {
        // The permission is granted before opening, so the screen plays without asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RadioActivity activity = open(0);
        // The track line shows the title and then the artist of the stream's 'Artist - Title'.
        Host.waitFor(() -> text(activity, R.id.txtStationName).equals("Title Artist")
                && icon(activity, R.id.btnPlay) == R.drawable.ic_pause_filled);
        assertEquals("Rock", text(activity, R.id.txtRadioName));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        View wave = activity.findViewById(R.id.blast);
        // The Visualizer is private in WaveVisualizer, so it is read by reflection.
        Visualizer visualizer = ReflectionHelpers.getField(wave, "visualizer");
        assertTrue(visualizer.getEnabled());
        ShadowVisualizer shadow = shadowOf(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // Every sample of 0xFF maps to y = 0, so the whole wave is one line along the top
                // edge.
                Arrays.fill(waveform, (byte) 0xFF);
                return Visualizer.SUCCESS;
            }
        });
        // Runs the capture listener, which stores the waveform and invalidates the view.
        shadow.triggerDataCapture();
        Bitmap bitmap = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        // A painted pixel mid-width on the top row, and a transparent one at the centre, prove
        // that the 0xFF samples were placed at the top.
        assertTrue(bitmap.getPixel(wave.getWidth() / 2, 0) != 0);
        assertEquals(0, bitmap.getPixel(wave.getWidth() / 2, wave.getHeight() / 2));

        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(R.drawable.ic_play_filled, icon(activity, R.id.btnPlay));
    }

    @Test
    public void playsOnceRecordAudioIsGrantedAfterTheRequest() throws Exception {
        RadioActivity activity = open(0);
        // Without the permission, the screen asks for RECORD_AUDIO and fetches nothing.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(server.requests.isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer the request, so the test delivers the grant and its result
        // by hand.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.waitFor(() -> server.requests.contains("/icy/rock"));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsOfTheList() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Jazz is flagged so that the favourite icon can be seen following the station.
        stations.get(1).setFavorites(true);
        RadioActivity activity = open(0);
        Host.waitFor(() -> text(activity, R.id.txtStationName).equals("Title Artist"));
        // Going back at the first station keeps Rock but clears the track line.
        activity.findViewById(R.id.btnback).performClick();
        assertEquals("Rock", text(activity, R.id.txtRadioName));
        assertEquals("", text(activity, R.id.txtStationName));

        activity.findViewById(R.id.btnForward).performClick();
        assertEquals("Jazz", text(activity, R.id.txtRadioName));
        assertEquals(R.drawable.ic_favorite_filled, icon(activity, R.id.addToFav));
        Host.waitFor(() -> server.requests.contains("/plain/jazz"));
        // Going forward at the last station stays on Jazz.
        activity.findViewById(R.id.btnForward).performClick();
        assertEquals("Jazz", text(activity, R.id.txtRadioName));
        activity.findViewById(R.id.btnback).performClick();
        assertEquals(R.drawable.ic_favorite_border, icon(activity, R.id.addToFav));
    }

    @Test
    public void closedPlayerScreenIsUnbound() {
        ActivityController<RadioActivity> screen = Robolectric.buildActivity(RadioActivity.class, intent(0)).setup();
        // Without the permission nothing plays. The test checks that the activity, as the service
        // connection, is unbound when destroyed.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(screen.get()));
    }

    @Test
    public void favouriteIsMarkedInItsLanguageAndInFavoritesThenUndone() throws Exception {
        RadioActivity activity = open(0);
        activity.findViewById(R.id.addToFav).performClick();
        // List equality uses RadioStationList.equals, which compares name and url only.
        assertEquals(Collections.singletonList(stations.get(0)), Utils.getLocalStations(app, "Favorites"));
        assertTrue(Utils.getLocalStations(app, "English").get(0).isFavorites());
        assertEquals(R.drawable.ic_favorite_filled, icon(activity, R.id.addToFav));
        // A second screen opened on the same station also shows it as a favourite.
        assertEquals(R.drawable.ic_favorite_filled, icon(open(0), R.id.addToFav));

        activity.findViewById(R.id.addToFav).performClick();
        // A second click removes it from Favorites and clears the flag in the language list.
        assertTrue(Utils.getLocalStations(app, "Favorites").isEmpty());
        assertFalse(Utils.getLocalStations(app, "English").get(0).isFavorites());
        assertEquals(R.drawable.ic_favorite_border, icon(activity, R.id.addToFav));
    }
}
