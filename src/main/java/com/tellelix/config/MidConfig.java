package com.tellelix.config;

import android.content.Context;

import java.util.Map;

/**
 * The SDK settings: read from the settings file in assets at init, then merged with the app config
 * that the server answers.
 */
public class MidConfig {
    public transient Context context;
    public String appId;
    public String appKey;
    public String version;
    public String platform;
    public String adsrc;
    public String midId;
    public String udid;
    public String idfa;
    public String packageName;
    public boolean openFloat;
    public boolean isSpare;
    public String agreementTipsUrl;
    public String channelApi;
    public String application;
    public Map<String, String> hosts;

    public String protocol;
    public String userProtocol;
    public String privacyProtocol;
    public String forum;
    public String forumHost;
    public String forumApiHost;
    public String forumShareHost;
    public String customerHost;
    public String customerApiHost;
    public String miniGamesUrl;
    public String forumAppPackageName;
    public String forumAppDownloadUrl;
    public String forumAppGameId;
    public int loginTimeLimitFront;
    public int loginTimeLimitAfter;
}
