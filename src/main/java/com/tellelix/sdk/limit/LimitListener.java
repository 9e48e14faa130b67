package com.tellelix.sdk.limit;

/**
 * Hears the anti-addiction limit of the player logged in.
 */
public interface LimitListener {
    void onLimit(String msg);
}
