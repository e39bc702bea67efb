package com.dorreren.creat.home.utils;

import android.util.Log;

public class Logger {

    private static final int CHUNK = 3000;

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Long text as errors, in pieces that logcat does not cut. */
    public static void LongE(String tag, String msg) {
        String text = String.valueOf(msg);
        for (int i = 0; i < text.length(); i += CHUNK) {
            Log.e(tag, text.substring(i, Math.min(text.length(), i + CHUNK)));
        }
    }
}
