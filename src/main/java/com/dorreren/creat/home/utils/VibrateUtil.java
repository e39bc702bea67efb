/*
 * Reads and writes the vibration switch under the key "shock" through GroupUtil; it is on only
 * when the stored value is "1".
 */
package com.dorreren.creat.home.utils;

import android.content.Context;

/**
 * 震动开关
 */
public class VibrateUtil {

    public static boolean isShowShock(Context context) {
        return GroupUtil.isOn(context, "shock");
    }

    public static void setShock(Context context, String value) {
        GroupUtil.set(context, "shock", value);
    }
}
