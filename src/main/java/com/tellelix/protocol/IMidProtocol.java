/*
 * Privacy-protocol check: the protocol URL, and the callback that hears agree or disagree.
 */
package com.tellelix.protocol;

import android.content.Context;

public interface IMidProtocol {
    void hasAgreeProtocol(Context context);

    String getProtocolUrl();

    IMidProtocolCallback getCallback();

    void setCallback(IMidProtocolCallback callback);
}
