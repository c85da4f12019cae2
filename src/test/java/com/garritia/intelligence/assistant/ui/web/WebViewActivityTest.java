/*
 * Tests the web page screen under Robolectric. Each test starts it with intent extras and reaches
 * the inner WebView through the BrowserView. It then calls the WebViewClient and WebChromeClient
 * callbacks directly in place of real page events. Connectivity is switched off through the shadow
 * ConnectivityManager, and history is built from shadow history entries. Results are read from
 * view visibility, from the shadow WebView's load, reload and goBack records, and from the intents
 * the shadow application recorded. setUp clears the NetWorkManager singleton before each test so
 * that it picks up the current test's application.
 */
package com.garritia.intelligence.assistant.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.intelligence.assistant.R;
import com.garritia.intelligence.assistant.util.FastClickCheck;
import com.garritia.intelligence.assistant.util.net.NetWorkManager;
import com.garritia.intelligence.assistant.view.BrowserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Every page started here loads this URL; the history entries and the fake requests reuse it.
     */
    private static final String PAGE = "https://page.example/index.html";

    /**
     * Records the activities the app starts; getNextStartedActivity takes them in order and
     * returns null once none are left.
     */
    private ShadowApplication mApp;

    @Before
    public void setUp() throws Exception {
        resetNetWorkManager();
        mApp = shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The NetWorkManager singleton would keep an earlier test's application. */
    public static void resetNetWorkManager() throws Exception {
        // The field name must match NetWorkManager's static field exactly, or getDeclaredField
        // throws NoSuchFieldException; setting it to null on a null target clears the static
        // value.
        Field instance = NetWorkManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static ActivityController<WebViewActivity> start(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, url).putExtra(WebViewActivity.EXTRA_TITLE, title);
        // setup() runs create, start, post-create, resume and visible, so the views and WebView
        // clients exist when this returns.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static WebView webView(Activity activity) {
        BrowserView browser = activity.findViewById(R.id.web_view);
        // Both the BrowserView and the WebView inside its first child carry the web_view id, so
        // the inner lookup starts from that child.
        return ((ViewGroup) browser.getChildAt(0)).findViewById(R.id.web_view);
    }

    private static WebViewClient client(Activity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    private static WebChromeClient chrome(Activity activity) {
        return shadowOf(webView(activity)).getWebChromeClient();
    }

    /** The page went on from PAGE to a second one. */
    private static void history(Activity activity) {
        // Two entries give the shadow WebView an earlier page to return to.
        shadowOf(webView(activity)).pushEntryToHistory(PAGE);
        shadowOf(webView(activity)).pushEntryToHistory("https://page.example/next");
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static boolean visible(Activity activity, int id) {
        // INVISIBLE and GONE both count as not visible.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.base_title_name)).getText().toString();
    }

    @Test
    public void webPageLoadsUrlShowsTitleAndOpensTheRightPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, PAGE)
                .putExtra(WebViewActivity.EXTRA_TITLE, "发现")
                .putExtra(WebViewActivity.EXTRA_RIGHT_IMG_ID, R.mipmap.icon_search)
                .putExtra(WebViewActivity.EXTRA_RIGHT_URL, "https://page.example/search")
                .putExtra(WebViewActivity.EXTRA_BACK_ICON, R.mipmap.ic_float_captions_shrink);
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("发现", title(activity));
        chrome(activity).onReceivedTitle(webView(activity), "页面标题");
        // A title passed as an extra stays in place when the page reports its own title.
        assertEquals("发现", title(activity));
        assertTrue(visible(activity, R.id.title));
        assertTrue(visible(activity, R.id.base_right_lay));
        ImageView right = activity.findViewById(R.id.right_image);
        // getCreatedFromResId gives the resource id the drawable was loaded from, which shows
        // which icon was set.
        assertEquals(R.mipmap.icon_search, shadowOf(right.getDrawable()).getCreatedFromResId());
        ImageView back = activity.findViewById(R.id.back);
        assertEquals(R.mipmap.ic_float_captions_shrink, shadowOf(back.getDrawable()).getCreatedFromResId());

        // Pressing the right icon is expected to open another WebViewActivity on right_url,
        // carrying the back icon extra forward.
        activity.findViewById(R.id.base_right_lay).performClick();
        Intent opened = mApp.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://page.example/search", opened.getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals(R.mipmap.ic_float_captions_shrink, opened.getIntExtra(WebViewActivity.EXTRA_BACK_ICON, 0));

        // The icon hides on the page it opens and comes back on the page where it was last shown.
        WebViewClient client = client(activity);
        // Trace: on page a the icon shows; on the search page, which is right_url, it hides; on b
        // it stays hidden; back on a it shows again.
        client.onPageFinished(webView(activity), "https://page.example/a");
        client.onPageFinished(webView(activity), "https://page.example/search");
        assertFalse(visible(activity, R.id.base_right_lay));
        client.onPageFinished(webView(activity), "https://page.example/b");
        assertFalse(visible(activity, R.id.base_right_lay));
        client.onPageFinished(webView(activity), "https://page.example/a");
        assertTrue(visible(activity, R.id.base_right_lay));
        // Compatibility mode lets an https page load some http content instead of blocking all of
        // it.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                webView(activity).getSettings().getMixedContentMode());

        // Without a right_url the icon stays on the pages it is shown on.
        intent.removeExtra(WebViewActivity.EXTRA_RIGHT_URL);
        // A fresh activity is built from the edited intent, with the same extras except right_url.
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        client(activity).onPageFinished(webView(activity), "https://page.example/a");
        assertTrue(visible(activity, R.id.base_right_lay));
    }

    @Test
    public void titleComesFromThePageOrTheUrlHidesTheBar() {
        // With a null title the right icon is hidden, and the web view stays hidden until the page
        // reports a title.
        Activity activity = start(PAGE, null).get();
        assertFalse(visible(activity, R.id.base_right_lay));
        assertFalse(visible(activity, R.id.web_view));
        chrome(activity).onReceivedTitle(webView(activity), "页面标题");
        assertEquals("页面标题", title(activity));
        assertTrue(visible(activity, R.id.web_view));

        offline();
        chrome(activity).onReceivedTitle(webView(activity), "离线标题");
        // While offline, a newly reported title is ignored and the earlier one stays.
        assertEquals("页面标题", title(activity));

        // title_visible=0 in the page URL's query hides the whole title bar.
        assertFalse(visible(start(PAGE + "?title_visible=0", null).get(), R.id.title));
    }

    @Test
    public void backStepsThroughHistoryElseCloses() {
        Activity activity = start(PAGE, "t").get();
        WebView webView = webView(activity);
        history(activity);

        // With history present, the back icon calls goBack once and leaves the screen open.
        activity.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // After that one step back, a back key sent as a down and then an up event closes the
        // screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesOfflineOrWithTheUrlMarker() {
        Activity offline = start(PAGE, "t").get();
        history(offline);
        offline();
        // Offline, back closes the screen and never calls goBack, even with history present.
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
        assertEquals(0, shadowOf(webView(offline)).getGoBackInvocations());

        // back_icon=1 in the page URL's query makes the back icon close the screen even with
        // history present.
        Activity marked = start(PAGE + "?back_icon=1", "t").get();
        history(marked);
        marked.findViewById(R.id.back).performClick();
        assertTrue(marked.isFinishing());
    }

    @Test
    public void pageSchemesGoBackAndClose() {
        Activity back = start(PAGE, "t").get();
        history(back);
        // The web_back link is consumed, as the true return shows, and leads to a single goBack.
        assertTrue(client(back).shouldOverrideUrlLoading(webView(back), "iflybuds://web_back"));
        assertEquals(1, shadowOf(webView(back)).getGoBackInvocations());
        assertFalse(back.isFinishing());

        Activity close = start(PAGE, "t").get();
        history(close);
        // The web_close link finishes the screen.
        client(close).shouldOverrideUrlLoading(webView(close), "iflybuds://web_close");
        assertTrue(close.isFinishing());
    }

    @Test
    public void pageLinksOpenInTheViewANewPageOrTheSystem() {
        Activity activity = start(PAGE, "t").get();
        WebView webView = webView(activity);
        WebViewClient client = client(activity);

        // Plain http links load in the same WebView and start no activity.
        client.shouldOverrideUrlLoading(webView, "http://plain.example/p");
        assertEquals("http://plain.example/p", shadowOf(webView).getLastLoadedUrl());
        assertNull(mApp.getNextStartedActivity());

        // The url and title parameters of the web link are percent-decoded; search=1 sets the
        // search icon with searchUrl as right_url, and back_icon=1 maps to the shrink icon.
        client.shouldOverrideUrlLoading(webView, "iflybuds://web?url=https%3A%2F%2Fx.example%2Fa%3Fb%3D1"
                + "&title=%E6%A0%87%E9%A2%98&search=1&searchUrl=https%3A%2F%2Fx.example%2Fs&back_icon=1");
        Intent page = mApp.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://x.example/a?b=1", page.getStringExtra("url"));
        assertEquals("标题", page.getStringExtra("title"));
        assertEquals(R.mipmap.icon_search, page.getIntExtra("right_img_id", 0));
        assertEquals("https://x.example/s", page.getStringExtra("right_url"));
        assertEquals(R.mipmap.ic_float_captions_shrink, page.getIntExtra("back_icon", 0));

        // Without searchUrl, right_url falls back to a fixed discovery search page; without
        // back_icon, that extra is left out.
        client.shouldOverrideUrlLoading(webView, "iflybuds://web?url=https%3A%2F%2Fx.example%2Fa&search=1");
        page = mApp.getNextStartedActivity();
        assertEquals("https://h.example/pages/discovery/#/search", page.getStringExtra("right_url"));
        assertFalse(page.hasExtra("back_icon"));

        // Other schemes such as tel are consumed and opened with an ACTION_VIEW intent that
        // carries the link as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent view = mApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("tel:10086"), view.getData());

        // A market link starts two view intents with the same data and is not loaded in the
        // WebView, as the last loaded URL shows.
        client.shouldOverrideUrlLoading(webView, "market://app.apk");
        assertEquals(Uri.parse("market://app.apk"), mApp.getNextStartedActivity().getData());
        assertEquals(Uri.parse("market://app.apk"), mApp.getNextStartedActivity().getData());
        assertNull(mApp.getNextStartedActivity());
        assertEquals("http://plain.example/p", shadowOf(webView).getLastLoadedUrl());

        // Share and page links that lack their parameters are consumed and open nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, "iflybuds://native_share"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "iflybuds://native_share?scene=1"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "iflybuds://web?title=t"));
        assertNull(mApp.getNextStartedActivity());
    }

    @Test
    public void parseSplitsBaseAndParameters() {
        // Surrounding spaces are trimmed; a key with no '=' maps to an empty string.
        BrowserView.UrlEntity entity = BrowserView.parse(" iflybuds://web?url=a&search=1&empty ");
        assertEquals("iflybuds://web", entity.baseUrl);
        assertEquals("a", entity.params.get("url"));
        assertEquals("1", entity.params.get("search"));
        assertEquals("", entity.params.get("empty"));
        // A URL without a query gives an empty map, not null.
        assertTrue(BrowserView.parse("https://x.example/").params.isEmpty());
        // Blank input leaves baseUrl null.
        assertNull(BrowserView.parse("  ").baseUrl);
    }

    /**
     * A minimal main-frame GET request whose headers vary, so that a request with a Range header
     * can be told apart from one without.
     */
    private static WebResourceRequest request(Map<String, String> headers) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(PAGE); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    private static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "error " + code; }
        };
    }

    @Test
    public void errorPageShowsOfflineAndRefreshReloads() throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved first so the test can bring the device back online later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        offline();
        Activity activity = start(PAGE, "t").get();
        assertTrue(visible(activity, R.id.error_layout));
        View refresh = activity.findViewById(R.id.refresh);
        WebView webView = webView(activity);

        // Called before each click sequence so that FastClickCheck starts from a known state.
        FastClickCheck.changActivity();
        refresh.performClick();
        // Offline, the refresh button does not reload.
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        shadowOf(cm).setActiveNetworkInfo(online);
        FastClickCheck.changActivity();
        refresh.performClick();
        Thread.sleep(10); // the guard reads the machine's own clock
        refresh.performClick();
        // Two clicks about 10 ms apart lead to a single reload.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // The error page stays until the reloaded page makes progress.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(visible(activity, R.id.error_layout));
        // Any progress, here 10, is enough for the error page to go once the looper runs on.
        chrome(activity).onProgressChanged(webView, 10);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(visible(activity, R.id.error_layout));
    }

    @Test
    public void loadErrorsShowTheErrorPageUnlessFinishedOrRanged() {
        Activity activity = start(PAGE, "t").get();
        WebView webView = webView(activity);
        WebViewClient client = client(activity);
        Map<String, String> none = Collections.emptyMap();

        client.onReceivedError(webView, request(none), error(WebViewClient.ERROR_UNKNOWN));
        // An ERROR_UNKNOWN error leaves the error page hidden.
        assertFalse(visible(activity, R.id.error_layout));
        // A request that carries a Range header does not bring up the error page, whatever its
        // error.
        client.onReceivedError(webView, request(Collections.singletonMap("Range", "bytes=0-")),
                error(WebViewClient.ERROR_TIMEOUT));
        assertFalse(visible(activity, R.id.error_layout));
        // After progress reaches 100, a host lookup failure is ignored.
        chrome(activity).onProgressChanged(webView, 100);
        client.onReceivedError(webView, request(none), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertFalse(visible(activity, R.id.error_layout));

        // After a new page start, a connect error shows the error page.
        client.onPageStarted(webView, PAGE, null);
        client.onReceivedError(webView, request(none), error(WebViewClient.ERROR_CONNECT));
        assertTrue(visible(activity, R.id.error_layout));
    }

    @Test
    public void progressReachesTheBarAndFinishedPagesSetDevice() {
        Activity activity = start(PAGE, "t").get();
        WebView webView = webView(activity);
        View bar = activity.findViewById(R.id.web_view_number_progress);
        chrome(activity).onProgressChanged(webView, 50);
        // At 50 the bar is expected to be GONE while still holding the progress, which drawing it
        // shows.
        assertEquals(View.GONE, bar.getVisibility());
        // A GONE view gets no layout pass, so the bar is laid out by hand and drawn onto a 400 by
        // 20 bitmap to read its label.
        bar.layout(0, 0, 400, 20);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 20, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        // The shadow canvas records each text draw, so the first one is the percent label.
        assertEquals("50%", shadowOf(canvas).getDrawnTextEvent(0).text);

        // When a page finishes, a script is run that stores the device value in the page's
        // localStorage.
        client(activity).onPageFinished(webView, PAGE);
        assertEquals("window.localStorage.setItem('device','iflybuds');",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void videoGoesFullScreenAndBack() {
        ActivityController<WebViewActivity> controller = start(PAGE, "t");
        Activity activity = controller.get();
        ViewGroup container = activity.findViewById(R.id.flVideoContainer);
        View video = new View(activity);
        int[] hidden = new int[2];

        // Each counter records how often its view's hide callback runs; showing a video hides the
        // web view and puts the video in the container.
        chrome(activity).onShowCustomView(video, () -> hidden[0]++);
        assertFalse(visible(activity, R.id.web_view));
        assertTrue(visible(activity, R.id.flVideoContainer));
        assertSame(video, container.getChildAt(0));
        // A second video offered while one is shown is turned away through its own callback, so
        // the container keeps one child.
        chrome(activity).onShowCustomView(new View(activity), () -> hidden[1]++);
        assertEquals(1, container.getChildCount());
        assertEquals(1, hidden[1]);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // controller.get() returning the same activity means the change was handled without
        // recreating it.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        int flags = activity.getWindow().getAttributes().flags;
        // In landscape with a video showing, the window gets FLAG_FULLSCREEN.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Hiding calls the first video's callback once, shows the web view again and empties the
        // container.
        chrome(activity).onHideCustomView();
        assertEquals(1, hidden[0]);
        assertTrue(visible(activity, R.id.web_view));
        assertFalse(visible(activity, R.id.flVideoContainer));
        assertEquals(0, container.getChildCount());

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Going back to portrait clears the fullscreen flag.
        controller.configurationChange(portrait);
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
