/*
 * Default protocol checker: it holds the callback and returns no protocol URL unless a subclass
 * overrides getProtocolUrl.
 */
package com.tellelix.protocol;

import android.content.Context;

/**
 * Shows the privacy-protocol dialog; its buttons answer the callback.
 */
public abstract class ProtocolCheckerBase implements IMidProtocol {
    private IMidProtocolCallback callback;

    /**
     * Set the callback before calling this, since the dialog is handed this checker, whose
     * callback its buttons answer.
     */
    public void checkProtocol(Context context, boolean fullscreen) {
        new ProtocolDialog(context, this, fullscreen).show();
    }

    @Override
    public String getProtocolUrl() {
        return null;
    }

    @Override
    public IMidProtocolCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(IMidProtocolCallback callback) {
        this.callback = callback;
    }
}
