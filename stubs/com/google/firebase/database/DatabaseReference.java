// Stand-in for the Firebase Realtime Database, which is not served here (see README.md).
// The tree is the JSON file named by the system property firebase.database.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class DatabaseReference {
    /** Listeners added and not removed yet; a removed listener gets no more children. */
    private static final Set<ChildEventListener> LISTENING = new HashSet<>();
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    /** Replays each child of this path, sorted by key, to onChildAdded on the main thread. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        JsonElement node;
        try (Reader reader = new InputStreamReader(
                new FileInputStream(System.getProperty("firebase.database")), StandardCharsets.UTF_8)) {
            node = JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the database file", e);
        }
        for (String key : path.split("/")) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        LISTENING.add(listener);
        if (node != null && node.isJsonObject()) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            String previous = null;
            for (String key : new TreeSet<>(node.getAsJsonObject().keySet())) {
                DataSnapshot snapshot = new DataSnapshot(key, node.getAsJsonObject().get(key));
                String previousChildName = previous;
                mainThread.post(() -> {
                    if (LISTENING.contains(listener)) {
                        listener.onChildAdded(snapshot, previousChildName);
                    }
                });
                previous = key;
            }
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        LISTENING.remove(listener);
    }
}
