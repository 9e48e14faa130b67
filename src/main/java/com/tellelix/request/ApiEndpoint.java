/*
 * Lists server endpoints as a two-level tree. Host constants hold a primary host in path and a
 * spare host in spareHost; every other constant holds a parent host and a relative path.
 * getFullUrl joins the parent's host with the path, and uses the spare host when the config's
 * isSpare is set and the primary host is non-empty. setPath and switchDomain change a constant in
 * place, and each enum constant exists once, so changing a host changes the URL of every endpoint
 * under it.
 */
package com.tellelix.request;

import android.text.TextUtils;

import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;

public enum ApiEndpoint {
    HOT_CLOUD_HOST(""),
    SERVER_HOST("", ""),
    CENTER_HOST("", ""),
    CHAT_HOST(""),
    HOT_CLOUD_REGISTER(HOT_CLOUD_HOST, "/API/register"),
    HOT_CLOUD_LOAD_SDK_STEP(HOT_CLOUD_HOST, "/API/loadsdkstep"),
    CHAT_USER_CHECK(CHAT_HOST, "/API/user/check"),
    REGISTER(SERVER_HOST, "/user/registerV4"),
    AUTO_REGISTER(SERVER_HOST, "/user/auto_register"),
    LOGIN(SERVER_HOST, "/oauth2/authorize/v4"),
    CREATE_ORDER(SERVER_HOST, "/charge/create_order"),
    ALI_PAY(SERVER_HOST, "/pay/alipay"),
    ALI_PAY_WEB(SERVER_HOST, "/pay/alipay_web"),
    WX_PAY(SERVER_HOST, "/pay/weixin"),
    WX_PAY_WEB(SERVER_HOST, "/pay/weixin_web"),
    UNION_PAY(SERVER_HOST, "/pay/union"),
    BIND(SERVER_HOST, "/user/bindV4"),
    SMSCODE(SERVER_HOST, "/user/smscode"),
    MODIFY_PASSWORD(SERVER_HOST, "/user/modify_password"),
    BIND_IDCARD(SERVER_HOST, "/user/bindidV4"),
    NOTICE(SERVER_HOST, "/get/notice"),
    WX_ORDER_CHECK(SERVER_HOST, "/pay/weixin_query"),
    PAY_ORDER_CHECK(SERVER_HOST, "/pay/queryOrder"),
    ALI_ORDER_CHECK(SERVER_HOST, "/pay/alipay_query"),
    SEALED_USER_SHOW(SERVER_HOST, "/sealedUser/show"),
    BIND_EMAIL(SERVER_HOST, "/user/bindEmail"),
    SDK_EMAIL_CODE_PWD(SERVER_HOST, "/user/emailcode"),
    BIND_PHONE(SERVER_HOST, "/user/bindPhone"),
    UN_BIND_PHONE(SERVER_HOST, "/user/unbindPhone"),
    UN_BIND_EMAIL(SERVER_HOST, "/user/unbindEmail"),
    USER_CHECK(SERVER_HOST, "/API/user/check"),
    PUSH_ONLINE(SERVER_HOST, "/antiAddiction/updateOnlineTime"),
    PUSH_USER_ACTION(SERVER_HOST, "/antiAddiction/userActionSend"),
    FORUM(SERVER_HOST, "/appConfig/forum"),
    APP_CONFIG(SERVER_HOST, "/appConfig/config"),
    LOGOFF_USER(SERVER_HOST, "/user/logoffUser"),
    MID_TOKEN(CENTER_HOST, "/API/verifySdkUser"),
    MID_ORDER(CENTER_HOST, "/API/generateOrderId"),
    MID_USERID(CENTER_HOST, "/API/verifyToken"),
    SAVE_USER_INFO(CENTER_HOST, "/API/saveUserGameInfo"),
    MID_CHARGE(CENTER_HOST, "/API/checkChargeStatus"),
    MID_APP_CONFIG(CENTER_HOST, "/appConfig/config"),
    USER_CHECK_GUN_FU(CENTER_HOST, "/API/user/CheckGunFu"),
    SAVE_USER_GAME_DEVICE(CENTER_HOST, "/API/saveUserGameDevice");
    
    /**
     * parent is set only for path constants; for host constants path holds the host URL and
     * spareHost the alternative.
     */
    private ApiEndpoint parent;
    private String path;
    private String spareHost;

    private ApiEndpoint(ApiEndpoint parent, String path) {
        this.parent = parent;
        this.path = path;
    }

    /**
     * A host given only one value gets an empty spare host.
     */
    private ApiEndpoint(String host) {
        this(host, "");
    }

    /**
     * The host goes into path so that child endpoints can join parent.path and path.
     */
    private ApiEndpoint(String host, String spareHost) {
        this.path = host;
        this.spareHost = spareHost;
    }

    /**
     * Call it only on constants that have a parent. With config.isSpare true and a non-empty
     * primary, LOGIN gives SERVER_HOST.spareHost plus /oauth2/authorize/v4; otherwise it uses the
     * primary host.
     */
    public String getFullUrl() {
        MidConfig config = ConfigHolder.getInstance().getConfig();
        if (config == null || !config.isSpare || TextUtils.isEmpty(this.parent.path)) {
            return this.parent.path + this.path;
        }
        return this.parent.spareHost + this.path;
    }

    /**
     * Sets primary and spare to the same host, so isSpare no longer changes the result.
     */
    public void setPath(String host) {
        this.path = host;
        this.spareHost = host;
    }

    /**
     * Replaces the //s-new. and //c-new. prefixes in both hosts: with subdomain abc, a host
     * containing //s-new. becomes //abc.; hosts without either prefix stay as they are.
     */
    public void switchDomain(String subdomain) {
        this.path = this.path.replace("//s-new.", "//" + subdomain + ".");
        this.spareHost = this.spareHost.replace("//s-new.", "//" + subdomain + ".");
        this.path = this.path.replace("//c-new.", "//" + subdomain + ".");
        this.spareHost = this.spareHost.replace("//c-new.", "//" + subdomain + ".");
    }
}
