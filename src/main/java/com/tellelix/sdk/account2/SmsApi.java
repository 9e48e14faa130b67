/*
 * Sends SMS codes through SmsCodeApi for binding, unbinding, registration, and a phone or
 * username. All four share one handler that refreshes the current page on success and stays silent
 * on failure.
 */
package com.tellelix.sdk.account2;

import android.text.TextUtils;

import com.tellelix.common.CommonUtils;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.entity.result.MidResult;
import com.tellelix.sdk.account.SmsCodeApi;
import com.tellelix.sdk.dialog.DialogController;

public class SmsApi {
    private static final IMidApiHandler<MidResult> smsHandler = new IMidApiHandler<MidResult>() {
        public void onResult(MidResult result) {
            if(result.ret == 0) {
                DialogController.getInstance().refreshPage();
            }

        }
    };

    public SmsApi() {
    }

    public static void sendBindCode(String phone) {
        if(TextUtils.isEmpty(phone)) {
            CommonUtils.showMessage("手机号不能为空");
        } else {
            SmsCodeApi.sendBindSmsCode(phone, smsHandler);
        }
    }

    /**
     * Accepts a phone number or a username, as the empty-field message says; only emptiness is
     * checked.
     */
    public static void sendCodeForAccount(String account) {
        if(TextUtils.isEmpty(account)) {
            CommonUtils.showMessage("手机号/用户名不能为空");
        } else {
            SmsCodeApi.sendUsernameSmsCode(account, smsHandler);
        }
    }

    public static void sendRegisterCode(String phone) {
        if(TextUtils.isEmpty(phone)) {
            CommonUtils.showMessage("手机号不能为空");
        } else {
            SmsCodeApi.sendRegisterSmsCode(phone, smsHandler);
        }
    }

    /**
     * Unlike the other senders, there is no empty check here: the phone goes to SmsCodeApi as
     * given.
     */
    public static void sendUnbindCode(String phone) {
        SmsCodeApi.sendUnbindSmsCode(phone, smsHandler);
    }
}
