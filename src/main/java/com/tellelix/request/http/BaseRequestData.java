/*
 * Builds the pieces of one HTTP request through chained calls: params in insertion order, the URL,
 * the method and a default scheme. Subclasses turn the params into a body or a query through
 * encodeParams and supply the content type. RequestExecutor then reads everything through
 * RequestData.
 */
package com.tellelix.request.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseRequestData implements RequestData {
    /**
     * LinkedHashMap keeps params in the order they were put; putting an existing key replaces its
     * value but keeps its place.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String url;
    /**
     * Stays GET until post is called; nothing here switches it back.
     */
    private String method = "GET";
    private String scheme = "https";

    public BaseRequestData put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public BaseRequestData putAll(Map<String, Object> values) {
        params.putAll(values);
        return this;
    }

    public BaseRequestData post() {
        method = "POST";
        return this;
    }

    public BaseRequestData url(String url) {
        this.url = url;
        return this;
    }

    public BaseRequestData setUrl(String url) {
        return url(url);
    }

    /**
     * The scheme is given only to a URL that names none; a configured host keeps its own.
     */
    public BaseRequestData useHttps() {
        scheme = "https";
        return this;
    }

    public BaseRequestData useHttp() {
        scheme = "http";
        return this;
    }

    @Override
    public String getUrl() {
        // A null URL stays null, and a URL that already names a scheme is returned unchanged.
        if (url == null || url.contains("://")) {
            return url;
        }
        // The leading // of a scheme-relative URL is dropped first, so //host/p and host/p both
        // become the scheme, then ://, then host/p.
        return scheme + "://" + url.replaceFirst("^//", "");
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Joins the params as key=value pairs separated by &, URL-encoding both parts in UTF-8; a
     * space becomes + and a null value becomes empty, so {a: x y, b: null} gives a=x+y&b=.
     */
    protected String encodeParams() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, Object> item : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(item.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(item.getValue() == null ? "" : item.getValue().toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
