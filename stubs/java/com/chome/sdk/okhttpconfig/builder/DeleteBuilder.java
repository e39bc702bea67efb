// Replacement written for this project: DELETE request builder of the HTTP helper library.
package com.chome.sdk.okhttpconfig.builder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DeleteBuilder extends OkHttpRequestBuilder<DeleteBuilder> {

    public DeleteBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    protected Request.Builder request() {
        return new Request.Builder().url(mUrl).delete();
    }
}
