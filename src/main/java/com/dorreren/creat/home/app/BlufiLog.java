package com.dorreren.creat.home.app;

import android.util.Log;

/**
 * 配网日志, tagged with the class that writes it.
 */
public class BlufiLog {

    private final String mTag;

    public BlufiLog(Class<?> cls) {
        mTag = cls.getSimpleName();
    }

    public void d(String msg) {
        Log.d(mTag, msg);
    }

    public void w(String msg) {
        Log.w(mTag, msg);
    }
}
