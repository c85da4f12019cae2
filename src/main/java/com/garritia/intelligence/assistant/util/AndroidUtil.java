/*
 * Registers broadcast receivers in a form that works on every Android API level, and reads string
 * resources through the application context held by ViaFlyApp.
 */
package com.garritia.intelligence.assistant.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.garritia.intelligence.assistant.ViaFlyApp;

public class AndroidUtil {
    public static void registerVisionReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        try {
            // From API 34 a receiver registered at runtime must state whether it is exported, and
            // RECEIVER_EXPORTED lets broadcasts from other apps arrive. Any registration failure
            // is only printed, so the caller is never told.
            if (Build.VERSION.SDK_INT >= 34) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String getString(int id){
        return ViaFlyApp.getAppContext().getString(id);
    }
}
