/*
 * Checks under Robolectric that the application reports itself as the app context, that the string
 * and preference helpers read and write through it, and that both screens inflate their expected
 * views. The preference round trip stores one value of each supported type. It then reads the raw
 * SharedPreferences file named MyPrefsFile to show where the values end up.
 */
package com.garritia.intelligence.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.garritia.intelligence.assistant.ui.test.NetworkTestActivity;
import com.garritia.intelligence.assistant.ui.web.WebViewActivity;
import com.garritia.intelligence.assistant.util.AndroidUtil;
import com.garritia.intelligence.assistant.util.SharedPrefsManager;
import com.garritia.intelligence.assistant.view.BrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartKeepsContextAndPreferences() {
        assertSame(RuntimeEnvironment.getApplication(), ViaFlyApp.getAppContext());
        assertEquals("智能助手", AndroidUtil.getString(R.string.app_name));

        // Read before any save, so an absent key returns its default; Robolectric gives each test
        // a fresh application.
        assertEquals("none", SharedPrefsManager.getString("s", "none"));
        SharedPrefsManager.saveString("s", "值");
        SharedPrefsManager.saveInt("i", 7);
        SharedPrefsManager.saveBoolean("b", true);
        // 1L << 40 lies outside the int range, so reading it back shows the value was stored as a
        // long without truncation.
        SharedPrefsManager.saveLong("l", 1L << 40);
        SharedPrefsManager.saveFloat("f", 2.5f);
        assertEquals("值", SharedPrefsManager.getString("s", null));
        assertEquals(7, SharedPrefsManager.getInt("i", 0));
        assertEquals(true, SharedPrefsManager.getBoolean("b", false));
        assertEquals(1L << 40, SharedPrefsManager.getLong("l", 0));
        assertEquals(2.5f, SharedPrefsManager.getFloat("f", 0), 0);
        // Mode 0 is MODE_PRIVATE; reading the file directly ties the helper to this file name.
        assertEquals("值", RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPrefsFile", 0).getString("s", null));
    }

    @Test
    public void bothScreensStartWithTheirLayouts() {
        Activity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertNotNull(web.findViewById(R.id.base_title_name));
        // Compares exact classes, so a subclass of BrowserView here would fail the check.
        assertEquals(BrowserView.class, web.findViewById(R.id.web_view).getClass());
        assertNotNull(web.findViewById(R.id.web_view_number_progress));

        Activity test = Robolectric.buildActivity(NetworkTestActivity.class).setup().get();
        assertNotNull(test.findViewById(R.id.test_website_result));
    }
}
