/*
 * Thin wrapper over the app's default SharedPreferences, which each instance fetches once from the
 * given context.
 */
package com.ralvatec.lays;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class SharedPrefsUtils {

    private SharedPreferences preferences;

    public SharedPrefsUtils(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        // Returns defaultValue when the key was never set.
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBooleanPreference(String key, boolean value) {
        // apply writes to disk in the background, but reads through any instance see the new value
        // at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Null when the key was never set.
     */
    public String getStringPreference(String key) {
        return preferences.getString(key, null);
    }

    public void setStringPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
