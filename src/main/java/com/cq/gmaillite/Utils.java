/*
 * Keeps the helpers the screens share: a platform check for big notifications, and the saving and
 * loading of station lists as Gson JSON strings in one private SharedPreferences file, each list
 * under its own key such as a language or Favorites.
 */
package com.cq.gmaillite;

import android.content.Context;
import android.os.Build;

import com.cq.gmaillite.models.RadioStationList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Utils {
    private static final String PREFERENCES = "stations";

    /** Big notification views exist from Jelly Bean on. */
    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** The station list saved under key, or an empty list when none is saved. */
    public static ArrayList<RadioStationList> getLocalStations(Context context, String key) {
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the element type that erasure would drop, so Gson builds
        // RadioStationList objects rather than maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<RadioStationList>>() {}.getType());
    }

    public static void setLocalStations(Context context, ArrayList<RadioStationList> stations, String key) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(key, new Gson().toJson(stations)).apply();
    }
}
