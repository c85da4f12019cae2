/*
 * Starts the app inside a single Robolectric test and prints what it shows. It opens the web page
 * screen with a URL and title taken from system properties, then prints the title text, whether
 * four views are visible and the URL the WebView last loaded. It then opens the network test
 * screen and presses each Button beside the result text. Next it runs the paused main looper until
 * a result appears or ten seconds pass. Last it moves the looper clock one second to see whether
 * the loading dialog has gone.
 */
package com.garritia.intelligence.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garritia.intelligence.assistant.ui.test.NetworkTestActivity;
import com.garritia.intelligence.assistant.ui.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start under Robolectric, its host here. Robolectric creates ViaFlyApp from the
 * manifest; this opens the web page screen on -Durl (and -Dtitle), then the network test screen,
 * presses its site-test button and prints what each screen shows. Run by the README's start
 * command, not by the tests; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        System.out.println("app: " + ViaFlyApp.getAppContext().getClass().getSimpleName() + ", "
                + RuntimeEnvironment.getApplication().getString(R.string.app_name));

        // Without a url property the fallback page is used; without a title property the title
        // extra is null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, System.getProperty("url", "https://h.example/"))
                .putExtra(WebViewActivity.EXTRA_TITLE, System.getProperty("title"));
        Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ViewGroup browser = web.findViewById(R.id.web_view);
        // The web_view id appears twice, on the BrowserView and on the WebView inside its first
        // child, so the search for the WebView starts from that child.
        WebView webView = ((ViewGroup) browser.getChildAt(0)).findViewById(R.id.web_view);
        System.out.println("== WebViewActivity");
        System.out.println("title: " + ((TextView) web.findViewById(R.id.base_title_name)).getText());
        print(web, "title bar", R.id.title);
        print(web, "right icon", R.id.base_right_lay);
        print(web, "error page", R.id.error_layout);
        print(web, "video container", R.id.flVideoContainer);
        System.out.println("loaded url: " + shadowOf(webView).getLastLoadedUrl());

        Activity test = Robolectric.buildActivity(NetworkTestActivity.class).setup().get();
        TextView result = test.findViewById(R.id.test_website_result);
        System.out.println("== NetworkTestActivity");
        ViewGroup root = (ViewGroup) result.getParent();
        // Presses every Button that sits directly under the result's parent, in layout order.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof android.widget.Button) {
                System.out.println("press: " + ((TextView) child).getText());
                child.performClick();
            }
        }
        // The most recent dialog Robolectric has recorded, or null if none was created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("loading dialog showing: " + (dialog != null && dialog.isShowing()));
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        // The main looper is paused, so each pass sleeps in real time for 50 ms and then runs the
        // tasks posted to it, until text appears or ten seconds have passed.
        while (result.getText().length() == 0 && System.nanoTime() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("result: " + result.getText());
        // Advances the looper's clock one second so that tasks delayed by up to that much run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("loading dialog showing a second later: " + dialog.isShowing());
    }

    /**
     * Prints "visible" or "hidden"; INVISIBLE and GONE both print as hidden.
     */
    private static void print(Activity activity, String name, int id) {
        System.out.println(name + ": " + (activity.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
    }
}
