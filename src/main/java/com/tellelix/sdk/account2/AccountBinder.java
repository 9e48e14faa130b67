/*
 * Validates real-name and phone-binding input, sends it through BindApi, and answers the server
 * replies with messages, cache updates and dialog changes. The three handlers are shared static
 * callbacks, so static fields carry state from a request to its reply. bindPhone stores the phone
 * and the after-code flag, and phoneBindHandler reads them later. pendingRealName is set by
 * LoginApi when a login must wait for real-name authentication; realNameHandler clears it and
 * finishes that login on success.
 */
package com.tellelix.sdk.account2;

import android.text.TextUtils;

import com.tellelix.common.CommonUtils;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCache;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.account.BindApi;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.limit.LimitManager;
import com.tellelix.sdk.util.IdCardValidator;

public class AccountBinder {
    /**
     * Phone number from the latest bindPhone call, read by phoneBindHandler to store a masked copy
     * on success.
     */
    private static String pendingPhone = "";
    /**
     * Set by the latest bindPhone call; on success, true shows the result page and false closes
     * the dialog.
     */
    private static boolean loginAfterCode = false;
    /**
     * Set by LoginApi when a login succeeded but needs real-name authentication first; cleared
     * here once authentication succeeds.
     */
    protected static boolean pendingRealName = false;

    private static final IMidApiHandler<MidRealNameResult> realNameHandler = new IMidApiHandler<MidRealNameResult>() {
        public void onResult(MidRealNameResult result) {
            if(result.ret == 0) {
                // Status 1 gets a fixed notice instead of the server message.
                CommonUtils.showMessage(result.status == 1?"认证中，下一次登录需要重新认证。":result.msg);
                MidCache.setCache("mid_real_name_info", result);
                // Copies the new authentication state and age onto the cached login info and
                // pushes it to LimitManager, so limits follow the result.
                MidLoginInfo info = CacheManager.getInstance().getLoginInfo();
                if(info != null) {
                    info.hasIdAuth = result.hasIdAuth;
                    info.age = result.age;
                    LimitManager.getInstance().updateLoginInfo(info);
                }

                if(pendingRealName) {
                    pendingRealName = false;
                    // Completes the login that LoginApi held back, using the cached login info
                    // read above.
                    LoginApi.onLoginSuccess(info);
                }
            } else {
                CommonUtils.showMessage(result.msg);
            }

            // The channel handler gets every result, success or failure.
            CacheManager.getInstance().getChannelApi().getRealNameApiHandler().onResult(result);
        }
    };

    private static final IMidApiHandler<MidResult> phoneBindHandler = new IMidApiHandler<MidResult>() {
        public void onResult(MidResult result) {
            if(result.ret == 0) {
                CommonUtils.showMessage("成功");
                // Mask the phone number, keeping the first three and last two digits
                CacheManager.getInstance().getLoginInfo().phone = pendingPhone.replaceAll("(\\d{3})\\d+(\\d{2})", "$1******$2");
                // pendingPhone is emptied only on success. After a failure it keeps the number
                // until the next bindPhone.
                pendingPhone = "";
                if(loginAfterCode) {
                    DialogController.getInstance().showResult();
                } else {
                    DialogController.getInstance().dismiss();
                }
            } else {
                CommonUtils.showMessage(result.msg);
            }

        }
    };

    private static final IMidApiHandler<MidResult> verifyHandler = new IMidApiHandler<MidResult>() {
        public void onResult(MidResult result) {
            if(result.ret == 0) {
                DialogController.getInstance().showBindNewPhonePage();
            } else {
                CommonUtils.showMessage(result.msg);
            }

        }
    };

    public static void bindRealName(String name, String idCard) {
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
            // The ID format is checked locally only after both fields are non-empty, so an empty
            // name reports the empty-field message even with a bad ID.
            if(IdCardValidator.isValid(idCard)) {
                BindApi.bindIdCard(name, idCard, realNameHandler);
            } else {
                CommonUtils.showMessage("身份证号无效");
            }

        } else {
            CommonUtils.showMessage("姓名/身份证不能为空");
        }
    }

    public static void bindPhone(String phone, String code, boolean login) {
        if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
            // Both values are stored before the request so the shared handler can read them when
            // the reply arrives; a second call before that reply overwrites them.
            loginAfterCode = login;
            pendingPhone = phone;
            BindApi.bindPhone(phone, code, phoneBindHandler);
        } else {
            CommonUtils.showMessage("手机号/验证码不能为空");
        }
    }

    /**
     * Same as bindPhone with loginAfterCode false.
     */
    public static void bindPhone(String phone, String code) {
        bindPhone(phone, code, false);
    }

    /**
     * No empty check here. The request goes straight to BindApi.unbindPhone, and success opens the
     * page that binds the new phone.
     */
    public static void verifyPhone(String phone, String code) {
        BindApi.unbindPhone(phone, code, verifyHandler);
    }
}
