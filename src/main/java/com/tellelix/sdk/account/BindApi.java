/*
 * Sends phone bind, phone unbind and ID-card real-name requests through the shared request factory
 * and passes each reply to the caller's handler. Each public method stores its callback in a
 * static field and sends with one of two fixed request callbacks, which read that field when the
 * reply arrives. The two phone calls share one handler slot and the ID-card call uses the other.
 * Failures become a result with ret -1 and the exception message.
 */
package com.tellelix.sdk.account;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCache;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.sdk.CacheManager;

/**
 * 绑定相关api
 */
public final class BindApi extends SdkApiBase {
    /**
     * Set by bindIdCard and read by realNameCallback only when the reply arrives, so a newer
     * bindIdCard call sends any pending reply to the newer handler.
     */
    private static IMidApiHandler<MidRealNameResult> realNameHandler;
    private static IMidApiHandler<MidResult> resultHandler;

    /**
     * Shared by bindPhone and unbindPhone; when the stored handler is null, the reply is dropped.
     */
    private static final IMidRequestHandler<MidResult> phoneCallback = new IMidRequestHandler<MidResult>() {
        // A thrown failure becomes a MidResult with ret -1 and the exception message, so the
        // caller gets the same result type for both outcomes.
        public void OnFail(Exception e) {
            if (resultHandler != null) {
                MidResult r = new MidResult();
                r.ret = -1;
                r.msg = e.getMessage();
                resultHandler.onResult(r);
            }
        }

        public void OnSuccess(MidResult data) {
            if (resultHandler != null) {
                resultHandler.onResult(data);
            }
        }
    };

    private static final IMidRequestHandler<MidRealNameResult> realNameCallback = new IMidRequestHandler<MidRealNameResult>() {
        public void OnFail(Exception e) {
            if (realNameHandler != null) {
                MidRealNameResult r = new MidRealNameResult();
                r.ret = -1;
                r.msg = e.getMessage();
                realNameHandler.onResult(r);
            }
        }

        public void OnSuccess(MidRealNameResult data) {
            if (realNameHandler != null) {
                realNameHandler.onResult(data);
            }
        }
    };


    public static void bindPhone(String phone, String verifyCode, IMidApiHandler<MidResult> callback) {
        resultHandler = callback;
        // The token is read from the cached login info, so this expects a completed login;
        // parameters go as phone, code, token.
        getFactory().getRequest("MidSdkBindPhone").sendL(new Object[] { phone, verifyCode, CacheManager.getInstance().getLoginInfo().token }, MidResult.class, phoneCallback);

    }

    public static void unbindPhone(String phone, String verifyCode, IMidApiHandler<MidResult> callback) {
        resultHandler = callback;
        // The token here is read from the shared string cache under mid_access_token rather than
        // from the cached login info.
        getFactory().getRequest("MidSdkUnbindPhone").sendL(new Object[] { phone, verifyCode, MidCache.getSharedString("mid_access_token") }, MidResult.class, phoneCallback);
    }

    public static void bindIdCard(String name, String idCard, IMidApiHandler<MidRealNameResult> callback) {

        realNameHandler = callback;
        // Parameters go as name, ID number, token; failures reach the handler through
        // realNameCallback as ret -1.
        getFactory().getRequest("MidSdkBindIdCard").sendL(new Object[] { name, idCard, CacheManager.getInstance().getLoginInfo().token }, MidRealNameResult.class, realNameCallback);
    }
}
