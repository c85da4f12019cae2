/*
 * Checks two click throttles and a logging helper through static calls that share state.
 * changActivity resets the throttle, isFastClick lets one click through per second, and
 * isFastClickCheckView keeps that limit separately for each view id. The tests read true as a
 * click that passes, and they sleep on the real clock between calls.
 */
package com.garritia.intelligence.assistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FastClickCheckTest {

    /** The guard reads the machine's own clock, which Robolectric leaves running. */
    private static void later(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    @Test
    public void oneClickASecondUntilTheScreenChanges() throws InterruptedException {
        // Resetting first keeps a click left over from another test from blocking this one.
        FastClickCheck.changActivity();
        assertTrue(FastClickCheck.isFastClick());
        later(10);
        assertFalse(FastClickCheck.isFastClick());
        FastClickCheck.changActivity();
        assertTrue(FastClickCheck.isFastClick());
        // Once 1000 ms have gone by the window is over, so the click passes without a reset.
        later(1000);
        assertTrue(FastClickCheck.isFastClick());
    }

    @Test
    public void anotherViewPassesInsideTheSecond() throws InterruptedException {
        FastClickCheck.changActivity();
        assertTrue(FastClickCheck.isFastClickCheckView(1));
        later(10);
        assertFalse(FastClickCheck.isFastClickCheckView(1));
        // A different id is not held back by view 1's click from 10 ms earlier.
        assertTrue(FastClickCheck.isFastClickCheckView(2));
        later(10);
        assertFalse(FastClickCheck.isFastClickCheckView(2));
        later(1000);
        assertTrue(FastClickCheck.isFastClickCheckView(2));
    }

    @Test
    public void debugLogPrefixesTheTagAndAppendsTheThread() {
        // Tag "Tag" comes out as iFLYBUDS_Tag, the info message gets the calling thread's name and
        // id appended, and the error line carries the exception's text.
        DebugLog.i("Tag", "消息");
        DebugLog.e("Tag", "坏了", new IllegalStateException("boom"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("iFLYBUDS_Tag");
        Thread thread = Thread.currentThread();
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("消息    线程：" + thread.getName() + " - " + thread.getId(), logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertTrue(logs.get(1).msg.contains("IllegalStateException: boom"));
    }
}
