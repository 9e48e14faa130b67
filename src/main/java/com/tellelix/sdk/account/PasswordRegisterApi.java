/*
 * Registers accounts and changes passwords, caching the login after a successful registration.
 * Both entry points write the static account and password fields, which the fixed callbacks read
 * when the reply arrives. A call made before an earlier reply returns therefore changes what that
 * reply stores. A successful registration is handled like a login: real-name and login info go to
 * MidCache, CacheManager stores them when an account is set, and the event API registers the user.
 */
package com.tellelix.sdk.account;

import android.text.TextUtils;

import com.tellelix.api.BaseApi;
import com.tellelix.common.CommonUtils;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCache;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.entity.MidLoginInfo;

/**
 * 注册，登录
 */
public final class PasswordRegisterApi extends SdkApiBase {
    private static IMidApiHandler<MidLoginInfo> registerHandler;
    private static IMidApiHandler<MidResult> modifyPasswordHandler;

    private static String account;
    private static String password;

    private static final IMidRequestHandler<MidLoginInfo> registerCallback = new IMidRequestHandler<MidLoginInfo>() {
        public void OnFail(Exception e) {
            MidLoginInfo info = new MidLoginInfo();
            info.ret = -1;
            info.msg = e.toString();
            if (registerHandler != null) {
                registerHandler.onResult(info);
            }
        }

        public void OnSuccess(MidLoginInfo loginInfo) {
            if (loginInfo.ret == 0) {
                // The user name and password come from the stored request fields, not from the
                // reply.
                loginInfo.userName = account;
                loginInfo.password = password;

                MidRealNameResult realNameResult = new MidRealNameResult();
                realNameResult.ret = 0;
                realNameResult.age = loginInfo.age;
                realNameResult.hasIdAuth = loginInfo.hasIdAuth;
                MidCache.setCache("mid_real_name_info", realNameResult);

                MidCache.setCache("mid_login_info", loginInfo);

                // Saved as an account-type login only when the account name is non-empty.
                if (!TextUtils.isEmpty(account)) {
                    CacheManager.getInstance().setLoginInfo(loginInfo, "account", password);
                }

                BaseApi.getEventApi().register(loginInfo.uid, loginInfo.isNew);
            }
            if (registerHandler != null) {
                registerHandler.onResult(loginInfo);
            }
        }
    };

    /**
     * Every reply and failure shows a toast, but the caller's handler runs only when ret is 0;
     * failures and non-zero replies never reach it.
     */
    private static final IMidRequestHandler<MidResult> modifyCallback = new IMidRequestHandler<MidResult>() {
        public void OnFail(Exception e) {
            e.printStackTrace();
            CommonUtils.showToast(e.getMessage());
        }

        public void OnSuccess(MidResult data) {
            CommonUtils.showToast(data.msg);
            if (data.ret == 0) {
                if (!TextUtils.isEmpty(account)) {
                    // The stored password changes only after the server accepts the change with
                    // ret 0.
                    CacheManager.getInstance().updatePassword(account, password);
                }
                if (modifyPasswordHandler != null) {
                    modifyPasswordHandler.onResult(data);
                }
            }
        }
    };

    public static void modifyPassword(String account, String password, String smsCode, IMidApiHandler<MidResult> callback) {
        PasswordRegisterApi.account = account;
        PasswordRegisterApi.password = password;
        modifyPasswordHandler = callback;
        getFactory().getRequest("MidSdkModifyPassword").sendL(new Object[] { account, password, smsCode }, MidResult.class, modifyCallback);
    }

    public static void register2(String account, String password, boolean autoLogin, IMidApiHandler<MidLoginInfo> callback) {
        registerHandler = callback;

        PasswordRegisterApi.account = account;
        PasswordRegisterApi.password = password;
        // autoLogin is sent as the third parameter, and the reply is treated as a login result by
        // registerCallback.
        getFactory().getRequest("MidSdkRegister").sendL(new Object[] { account, password, autoLogin }, MidLoginInfo.class, registerCallback);
    }
}
