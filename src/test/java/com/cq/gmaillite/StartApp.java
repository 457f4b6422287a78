package com.cq.gmaillite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Not a test: the README's start command. Starts the manifest's launcher activity under
 * Robolectric on the tree of the firebase.database property (stubs/database.json by default)
 * and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The stand-in replays the tree at once: two seconds of the main looper lay out every row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Map.Entry<String, List<String>> row : Host.mainScreen(activity).entrySet()) {
            System.out.println(row.getKey() + ": " + String.join(", ", row.getValue()));
        }
    }
}
