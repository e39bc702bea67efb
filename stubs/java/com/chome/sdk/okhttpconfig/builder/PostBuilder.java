// Replacement written for this project: POST request builder of the HTTP helper library.
package com.chome.sdk.okhttpconfig.builder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostBuilder extends OkHttpRequestBuilder<PostBuilder> {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private String mJsonParams = "";

    public PostBuilder(OkHttpClient client) {
        super(client);
    }

    /** The request body, a JSON string. */
    public PostBuilder jsonParams(String json) {
        mJsonParams = json;
        return this;
    }

    @Override
    protected Request.Builder request() {
        return new Request.Builder().url(mUrl).post(RequestBody.create(mJsonParams, JSON));
    }
}
