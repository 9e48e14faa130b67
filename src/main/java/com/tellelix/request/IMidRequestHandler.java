/*
 * Handler of one request's outcome: OnSuccess gets the parsed result, OnFail gets the exception.
 */
package com.tellelix.request;

public interface IMidRequestHandler<R> {
    void OnSuccess(R result);

    void OnFail(Exception e);
}
