/*
 * Drives the network test screen's site check from start to finish under Robolectric. The button
 * beside the result must open a LoadingDialog, and the result must become the failure message. The
 * dialog must stay up until another second of looper time passes. The back icon must then finish
 * the activity.
 */
package com.garritia.intelligence.assistant.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garritia.intelligence.assistant.R;
import com.garritia.intelligence.assistant.view.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NetworkTestActivityTest {

    @Test
    public void siteTestPingsShowsTheResultAndClosesTheDialog() throws InterruptedException {
        NetworkTestActivity activity = Robolectric.buildActivity(NetworkTestActivity.class).setup().get();
        TextView result = activity.findViewById(R.id.test_website_result);
        // Index 1 ties the test to the layout order: the button must be the second child of the
        // result's parent.
        Button button = (Button) ((ViewGroup) result.getParent()).getChildAt(1);

        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertTrue(dialog.isShowing());
        // The site's name does not resolve here, so the real ping fails.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        // The main looper is paused, so the loop sleeps in real time and then runs its posted
        // tasks every 20 ms, for up to 20 seconds or until text appears.
        while (result.getText().length() == 0 && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("连接官网失败", result.getText().toString());
        // The dialog is still showing right after the result arrives, so closing it waits on the
        // looper clock.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time is enough for the dialog to close.
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
