/*
 * Sends the user logoff request and returns the app-config request sender. logoff builds a new
 * callback for each call, which forwards the reply to the given handler. On failure that callback
 * sends a result with ret -1 and no message. getAppConfigRequest only looks up the MidAppConfig
 * sender from the shared factory and leaves sending to the caller.
 */
package com.tellelix.sdk.account;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.RequestSender;
import com.tellelix.sdk.entity.MidNotice;

public final class LogoffApi extends SdkApiBase {
    private static IMidApiHandler<MidNotice> noticeHandler;

    private static final IMidRequestHandler<MidNotice> noticeCallback = new IMidRequestHandler<MidNotice>() {
        public void OnFail(Exception exception) {
            if(noticeHandler!=null) {
                MidNotice result = new MidNotice();
                result.ret = -1;
                result.msg = exception.toString();

                noticeHandler.onResult(result);
            }
        }

        public void OnSuccess(MidNotice result) {
            if(noticeHandler!=null) {
                noticeHandler.onResult(result);
            }
        }
    };


    /**
     * The handler is captured per call, so overlapping logoff calls each reach their own handler.
     */
    public static void logoff(String uid, final IMidApiHandler<MidResult> handler ) {
        getFactory().getRequest("MidLogoffUser").sendL(new String[] { uid }, MidResult.class, new IMidRequestHandler<MidResult>() {
            public void OnSuccess(MidResult result) {
                handler.onResult(result);
            }

            public void OnFail(Exception e) {
                MidResult r = new MidResult();
                r.ret = -1;
                handler.onResult(r);
            }

        });
    }

    public static RequestSender getAppConfigRequest() {
        return getFactory().getRequest("MidAppConfig");
    }
}
