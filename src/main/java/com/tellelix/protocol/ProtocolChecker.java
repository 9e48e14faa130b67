/*
 * Answers hasAgreeProtocol by delegating to the inherited checkProtocol with a false flag.
 */
package com.tellelix.protocol;

import android.content.Context;

public class ProtocolChecker extends ProtocolCheckerBase {

    @Override
    public void hasAgreeProtocol(Context context) {
        checkProtocol(context, false);
    }

}
