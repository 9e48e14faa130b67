/*
 * Checked exception for an HTTP status; for code 404 its message reads http status 404.
 */
package com.tellelix.request;

public class HttpStatusException extends Exception {
    private final int statusCode;

    public HttpStatusException(int statusCode) {
        super("http status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
