// Stand-in for the Tray library's AppPreferences: string settings of the app, kept in the
// SharedPreferences file "tray". A missing key throws, as callers expect.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.NoSuchElementException;

public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        if (!preferences.contains(key)) {
            throw new NoSuchElementException("No value for " + key);
        }
        return preferences.getString(key, null);
    }

    public boolean put(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }
}
