/*
 * The parts of one request that RequestExecutor sends: URL, method, content type and body.
 */
package com.tellelix.request.http;

import java.util.Map;

public interface RequestData {
    String getUrl();

    String getMethod();

    Map<String, Object> getParams();

    String getContentType();

    String getBody();
}
