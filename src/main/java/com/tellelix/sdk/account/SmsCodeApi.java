/*
 * Requests SMS verification codes for the bind, unbind, user-name and registration flows through
 * one request and shows the outcome as a toast. Each method sets the static smsScene and handler
 * before sending, and the shared callback reads both when the reply arrives. Only a reply with ret
 * 0 reaches the handler. Thrown failures and non-zero replies show a toast and nothing else.
 */
package com.tellelix.sdk.account;

import com.tellelix.common.CommonUtils;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCache;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;

/**
 * 发送手机短信相关，获取验证码
 */
public final class SmsCodeApi extends SdkApiBase {
    /**
     * Only sendRegisterSmsCode sets this to 6, which selects the longer success toast; it goes
     * back to 0 once that toast has been shown.
     */
    private static int smsScene;
    private static IMidApiHandler<MidResult> smsHandler;

    private static final IMidRequestHandler<MidResult> smsCallback = new IMidRequestHandler<MidResult>() {
        public void OnFail(Exception e) {
            e.printStackTrace();
            CommonUtils.showToast("获取验证码失败：error，"+e.getMessage());
        }

        public void OnSuccess(MidResult result) {
            if (result.ret == 0) {
                if (smsScene == 6) {
                    CommonUtils.showToast("获取验证码成功,若未收到验证码,请切换用户名注册/登录。");
                    smsScene = 0;
                } else {
                    CommonUtils.showToast("获取验证码成功");
                }
                if (smsHandler != null) {
                    smsHandler.onResult(result);
                }
            } else {
                CommonUtils.showToast("获取验证码失败："+result.msg);
            }
        }
    };

    public static void sendBindSmsCode(String phone, IMidApiHandler<MidResult> callback) {
        smsScene = 0;
        smsHandler = callback;
        // The bind and unbind calls add the access token from the shared string cache; the
        // user-name and register calls send three parameters without it.
        getFactory().getRequest("MidSdkSmsCode").sendL(new Object[] { phone, 3, "phone", MidCache.getSharedString("mid_access_token") }, MidResult.class, smsCallback);
    }

    public static void sendUnbindSmsCode(String phone, IMidApiHandler<MidResult> callback){
        smsScene = 0;
        smsHandler = callback;
        getFactory().getRequest("MidSdkSmsCode").sendL(new Object[] { phone, 4, "phone", MidCache.getSharedString("mid_access_token") }, MidResult.class, smsCallback);
    }

    /**
     * 按用户名发送短信验证码
     */
    public static void sendUsernameSmsCode(String account, IMidApiHandler<MidResult> callback) {
        smsScene = 0;
        smsHandler = callback;
        getFactory().getRequest("MidSdkSmsCode").sendL(new Object[] { account, 2, "username" }, MidResult.class, smsCallback);
    }

    /**
     * 注册手机短信验证码
     */
    public static void sendRegisterSmsCode(String phone, IMidApiHandler<MidResult> callback){
        smsScene = 6;
        smsHandler = callback;
        getFactory().getRequest("MidSdkSmsCode").sendL(new Object[] { phone, 6, "phone" }, MidResult.class, smsCallback);
    }

}
