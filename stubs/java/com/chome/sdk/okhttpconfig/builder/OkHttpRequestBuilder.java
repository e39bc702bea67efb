// Replacement written for this project: request builders of the HTTP helper library, on OkHttp.
package com.chome.sdk.okhttpconfig.builder;

import android.os.Handler;
import android.os.Looper;

import com.chome.sdk.okhttpconfig.response.GsonResponseHandler;
import com.chome.sdk.okhttpconfig.util.GsonUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared part of the GET, POST and DELETE builders. Each setter returns the builder's own type, so
 * the calls chain in any order.
 */
public abstract class OkHttpRequestBuilder<B extends OkHttpRequestBuilder<B>> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final OkHttpClient mClient;
    protected String mUrl;
    protected Object mTag;
    protected Map<String, String> mParams;

    protected OkHttpRequestBuilder(OkHttpClient client) {
        mClient = client;
    }

    @SuppressWarnings("unchecked")
    public B url(String url) {
        mUrl = url;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B tag(Object tag) {
        mTag = tag;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B params(Map<String, String> params) {
        mParams = params;
        return (B) this;
    }

    protected abstract Request.Builder request();

    public <T> void enqueue(final GsonResponseHandler<T> handler) {
        Request.Builder builder;
        try {
            builder = request();
        } catch (IllegalArgumentException e) {
            MAIN.post(() -> handler.onFailure(0, e.getMessage()));
            return;
        }
        if (mTag != null) {
            builder.tag(mTag);
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> handler.onFailure(0, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    MAIN.post(() -> handler.onFailure(code, String.valueOf(e.getMessage())));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    final String msg = response.message().isEmpty() ? body : response.message();
                    MAIN.post(() -> handler.onFailure(code, msg));
                    return;
                }
                T result;
                try {
                    result = body.trim().isEmpty() ? null : GsonUtil.<T>fromJson(body, handler.getType());
                } catch (RuntimeException e) {
                    MAIN.post(() -> handler.onFailure(code, "fail parse gson, body=" + body));
                    return;
                }
                MAIN.post(() -> handler.onSuccess(code, result));
            }
        });
    }
}
