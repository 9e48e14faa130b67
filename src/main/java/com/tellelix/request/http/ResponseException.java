/*
 * Wraps a request failure together with its cause; RequestExecutor passes it to onFail.
 */
package com.tellelix.request.http;

public class ResponseException extends Exception {
    public ResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
