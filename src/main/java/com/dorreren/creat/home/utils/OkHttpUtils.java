package com.dorreren.creat.home.utils;

import com.chome.sdk.okhttpconfig.builder.DeleteBuilder;
import com.chome.sdk.okhttpconfig.builder.GetBuilder;
import com.chome.sdk.okhttpconfig.builder.PostBuilder;
import com.dorreren.creat.home.app.EspTouchApp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One HTTP client for the app. Every request carries the user's uuid in the "uuid" header, so the
 * server knows whose devices and groups a GET asks for.
 */
public class OkHttpUtils {

    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("uuid", UserMsgUtils.getUuId(EspTouchApp.getInstance()))
                            .build()))
                    .build();
        }
        return client;
    }

    public static GetBuilder getInstanceGet() {
        return new GetBuilder(client());
    }

    public static PostBuilder getInstancePost() {
        return new PostBuilder(client());
    }

    public static DeleteBuilder getInstanceDelete() {
        return new DeleteBuilder(client());
    }
}
