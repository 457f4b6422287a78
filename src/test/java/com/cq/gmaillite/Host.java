package com.cq.gmaillite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The host's part that Robolectric leaves out, and what the tests and the start share. */
final class Host {
    /** Creates the manifest's PicassoProvider, and PlayerService for the app's bindService. */
    static void start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
    }

    /** Makes json the tree that the Firebase stand-in reads. */
    static void database(String json) throws IOException {
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database", file.getPath());
    }

    /** Runs the main looper, with time for the background threads, until condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Each language row of the main screen with the station names that it shows. */
    static Map<String, List<String>> mainScreen(Activity activity) {
        Map<String, List<String>> rows = new LinkedHashMap<>();
        RecyclerView languages = activity.findViewById(R.id.rv_parent);
        for (int i = 0; i < languages.getChildCount(); i++) {
            View row = languages.getChildAt(i);
            List<String> names = new ArrayList<>();
            ViewGroup stations = row.findViewById(R.id.rv_child);
            for (int j = 0; j < stations.getChildCount(); j++) {
                names.add(((TextView) stations.getChildAt(j).findViewById(R.id.txtstationName)).getText().toString());
            }
            rows.put(((TextView) row.findViewById(R.id.textView)).getText().toString(), names);
        }
        return rows;
    }
}
