/*
 * A WebView subclass that passes its scroll and over-scroll events to one optional
 * OnScrollChangedCallback and lets that callback decide the result of touch handling. Each
 * override runs the superclass first, so the page still scrolls and responds normally. The
 * callback is only observed or asked afterwards. Setting a new callback replaces the old one, and
 * without one the view behaves like a plain WebView.
 */
package com.garritia.intelligence.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ObservableX5WebView extends WebView {

    private OnScrollChangedCallback onScrollChangedCallback;

    public ObservableX5WebView(final Context context) {
        super(context);
    }

    public ObservableX5WebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableX5WebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl,
                                   final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fired after the superclass has updated the scroll position, so l and t are the new
        // offsets and oldl and oldt the previous ones.
        if (onScrollChangedCallback != null) onScrollChangedCallback.onScroll(l,
                t,oldl,oldt);
    }

    protected void onOverScrolled (int scrollX, int scrollY, boolean clampedX,
            boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedX and clampedY report whether the scroll hit an edge on that axis.
        if (onScrollChangedCallback != null) onScrollChangedCallback.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass always handles the touch first, so scrolling and taps work whatever the
        // callback returns.
        boolean handled = super.onTouchEvent(ev);
        // A callback's answer replaces the superclass result; without one, the normal result is
        // returned.
        return onScrollChangedCallback != null ? onScrollChangedCallback.onTouchEvent(ev) : handled;
    }

    public final OnScrollChangedCallback getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    /**
     * Impliment in the activity/fragment/view that you want to listen to the webview
     */
    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
        boolean onTouchEvent(MotionEvent ev);
    }

    public final void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }
}
