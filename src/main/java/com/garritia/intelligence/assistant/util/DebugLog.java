/*
 * Wraps android.util.Log so that every tag starts with APP_PREFIX and every message ends with the
 * calling thread's name and id. The overloads that take a Throwable also append the full stack
 * trace text.
 */
package com.garritia.intelligence.assistant.util;

import android.util.Log;

/**
 * Log tools.
 */
public class DebugLog {

    /**
     * APP log print prefix
     */
    public static final String APP_PREFIX = "iFLYBUDS_";

    public static void d(String tag, String log) {
        // The thread id is added beside the name so that log lines from threads with the same name
        // can still be told apart.
        String content = log + "    线程：" + Thread.currentThread().getName() + " - " + Thread.currentThread().getId();
        Log.d(APP_PREFIX + tag, content);
    }

    public static void v(String tag, String log) {
        String content = log + "    线程：" +Thread.currentThread().getName() + " - " + Thread.currentThread().getId();
        Log.v(APP_PREFIX + tag, content);
    }

    public static void i(String tag, String log) {
        String content = log + "    线程：" +Thread.currentThread().getName() + " - " + Thread.currentThread().getId();
        Log.i(APP_PREFIX + tag, content);
    }

    public static void v(String tag, String msg, Throwable tr) {
        String content = msg + "    线程：" +Thread.currentThread().getName() + " - " + Thread.currentThread().getId();
        // The stack trace text is joined straight onto the content with no separator between them.
        Log.v(APP_PREFIX + tag, content+ Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg, Throwable tr) {
        String content = msg + "    线程：" +Thread.currentThread().getName() + " - " + Thread.currentThread().getId();
        Log.e(APP_PREFIX + tag, content + Log.getStackTraceString(tr));
    }


    public static void e(String tag, String log) {
        String content = log + "    线程：" +Thread.currentThread().getName() + " - " + Thread.currentThread().getId();
        Log.e(APP_PREFIX + tag, content);
    }
}
