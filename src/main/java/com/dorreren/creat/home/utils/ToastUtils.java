/*
 * Shows a short toast on the main thread, posting the same call to a main-looper Handler when
 * called from any other thread.
 */
package com.dorreren.creat.home.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorreren.creat.home.app.EspTouchApp;

/**
 * Toasts from any thread, on the application context.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(EspTouchApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // The posted call re-enters showToast on the main looper and takes the first branch.
            MAIN.post(() -> showToast(msg));
        }
    }
}
