/*
 * Reads and writes the sound switch under the key "ring" through GroupUtil; it is on only when the
 * stored value is "1".
 */
package com.dorreren.creat.home.utils;

import android.content.Context;

/**
 * 声音开关
 */
public class MediaUtil {

    public static boolean isShowPlayRing(Context context) {
        return GroupUtil.isOn(context, "ring");
    }

    public static void setPlayRing(Context context, String value) {
        GroupUtil.set(context, "ring", value);
    }
}
