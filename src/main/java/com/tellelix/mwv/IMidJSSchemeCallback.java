package com.tellelix.mwv;

public interface IMidJSSchemeCallback {
    /**
     * Hears each URL of the page's scheme; true when it was handled.
     */
    boolean onResult(String url);
}
