/*
 * The answer to one RequestExecutor call, delivered on the main thread.
 */
package com.tellelix.request.http;

public abstract class RequestCallback {
    public abstract void onFail(Exception e);

    public abstract void onSuccess(HttpResponse response);
}
