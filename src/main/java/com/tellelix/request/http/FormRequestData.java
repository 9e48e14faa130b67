/*
 * Form-encoded request: a GET puts the encoded params in the query string, and a POST sends them
 * as the body.
 */
package com.tellelix.request.http;

public class FormRequestData extends BaseRequestData {
    @Override
    public String getUrl() {
        String url = super.getUrl();
        if ("GET".equals(getMethod()) && !getParams().isEmpty()) {
            // Appends with & when the URL already has a query, so host/p?x=1 with param a=1
            // becomes host/p?x=1&a=1.
            return url + (url.contains("?") ? "&" : "?") + encodeParams();
        }
        return url;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public String getBody() {
        return encodeParams();
    }
}
