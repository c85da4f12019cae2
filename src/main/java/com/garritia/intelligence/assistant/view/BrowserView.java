/*
 * A compound view that inflates a layout holding a progress bar, a web view and an error panel
 * with a refresh button, and drives web browsing inside it. The web view client keeps http, https
 * and ftp pages in this view. It turns links on the app's custom scheme into back or close calls
 * on urlListener, or into a new WebViewActivity, and hands every other scheme to the system as a
 * view intent. The chrome client records load progress and forwards title, progress and
 * full-screen events to any WebChromeClient set by the caller. mProgressInPercent and canRefresh
 * are shared by the two clients, the refresh button and the mRefresh runnable. destroy ends the
 * view's use.
 */
package com.garritia.intelligence.assistant.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garritia.intelligence.assistant.R;
import com.garritia.intelligence.assistant.ViaFlyApp;
import com.garritia.intelligence.assistant.ui.web.WebViewActivity;
import com.garritia.intelligence.assistant.util.DebugLog;
import com.garritia.intelligence.assistant.util.FastClickCheck;
import com.garritia.intelligence.assistant.util.net.NetWorkManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BrowserView extends LinearLayout {
    private static final String TAG = "BrowserView";
    /**
     * These constants are matched with contains, so their order of tests below matters.
     */
    private static final String SCHEME_IFLYBUDS_SHARE = "iflybuds://native_share";
    private static final String SCHEME_IFLYBUDS_WEB_BACK = "iflybuds://web_back";
    private static final String SCHEME_IFLYBUDS_WEB_CLOSE = "iflybuds://web_close";
    private static final String SCHEME_IFLYBUDS_WEB = "iflybuds://web";
    private Context mContext;
    private ObservableX5WebView mWebView;
    private TextView mRefreshView;
    private LinearLayout mErrorView;
    private WebChromeClient mWebChromeClient;
    private NumberProgressBar mProgressBar;
    /**
     * Reset to 0 when each page starts and updated on every progress callback; onReceivedError
     * reads it to ignore errors after a page has fully loaded.
     */
    int mProgressInPercent;
    /**
     * Set false when the refresh button reloads the page, and set back to true by the first
     * progress report above 0; mRefresh waits on it.
     */
    private boolean canRefresh = true;

    /**
     * Optional; it receives the JS back and close requests and the URL of every finished page.
     */
    private WebViewActivity.WebViewUrlListener urlListener;

    public BrowserView(Context context) {
        super(context);
        initView(context);
    }


    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Inflated without a parent and added with match-parent params, so the layout fills this
        // LinearLayout whatever its root attributes are.
        View view = LayoutInflater.from(context).inflate(R.layout.xy_browser_view, null, false);
        addView(view, layoutParams);

        mProgressBar = view.findViewById(R.id.web_view_number_progress);
        mWebView = view.findViewById(R.id.web_view);

        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        // Together with the transparent colour, this lets whatever lies behind this view show
        // through until the page paints.
        mWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255

        mErrorView = view.findViewById(R.id.error_layout);
        mRefreshView = view.findViewById(R.id.refresh);
        mWebView.setOnScrollChangedCallback(new ObservableX5WebView.OnScrollChangedCallback() {

            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            }

            // ObservableX5WebView returns this value in place of its own result, so every touch is
            // reported as consumed, even though the web view still handles it first.
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return true;
            }
        });

        initWebView();

        // Refresh flow: reload now, then poll every 1500 ms through mRefresh until the reload has
        // made progress, and only then update the error panel.
        mRefreshView.setOnClickListener(v -> {
            // When FastClickCheck.isFastClick reports false, the click is dropped as too quick.
            if (!FastClickCheck.isFastClick()) {
                DebugLog.d(TAG, "mRefreshView click so fast ");
                return;
            }
            // With no network the click does nothing, and the error panel stays as it was.
            if (!NetWorkManager.getInstance(ViaFlyApp.getAppContext()).isNetworkAvailable()) {
                return;
            }
            canRefresh = false;
            // Removing any pending poll first keeps repeated clicks from stacking several
            // runnables.
            mWebView.removeCallbacks(mRefresh);
            mWebView.postDelayed(mRefresh, 1500);
            mWebView.reload();
        });
    }


    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();

        // webview 基本设置-----
        webSettings.setJavaScriptEnabled(true);
        // Narrow columns reflow text to fit the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // The page's viewport meta tag is honoured, so wide pages lay out at their declared width
        // instead of the view's.
        webSettings.setUseWideViewPort(true);

        // 是否从网络读数据 使用默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启DOM存储
        webSettings.setDomStorageEnabled(true);
        // 不开启database
        webSettings.setDatabaseEnabled(false);

        // 允许加载本地文件html  file协议
        webSettings.setAllowFileAccess(true);

        // Plugin content loads only on demand.
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // 设置方法文字缩放 100为默认
        webSettings.setTextZoom(100);

        // In compatibility mode, an https page may load some http subresources, following
        // WebView's own rules.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);


        //设置不用系统浏览器打开,直接显示在当前Webview
        mWebView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the web view never navigates by itself: app links are
            // handled first, and anything left over is loaded into this same view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.d(TAG, "shouldOverrideUrlLoading url: " + url);
                if (shouldOverrideUrlLoadingByApp(view, url)) {
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            // Returns true when the link was dealt with here; false sends it back to the caller,
            // which loads it in place.
            private boolean shouldOverrideUrlLoadingByApp(WebView view, String url) {
                // Any URL starting with "http" (which covers https) or "ftp" returns false at
                // once.
                if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                    DebugLog.v(TAG, "URL:" + url);
                    if (url.startsWith("iflybuds")) {
                        // parse does not decode, so each value below is still percent-encoded;
                        // URLDecoder turns "Hello%20World" or "Hello+World" into "Hello World".
                        UrlEntity urlEntity = parse(url);
                        // A link with an empty base part is swallowed without any action.
                        if (TextUtils.isEmpty(urlEntity.baseUrl)) {
                            return true;
                        }
                        // native_share contains neither web prefix, so its position in the chain
                        // is free.
                        if (urlEntity.baseUrl.contains(SCHEME_IFLYBUDS_SHARE)) {
                            // In image mode, an empty image or scene returns false, so the caller
                            // falls back to loading the link in the web view.
                            if (urlEntity.params.containsKey("image")) {
                                String image_url = urlEntity.params.get("image");
                                DebugLog.v(TAG, "image:" + image_url);
                                if (TextUtils.isEmpty(image_url)) {
                                    return false;
                                }
                                image_url = URLDecoder.decode(image_url);
                                String scene = urlEntity.params.get("scene");
                                if (TextUtils.isEmpty(scene)) {
                                    return false;
                                }

                            } else {
                                String share_url = urlEntity.params.get("url");
                                if (!TextUtils.isEmpty(share_url)) {
                                    share_url = URLDecoder.decode(share_url);
                                }
                                String scene = urlEntity.params.get("scene");
                                String thumbnail = urlEntity.params.get("thumbnail");
                                if (!TextUtils.isEmpty(thumbnail)) {
                                    thumbnail = URLDecoder.decode(thumbnail);
                                }
                                String title = urlEntity.params.get("title");
                                if (!TextUtils.isEmpty(title)) {
                                    title = URLDecoder.decode(title);
                                }
                                String desc = urlEntity.params.get("description");
                                if (!TextUtils.isEmpty(desc)) {
                                    desc = URLDecoder.decode(desc);
                                }
                            }
                        } else if (urlEntity.baseUrl.contains(SCHEME_IFLYBUDS_WEB_BACK)) {
                            if (null != urlListener) {
                                urlListener.onJSBack();
                            }

                        } else if (urlEntity.baseUrl.contains(SCHEME_IFLYBUDS_WEB_CLOSE)) {
                            if (null != urlListener) {
                                urlListener.onJSClose();
                            }
                        } else if (urlEntity.baseUrl.contains(SCHEME_IFLYBUDS_WEB)) {
                            // The new page's URL must arrive percent-encoded. Otherwise its own
                            // '?', '&' or '=' would have been split off by parse.
                            String newUrl = urlEntity.params.get("url");
                            if (!TextUtils.isEmpty(newUrl)) {
                                newUrl = URLDecoder.decode(newUrl);
                            }
                            String title = urlEntity.params.get("title");
                            String isSearch = urlEntity.params.get("search");
                            String back = urlEntity.params.get("back_icon");
                            String searchUrl = "";
                            if (!TextUtils.isEmpty(urlEntity.params.get("searchUrl"))) {
                                searchUrl = URLDecoder.decode(urlEntity.params.get("searchUrl"));
                            }
                            if (!TextUtils.isEmpty(title)) {
                                title = URLDecoder.decode(title);
                            }
                            // Without a url parameter nothing is launched, but the link is still
                            // reported as handled.
                            if (!TextUtils.isEmpty(newUrl)) {
                                Intent intent = new Intent(ViaFlyApp.getAppContext(), WebViewActivity.class);
                                intent.putExtra("url", newUrl);
                                intent.putExtra("title", title);
                                // Only the exact value "1" turns on the search icon; its target
                                // defaults to a fixed search page when searchUrl is missing or
                                // empty.
                                if ("1".equals(isSearch)) {
                                    intent.putExtra("right_img_id", R.mipmap.icon_search);
                                    if (TextUtils.isEmpty(searchUrl)) {
                                        intent.putExtra("right_url", "https://h.example/pages/discovery/#/search");
                                    } else {
                                        intent.putExtra("right_url", searchUrl);
                                    }
                                }
                                if ("1".equals(back)) {
                                    intent.putExtra("back_icon", R.mipmap.ic_float_captions_shrink);
                                }
                                // The activity is started from the application context rather than
                                // an activity, which is why the new-task flag is required.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ViaFlyApp.getAppContext().startActivity(intent);
                            }
                        }
                    } else {
                        // Any other scheme goes to the system as a browsable view intent.
                        Intent intent;
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector leaves the intent to be resolved
                            // only by matching browsable activities.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } catch (Exception e) {
                            DebugLog.e(TAG, "Exception: " + e.getLocalizedMessage());
                            // If building the intent throws, false makes the caller load the link
                            // in the web view instead.
                            return false;
                        }

                        try {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            DebugLog.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                        }

                        // A URL containing ".apk" additionally fires a second view intent with the
                        // same data; this start is outside the try block.
                        if (url.contains(".apk")) {
                            Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                            apkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri content_url = Uri.parse(url);
                            apkIntent.setData(content_url);
                            mContext.startActivity(apkIntent);
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                DebugLog.d(TAG, "onReceivedError error: " + error.getErrorCode() + " - " + error.getDescription()
                        + "  mProgressInPercent:" + mProgressInPercent);
                super.onReceivedError(view, request, error);
                int errorCode = error.getErrorCode();

                //如果网页已经加载完成，则直接返回
                if (mProgressInPercent == 100) {
                    return;
                }
                //加载失败
                if (errorCode == ERROR_HOST_LOOKUP ||
                        errorCode == ERROR_TIMEOUT ||
                        errorCode == ERROR_CONNECT) {

                    Map<String, String> request_header = request.getRequestHeaders();
                    // Requests with a non-empty Range header are partial fetches, usually of
                    // media; their failure does not hide the page.
                    if (null != request_header && request_header.containsKey("Range")
                            && !TextUtils.isEmpty(request_header.get("Range"))) {
                        return;
                    }
                    //显示出错提示页
                    mErrorView.setVisibility(View.VISIBLE);
                }
            }

            public void onPageFinished(WebView view, String url) {
                DebugLog.d(TAG, "onPageFinished url: " + url);
                super.onPageFinished(view, url);
                if (null != urlListener) {
                    urlListener.currentUrl(url);
                }

                // Runs after every finished page and writes a 'device' key into the page's
                // localStorage for its scripts to read; this depends on DOM storage having been
                // enabled above.
                view.evaluateJavascript("window.localStorage.setItem('device','iflybuds');", null);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DebugLog.d(TAG, "onPageStarted url: " + url);
                super.onPageStarted(view, url, favicon);
                // Resetting to 0 means the completed-page check in onReceivedError applies afresh
                // to the new page.
                mProgressInPercent = 0;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                DebugLog.d(TAG, "onReceivedTitle title: " + title);
                super.onReceivedTitle(view, title);
                //无网络时回调空标题
                if (null != mWebChromeClient) {
                    // When the network is unavailable the caller's client receives an empty title
                    // in place of whatever the web view reported.
                    mWebChromeClient.onReceivedTitle(view, !NetWorkManager.getInstance(
                            ViaFlyApp.getAppContext()).isNetworkAvailable() ? "" : title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                DebugLog.d(TAG, "onProgressChanged progressInPercent: " + newProgress);
                super.onProgressChanged(view, newProgress);
                // Stored before forwarding, so onReceivedError can tell a fully loaded page (100)
                // from one still loading.
                mProgressInPercent = newProgress;
                mProgressBar.setProgress(newProgress);
                if (newProgress != 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }

                if (null != mWebChromeClient) {
                    mWebChromeClient.onProgressChanged(view, newProgress);
                }
                // The first progress above 0 after a refresh click reopens canRefresh, which lets
                // the pending mRefresh poll finish.
                if (!canRefresh && newProgress > 0) {
                    canRefresh = true;
                    DebugLog.d(TAG, "onProgressChanged canRefresh is true ");
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Full-screen and focus events go to the caller's client when one is set, and to
                // the default behaviour otherwise.
                if (null != mWebChromeClient) {
                    mWebChromeClient.onShowCustomView(view, callback);
                } else {
                    super.onShowCustomView(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (null != mWebChromeClient) {
                    mWebChromeClient.onHideCustomView();
                } else {
                    super.onHideCustomView();
                }
            }

            @Override
            public void onRequestFocus(WebView view) {
                if (null != mWebChromeClient) {
                    mWebChromeClient.onRequestFocus(view);
                } else {
                    super.onRequestFocus(view);
                }
            }

        });

        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are enabled per web view instance, while the cookie switch below is
        // process-wide.
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        cookieManager.setAcceptCookie(true);
    }

    /**
     * Reschedules itself every 1500 ms while canRefresh is false. Once it is true, it calls
     * refresh once and stops.
     */
    private final Runnable mRefresh = new Runnable() {
        public void run() {
            DebugLog.d(TAG, "postDelayed canRefresh: " + canRefresh);
            if (canRefresh) {
                refresh();
            } else {
                mWebView.postDelayed(this, 1500);
            }
        }
    };

    /**
     * Should be set before loading, because each forward checks it only at the time of the
     * callback.
     */
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        mWebChromeClient = webChromeClient;
    }

    public void setUrlListener(WebViewActivity.WebViewUrlListener urlListener) {
        this.urlListener = urlListener;
    }

    public void loadUrl(String url) {
        DebugLog.d(TAG, "loadUrl: url = [" + url + "]");
        // The error panel is set from the current network state before loading, so an offline
        // start shows it at once.
        refresh();
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * The only place that hides the error panel; onReceivedError shows it, and it stays until this
     * runs with the network available.
     */
    private void refresh() {
        if (NetWorkManager.getInstance(ViaFlyApp.getAppContext()).isNetworkAvailable()) {
            mErrorView.setVisibility(View.GONE);
        } else {
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also clears mContext, which the external-link path uses to start activities, so no
     * navigation should run after this call.
     */
    public void destroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        mContext = null;
    }

    public boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    public void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    /**
     * Both fields stay null for null or blank input; otherwise params is a non-null, possibly
     * empty map.
     */
    public static class UrlEntity {
        public String baseUrl;
        public Map<String, String> params;
    }

    public static UrlEntity parse(String url) {
        UrlEntity entity = new UrlEntity();
        if (url == null) {
            return entity;
        }
        url = url.trim();
        if (url.equals("")) {
            return entity;
        }

        // Only the text between the first and second '?' is read, so an unencoded '?' inside a
        // value cuts the query short.
        String[] urlParts = url.split("\\?");
        entity.baseUrl = urlParts[0];
        entity.params = new HashMap<>();
        if (urlParts.length == 1) {
            return entity;
        }

        String query = urlParts[1];
        String[] paramArray = query.split("&");
        for (String param : paramArray) {
            // "k=a=b" keeps only "a", and a duplicate key keeps its last value. A bare "k", or an
            // empty piece from "&&", maps to an empty string.
            String[] paramparts = param.split("=");
            if (paramparts.length >= 2) {
                entity.params.put(paramparts[0], paramparts[1]);
            } else if (paramparts.length == 1) {
                entity.params.put(paramparts[0], "");
            }
        }
        return entity;
    }
}
