/*
 * Runs the SDK's login flows (token, SMS code, password, third-party payload and new-account
 * registration) through com.tellelix.sdk.account.LoginApi or PasswordRegisterApi. Every reply is
 * funnelled into loginResultHandler. A successful reply saves the session, then either finishes at
 * once through onLoginSuccess or waits for real-name authentication, which AccountBinder finishes
 * later through the same method. needsReauth is set on each call so that only a failed token login
 * drops the stored account. logoutAccount asks for confirmation before calling LogoffApi.
 */
package com.tellelix.sdk.account2;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.tellelix.common.CommonUtils;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.entity.result.MidResult;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.account.LogoffApi;
import com.tellelix.sdk.account.PasswordRegisterApi;
import com.tellelix.sdk.account.SessionCache;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.limit.LimitManager;

public class LoginApi {
    /**
     * Set true by loginWithToken and false by the other login and register calls; read when a
     * reply fails.
     */
    private static boolean needsReauth = false;

    private static final IMidApiHandler<MidLoginInfo> loginResultHandler = new IMidApiHandler<MidLoginInfo>() {
        public void onResult(MidLoginInfo info) {
            switch(info.ret) {
                // ret -1802 shows the sealed notice with the reply's time field, and no message is
                // shown.
                case -1802:
                    DialogController.getInstance().showSealedTip(info.time);
                    break;
                case 0:
                    // The session is saved before the real-name check, so it is stored even when
                    // login is held back.
                    SessionCache.save();
                    if(LoginApi.canCompleteLogin(info)) {
                        LoginApi.onLoginSuccess(info);
                    } else {
                        // Login completes once the real-name check succeeds
                        AccountBinder.pendingRealName = true;
                    }
                    break;
                default:
                    CommonUtils.showMessage(info.msg);
                    // After a failed token login the stored account is removed and the dialog is
                    // closed, or the fallback page is shown if it cannot close; an empty token
                    // runs the same steps.
                    if(needsReauth) {
                        CacheManager.getInstance().removeCurrentAccount();
                        if(!DialogController.getInstance().tryCloseDialog()) {
                            DialogController.getInstance().showFallbackPage();
                        }
                    }
            }
        }
    };

    private static final IMidApiHandler<MidLoginInfo> registerResultHandler = new IMidApiHandler<MidLoginInfo>() {
        public void onResult(MidLoginInfo info) {
            // Registration replies take exactly the login path, so a successful registration ends
            // in onLoginSuccess or a real-name hold.
            LoginApi.loginResultHandler.onResult(info);
        }
    };

    /**
     * Returns true when login may complete now. When idAuth > 0 and hasIdAuth == 0 it opens the
     * real-name notice page as a side effect and returns false.
     */
    private static boolean canCompleteLogin(MidLoginInfo info) {
        if(info.idAuth > 0 && info.hasIdAuth == 0) {
            DialogController.getInstance().showRealNameNoticePage();
            return false;
        } else {
            return true;
        }
    }

    public static void loginWithToken(String token) {
        if(TextUtils.isEmpty(token)) {
            CommonUtils.showMessage("登录过期，请重新登录。");
            CacheManager.getInstance().removeCurrentAccount();
            if(!DialogController.getInstance().tryCloseDialog()) {
                DialogController.getInstance().showFallbackPage();
            }
        } else {
            // The dialog is closed before the request, so nothing is shown until the reply is
            // handled.
            DialogController.getInstance().dismiss();
            needsReauth = true;
            com.tellelix.sdk.account.LoginApi.autoLogin(token, loginResultHandler);
        }
    }

    public static void loginWithCredentials(String phone, String code) {
        // Cleared before validation, so even rejected input resets the flag.
        needsReauth = false;
        if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
            com.tellelix.sdk.account.LoginApi.smsLogin(phone, code, loginResultHandler);
        } else {
            CommonUtils.showMessage("手机号或验证码不能为空");
        }

    }

    /**
     * Called directly after login, or later by AccountBinder once real-name succeeds. Accounts
     * without a phone go to the phone-binding page; others close the dialog. The channel handler is
     * notified last.
     */
    protected static void onLoginSuccess(MidLoginInfo info) {
        DialogController.getInstance().showFloat();
        LimitManager.getInstance().updateLoginInfo(info);
        if(TextUtils.isEmpty(info.phone)) {
            DialogController.getInstance().showBindPhonePage();
        } else {
            DialogController.getInstance().dismiss();
        }

        CacheManager.getInstance().getChannelApi().getLoginApiHandler().onResult(info);
    }

    public static void loginWithThirdParty(String payload) {
        needsReauth = false;
        // Only null is rejected here; an empty payload is still sent, together with a fixed
        // provider string.
        if(payload != null) {
            com.tellelix.sdk.account.LoginApi.otherLogin(payload, "jiguang", loginResultHandler);
        } else {
            CommonUtils.showMessage("登录参数不合法");
        }

    }

    public static void loginWithPassword(String username, String password) {
        needsReauth = false;
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            com.tellelix.sdk.account.LoginApi.accountLogin(username, password, loginResultHandler);
        } else {
            CommonUtils.showMessage("账号或密码不能为空");
        }

    }

    public static void logoutAccount() {
        // The login info is read when the confirmation opens, not when it is clicked.
        final MidLoginInfo current = CacheManager.getInstance().getLoginInfo();
        CommonUtils.showDialog("注销账号提示", "账号注销后，7天内你可以联系客服撤回注销，7天过后将永久注销账号，你确定要注销账号？", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With no login info or no uid, the confirm button does nothing; the dialog has no
                // cancel listener.
                if(current != null && current.uid != null) {
                    LogoffApi.logoff(current.uid, new IMidApiHandler<MidResult>() {
                        public void onResult(MidResult result) {
                            CommonUtils.showMessage(result.msg);
                            // The server message shows either way; only success closes the dialog
                            // and tells the channel about the logout.
                            if(result.ret == 0) {
                                DialogController.getInstance().dismiss();
                                CacheManager.getInstance().getChannelApi().onLogout();
                            }

                        }
                    });
                }

            }
        }, null);
    }

    public static void registerAccount(String username, String password) {
        needsReauth = false;
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // matches needs the whole string to fit, so this only requires at least one ASCII
            // letter anywhere: 12345 is rejected and a1 passes.
            if(!username.matches(".*[a-zA-Z]+.*")) {
                CommonUtils.showMessage("用户名必须包含字母");
            } else if(password.length() >= 4 && password.length() <= 16) {
                PasswordRegisterApi.register2(username, password, false, registerResultHandler);
            } else {
                CommonUtils.showMessage("密码必须在4-16之间");
            }
        } else {
            CommonUtils.showMessage("用户名/密码不能为空");
        }

    }
}
