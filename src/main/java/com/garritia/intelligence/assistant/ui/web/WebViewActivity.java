/*
 * Shows a web page in a BrowserView, set up entirely from intent extras: URL, title, back icon,
 * and an optional right-hand icon that opens a second page. A WebChromeClient fills the title from
 * the page and moves HTML5 full-screen video into a separate container. onConfigurationChanged
 * switches the window's full-screen flags with orientation. BrowserView reports navigation and
 * script requests through WebViewUrlListener, which drives the right icon's visibility and routes
 * back and close requests. The back key, the back icon and script back requests all go through
 * exit().
 */
package com.garritia.intelligence.assistant.ui.web;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garritia.intelligence.assistant.R;
import com.garritia.intelligence.assistant.ViaFlyApp;
import com.garritia.intelligence.assistant.util.DebugLog;
import com.garritia.intelligence.assistant.util.net.NetWorkManager;
import com.garritia.intelligence.assistant.view.BrowserView;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "WebViewActivity";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    //返回图标
    public static final String EXTRA_BACK_ICON = "back_icon";
    //右侧图标
    public static final String EXTRA_RIGHT_IMG_ID = "right_img_id";
    //右侧图标页面链接
    public static final String EXTRA_RIGHT_URL = "right_url";
    private BrowserView mWebView;
    private TextView mTitleView;

    /**
     * Holds only the URL from the intent. The listener's currentUrl parameter shadows this field,
     * so navigation never changes it and exit() keeps testing the first URL.
     */
    private String currentUrl;
    private String rightUrl;

    private FrameLayout flVideoContainer;
    private View customView;
    /**
     * The URL where the right icon was last seen visible, used to bring the icon back when the
     * user returns to that page.
     */
    private String rightShowUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_web_view);
        mWebView = findViewById(R.id.web_view);
        findViewById(R.id.back).setOnClickListener(this);
        mTitleView = findViewById(R.id.base_title_name);
        currentUrl = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // An icon id of 0 means no right icon, and the same value later turns off the listener's
        // icon logic.
        int rightId = getIntent().getIntExtra(EXTRA_RIGHT_IMG_ID, 0);
        rightUrl = getIntent().getStringExtra(EXTRA_RIGHT_URL);
        flVideoContainer = findViewById(R.id.flVideoContainer);
        int backId = getIntent().getIntExtra(EXTRA_BACK_ICON, 0);
        if (rightId != 0) {//网络链接多的时候判断长一点的  用当前链接现实判断
            rightShowUrl = currentUrl;
            findViewById(R.id.base_right_lay).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.right_image)).setImageResource(rightId);
            findViewById(R.id.base_right_lay).setOnClickListener(this);
        } else {
            findViewById(R.id.base_right_lay).setVisibility(View.GONE);
        }
        if (backId != 0) {
            ((ImageView) findViewById(R.id.back)).setImageResource(backId);
        }
        // The substring title_visible=0 in the starting URL hides the whole title bar.
        if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("title_visible=0")) {
            findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            findViewById(R.id.title).setVisibility(View.VISIBLE);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            WebChromeClient.CustomViewCallback customViewCallback;

            @Override
            public void onReceivedTitle(WebView webView, String pageTitle) {
                super.onReceivedTitle(webView, pageTitle);
                // 标题 如果传了 优先显示传的
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    mTitleView.setText(pageTitle);
                }
                // The web view stays INVISIBLE from loadUrl until the first title arrives, which
                // hides the blank page while it loads.
                mWebView.setVisibility(View.VISIBLE);
            }

            //播放视频和复原窗口
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                DebugLog.i(TAG, "onShowCustomView");
                // Only one custom view is held at a time, and a second request is refused by
                // telling its callback at once that it was hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                super.onShowCustomView(view, callback);
                mWebView.setVisibility(View.GONE);
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);
                flVideoContainer.bringToFront();
                this.customViewCallback = callback;
                customView = view;
                // Rotation follows the sensor while video is shown (onHideCustomView gives it
                // back); onConfigurationChanged sets full screen in landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            @Override
            public void onHideCustomView() {
                DebugLog.i(TAG, "onHideCustomView");
                // Ignored when nothing is shown, so customViewCallback is never used before it is
                // set.
                if (customView == null) {
                    return;
                }
                super.onHideCustomView();
                mWebView.setVisibility(View.VISIBLE);
                flVideoContainer.setVisibility(View.GONE);
                flVideoContainer.removeAllViews();
                customView = null;
                // The callback runs after the container is emptied and customView is cleared, so a
                // later onShowCustomView is accepted.
                customViewCallback.onCustomViewHidden();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            @Override
            public void onRequestFocus(WebView webView) {
                DebugLog.i(TAG, "onRequestFocus");
            }
        });
        mTitleView.setText(title);

        if (currentUrl != null) {
            mWebView.setVisibility(View.INVISIBLE);
            mWebView.loadUrl(currentUrl);
        }

        mWebView.setUrlListener(new WebViewUrlListener() {
            @Override
            public void currentUrl(String currentUrl) {
                // Example with rightUrl R: starting at A, the icon shows and rightShowUrl is A.
                // Moving to B records B, and reaching R hides the icon. Returning to B matches
                // rightShowUrl and shows the icon again.
                if (rightId != 0 && !TextUtils.isEmpty(currentUrl)) {
                    if (currentUrl.equals(rightUrl)) {
                        findViewById(R.id.base_right_lay).setVisibility(View.GONE);
                    } else if (findViewById(R.id.base_right_lay).getVisibility() == View.VISIBLE) {
                        rightShowUrl = currentUrl;
                    } else {
                        if (!TextUtils.isEmpty(rightShowUrl) && rightShowUrl.equals(currentUrl))
                        findViewById(R.id.base_right_lay).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onJSBack() {
                exit();
            }

            @Override
            public void onJSClose() {
                finish();
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape makes the window full screen and portrait brings the status bar back; other
        // values leave the flags unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            break;
            case Configuration.ORIENTATION_LANDSCAPE: {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown runs.
        if (mWebView != null) mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                exit();
                break;
            case R.id.base_right_lay:
                if (!TextUtils.isEmpty(rightUrl)) {
                    // Started from the application context, which has no task of its own, so
                    // FLAG_ACTIVITY_NEW_TASK is needed. No right icon id is passed, so the new
                    // page hides its right area.
                    intent = new Intent(ViaFlyApp.getAppContext(), WebViewActivity.class);
                    intent.putExtra(EXTRA_URL, rightUrl);
                    intent.putExtra(EXTRA_BACK_ICON, R.mipmap.ic_float_captions_shrink);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ViaFlyApp.getAppContext().startActivity(intent);
                }
                break;
        }
    }

    private void exit() {
        // The substring back_icon=1 in the starting URL makes every back action close the page
        // instead of stepping through web history.
        if (currentUrl != null && currentUrl.contains("back_icon=1")) {
            finish();
        } else {
            // Web history is walked back only while a network is available; offline, the page
            // closes at once.
            boolean networkAvailable = NetWorkManager.getInstance(ViaFlyApp.getAppContext()).isNetworkAvailable();
            if (networkAvailable) {
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }

            } else {
                finish();
            }
        }
    }


    /**
     * Implemented here and handed to BrowserView. currentUrl receives each reported page URL,
     * onJSBack is handled like the back key, and onJSClose closes the activity.
     */
    public interface WebViewUrlListener {
        void currentUrl(String currentUrl);

        void onJSBack();

        void onJSClose();
    }
}
