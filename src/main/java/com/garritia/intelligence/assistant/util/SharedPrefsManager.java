package com.garritia.intelligence.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * init must run before any get or save; until then prefs and editor are null and every call throws
 * NullPointerException.
 */
public class SharedPrefsManager {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;



    /**
     * Changing this file name leaves all previously stored values behind in the old file.
     */
    private static final String PREFS_NAME = "MyPrefsFile";

    // Initialize SharedPreferences and Editor objects
    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One Editor is shared by every save. apply updates memory at once and writes to disk
        // asynchronously, so a read right after a save sees the new value.
        editor = prefs.edit();
    }

    // Save a String preference
    public static void saveString(String key, String value) {
        editor.putString(key, value).apply();
    }

    // Retrieve a String preference
    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    // Save an Integer preference
    public static void saveInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    // Retrieve an Integer preference
    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    // Save a Boolean preference
    public static void saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    // Retrieve a Boolean preference
    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    // Save a Long preference
    public static void saveLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    // Retrieve a Long preference
    public static long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    // Save a Float preference
    public static void saveFloat(String key, float value) {
        editor.putFloat(key, value).apply();
    }

    // Retrieve a Float preference
    public static float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }
}
