package com.dorreren.creat.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 分组显示开关. The setting switches (group, vibration, sound) are kept as "1" on / "0" off, off by
 * default, in one settings file.
 */
public class GroupUtil {

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    static boolean isOn(Context context, String key) {
        return "1".equals(sp(context).getString(key, "0"));
    }

    static void set(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean isShowGroup(Context context) {
        return isOn(context, "group");
    }

    public static void setGroup(Context context, String value) {
        set(context, "group", value);
    }
}
