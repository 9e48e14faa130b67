/*
 * Checks a password-reset request and sends it to PasswordRegisterApi.modifyPassword; the handler
 * shows the result page on success and does nothing on failure.
 */
package com.tellelix.sdk.account2;

import android.text.TextUtils;

import com.tellelix.common.CommonUtils;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.entity.result.MidResult;
import com.tellelix.sdk.account.PasswordRegisterApi;
import com.tellelix.sdk.dialog.DialogController;

public class PasswordResetApi {
    private static final IMidApiHandler<MidResult> resetHandler = new IMidApiHandler<MidResult>() {
        public void onResult(MidResult result) {
            if(result.ret == 0) {
                DialogController.getInstance().showResult();
            }

        }
    };

    public PasswordResetApi() {
    }

    public static void resetPassword(String phone, String code, String password) {
        if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password)) {
            // Uses the same inclusive 4 to 16 length rule as registration. The request passes
            // phone, password and code in that order, which differs from this method's parameter
            // order.
            if(password.length() >= 4 && password.length() <= 16) {
                PasswordRegisterApi.modifyPassword(phone, password, code, resetHandler);
            } else {
                CommonUtils.showMessage("密码必须在4-16之间");
            }
        } else {
            CommonUtils.showMessage("手机号/验证码/密码不能为空");
        }

    }
}
