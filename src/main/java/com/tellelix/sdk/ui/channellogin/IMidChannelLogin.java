/*
 * Contract between the manager and a pluggable channel login: app and activity hooks, a login
 * trigger and a state query, plus a listener for reporting init results, tokens and page choices.
 */
package com.tellelix.sdk.ui.channellogin;

import android.content.Context;

/**
 * 渠道登录接口
 */
public interface IMidChannelLogin {

    void onAppCreate(IMidChannelLoginListener listener, Context context);

    void onActivityCreate(Context context);

    void login(Context context);

    boolean isLogin();

    /**
     * 渠道登录接口回调
     */
    interface IMidChannelLoginListener {

        /**
         * 渠道初始化回调
         *
         * @param success false：初始化失败；true：初始化成功
         */
        void onInit(boolean success);

        /**
         * 渠道登录回调
         */
        void onLogin(String token);

        void onCustomService();

        void onOtherLogin();

        void onFailLogin();
    }
}
