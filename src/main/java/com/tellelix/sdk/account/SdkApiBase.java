/*
 * Gives every account API one RequestFactory, looked up by name from RequestFactoryProvider on
 * first use and reused after that.
 */
package com.tellelix.sdk.account;

import com.tellelix.api.BaseApi;
import com.tellelix.request.RequestFactory;
import com.tellelix.request.RequestFactoryProvider;

public abstract class SdkApiBase extends BaseApi {
    private static RequestFactory factory;

    public static RequestFactory getFactory() {
        if (factory == null) {
            factory = RequestFactoryProvider.getFactory("com.tellelix.sdk.request.factory");
        }

        return factory;
    }
}
