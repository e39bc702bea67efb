/*
 * Looks up string resources through the application instance's current resources.
 */
package com.dorreren.creat.home.utils;

import com.dorreren.creat.home.app.EspTouchApp;

public class WordUtil {

    public static String getString(int resId) {
        return EspTouchApp.getInstance().getString(resId);
    }
}
