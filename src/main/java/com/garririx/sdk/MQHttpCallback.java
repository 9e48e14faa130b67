package com.garririx.sdk;

/**
 * Answer of an HTTP helper: the response body, or "" when the request failed.
 */
public interface MQHttpCallback
{
    void response(String content);
}
