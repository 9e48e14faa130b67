/*
 * Runs the auto, account, SMS and third-party logins through one request. On success it caches the
 * login and real-name state before notifying the caller. Each entry point sets the static
 * loginType, then doLogin stores the credentials and handler and builds the parameter array.
 * loginCallback reads those same static fields when the reply arrives, so a later call made before
 * that reply changes how the reply is recorded. A successful reply is written to MidCache and
 * CacheManager, reported as step 10, and registered with the event API.
 */
package com.tellelix.sdk.account;

import android.text.TextUtils;

import com.tellelix.api.ApiHelper;
import com.tellelix.api.BaseApi;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCache;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.log.MidLog;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.entity.MidLoginInfo;

/**
 * 用户登录相关api
 */
public final class LoginApi extends SdkApiBase {
    private static IMidApiHandler<MidLoginInfo> loginHandler;
    private static final IMidRequestHandler<MidLoginInfo> loginCallback = new IMidRequestHandler<MidLoginInfo>() {
        public void OnFail(Exception e) {
            MidLoginInfo info = new MidLoginInfo();
            info.ret = -1;
            info.msg = e.toString();
            if (loginHandler != null) {
                loginHandler.onResult(info);
            }
        }

        public void OnSuccess(MidLoginInfo loginInfo) {
            if (loginInfo.ret == 0) {
                // Third-party logins take the user name from the reply's phone field. Other types
                // use the stored account, which auto login leaves as it was after the previous
                // login.
                loginInfo.userName = "other".equals(loginType) ? loginInfo.phone : userAccount;
                loginInfo.password = userPassword;

                // The real-name state is built from the login reply itself, copying age and
                // hasIdAuth with ret 0, and is cached under its own key.
                MidRealNameResult realNameResult = new MidRealNameResult();
                realNameResult.ret = 0;
                realNameResult.age = loginInfo.age;
                realNameResult.hasIdAuth = loginInfo.hasIdAuth;
                MidCache.setCache("mid_real_name_info", realNameResult);

                MidCache.setCache("mid_login_info", loginInfo);

                CacheManager.getInstance().setLoginInfo(loginInfo, loginType, userPassword);


                ApiHelper.reportStep(10);
                BaseApi.getEventApi().register(loginInfo.uid, loginInfo.isNew);
            }
            // The handler receives every reply, including those with a non-zero ret, and is called
            // after any caching.
            if (loginHandler != null) {
                loginHandler.onResult(loginInfo);
            }
        }
    };

    /**
     * Read by doLogin and by loginCallback at reply time; it stays sms until a login method
     * changes it.
     */
    private static String loginType = "sms";
    private static String userAccount;
    private static String userPassword;

    public static void autoLogin(String token, IMidApiHandler<MidLoginInfo> callback) {
        loginType = "auto";
        MidLog.d("login info autoLogin: ");
        doLogin(token, null, null, "autologin", callback);
    }

    public static void accountLogin(String account, String password, IMidApiHandler<MidLoginInfo> callback) {
        loginType = "account";
        doLogin(account, password, null, null, callback);
    }
    public static void smsLogin(String phone, String smsCode, IMidApiHandler<MidLoginInfo> callback) {
        loginType = "sms";
        MidLog.d("login sms2: " +phone);
        doLogin(phone, null, smsCode, null, callback);
    }

    public static void otherLogin(String openId, String accessToken, IMidApiHandler<MidLoginInfo> callback) {
        loginType = "other";
        doLogin(openId, "", "", accessToken, callback);
    }

    private static void doLogin(String account, String pwd, String smsCode, String accessToken, IMidApiHandler<MidLoginInfo> callback) {
        // Auto login keeps the account and password from the earlier login, so the success path
        // can still fill userName and password.
        if(!"auto".equals(loginType)){
            userAccount = account;
            userPassword = pwd;
        }

        loginHandler = callback;

        ApiHelper.reportStep(5);

        // Trace: autoLogin passes accessToken "autologin" with a null pwd and sends {token, "",
        // "", "autologin"}. smsLogin sends {phone, "", code}. otherLogin with a non-empty token
        // sends {openId, "", "", token}.
        if (!TextUtils.isEmpty(smsCode) || !TextUtils.isEmpty(accessToken)) {
            if (TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(accessToken)) {
                getFactory().getRequest("MidSdkLogin").sendL(new String[] { account, "", "", accessToken }, MidLoginInfo.class, loginCallback);
            } else {
                getFactory().getRequest("MidSdkLogin").sendL(new String[] { account, "", smsCode }, MidLoginInfo.class, loginCallback);
            }
        } else {
            // Account login sends {account, pwd}, or null params when either is null; otherLogin
            // with an empty token also ends up here and sends {openId, ""}.
            getFactory().getRequest("MidSdkLogin").sendL(account == null || pwd == null ? null : new String[] { account, pwd }, MidLoginInfo.class, loginCallback);
        }
    }
}
