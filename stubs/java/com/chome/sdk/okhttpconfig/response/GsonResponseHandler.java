// Replacement written for this project: the response callback of the HTTP helper library, on Gson.
package com.chome.sdk.okhttpconfig.response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The body is parsed with Gson into T, the type argument of the anonymous subclass. Both callbacks
 * run on the main thread.
 */
public abstract class GsonResponseHandler<T> {

    private final Type mType;

    public GsonResponseHandler() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("GsonResponseHandler needs a type argument");
        }
        mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return mType;
    }

    /** response is null when the body is empty. */
    public abstract void onSuccess(int statusCode, T response);

    /** statusCode is 0 when no HTTP reply came. */
    public abstract void onFailure(int statusCode, String errorMsg);
}
