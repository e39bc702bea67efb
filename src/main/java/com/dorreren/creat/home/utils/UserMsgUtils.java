/*
 * Keeps the user's identity in the private user_msg preferences: an id created once and then
 * reused, which OkHttpUtils sends in each request's uuid header, and the bound phone number.
 */
package com.dorreren.creat.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 用户信息: the uuid is made on first use and kept; the phone number is "" until one is bound.
 */
public class UserMsgUtils {

    private static final String FILE = "user_msg";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls cannot each make a different id; with the dashes removed the
     * id is 32 hex characters, and the later read returns it before apply() reaches disk.
     */
    public static synchronized String getUuId(Context context) {
        String uuid = sp(context).getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp(context).edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getPhone(Context context) {
        return sp(context).getString("phone", "");
    }

    public static void setPhone(Context context, String phone) {
        sp(context).edit().putString("phone", phone).apply();
    }
}
