/*
 * Keeps the running Application in a static field as a process-wide context, and sets up
 * SharedPrefsManager with the application context when the process starts.
 */
package com.garritia.intelligence.assistant;

import android.app.Application;
import android.content.Context;

import com.garritia.intelligence.assistant.util.SharedPrefsManager;

public class ViaFlyApp extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;



        // 初始化SharedPreferences
        SharedPrefsManager.init(getApplicationContext());


    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return mContext;
    }
}
