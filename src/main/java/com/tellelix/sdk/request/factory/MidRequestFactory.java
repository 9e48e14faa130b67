/*
 * Resolves a request type name to a sender by prefixing the impl package, so "MidLogin" names
 * com.tellelix.sdk.request.impl.MidLogin.
 */
package com.tellelix.sdk.request.factory;

import com.tellelix.request.RequestFactory;
import com.tellelix.request.RequestSender;

/**
 * MID请求工厂
 */
public class MidRequestFactory extends RequestFactory {
    @Override
    public RequestSender getRequest(String type) {
        String clsName = "com.tellelix.sdk.request.impl." + type;
        return getInstance(clsName);
    }
}
