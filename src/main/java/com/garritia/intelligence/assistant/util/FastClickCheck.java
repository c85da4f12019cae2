/*
 * Debounces clicks for the whole app with one shared timestamp and view id. A click that comes
 * within 1000 ms of the last accepted click is rejected. changActivity resets the timestamp to 0,
 * so the first click on a new screen always passes. Both checks return true when the click may be
 * handled.
 */
package com.garritia.intelligence.assistant.util;

/**
 * Check fast click within 1s.
 *
 */
public class FastClickCheck {
    private static long lastClickTime;
    private static int lastViewId = 0;
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * 切换页面
     */
    public static void changActivity() {
        lastClickTime = 0;
    }

    /**
     * 快速点击检查
     *
     * @return true 不是快速点击，可以响应；false 是快速点击
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        // Only accepted clicks move lastClickTime, so a burst of rejected taps cannot keep
        // extending the window. A difference of 0 ms, or a clock that went backwards, fails the ">
        // 0" test and is accepted.
        if ((curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME && curClickTime - lastClickTime > 0) {
            flag = true;
        } else {
            lastClickTime = curClickTime;
        }
        return !flag;
    }

    /**
     * 快速点击检查
     *
     * @return true 不是快速点击或点击了不同的控件，可以响应；false 是快速点击
     */
    public static boolean isFastClickCheckView(int viewId) {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME && curClickTime - lastClickTime > 0) {
            flag = true;
            // Inside the window, a click on a different view is accepted and its id is recorded,
            // but lastClickTime is not moved. The window therefore still counts from the earlier
            // accepted click.
            if (viewId != lastViewId) {
                lastViewId = viewId;
                return true;
            }
        } else {
            lastClickTime = curClickTime;
            lastViewId = viewId;
            return true;
        }
        return !flag;
    }
}
