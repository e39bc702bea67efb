/*
 * Static tap debounce whose last accepted time is shared by every caller, so a tap on one button
 * also blocks a quick tap on another.
 */
package com.dorreren.creat.home.utils;

import android.os.SystemClock;

/**
 * 防止重复点击: a second tap within 500 ms is refused.
 */
public class ClickUtil {

    private static final long MIN_INTERVAL = 500;
    /**
     * Starts one interval back, so the first call passes even when elapsedRealtime is still under
     * 500 ms.
     */
    private static long lastClickTime = -MIN_INTERVAL;

    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
