/*
 * Process-wide store for login data. The current MidLoginInfo and event params are kept in memory.
 * An encrypted JSON cache, saved as one string through MidCache, holds the last account
 * credentials, the last SMS phone and the current user under the keys account, sms and cur. init
 * loads the cache once. setLoginInfo, updatePassword and removeCurrentAccount change it and save
 * the whole cache back, while the getters read the in-memory copy. clearLoginState drops only the
 * in-memory session.
 */
package com.tellelix.sdk;

import android.text.TextUtils;

import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidCache;
import com.tellelix.entity.MidEventParams;
import com.tellelix.log.MidLog;
import com.tellelix.sdk.crypto.CacheCipher;
import com.tellelix.sdk.entity.MidLoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {
    /**
     * Decrypted copy of the stored cache; it is null until it is loaded or first written.
     */
    private JSONObject cache;
    private MidBaseChannelApi channelApi;
    private MidLoginInfo loginInfo = null;
    private MidEventParams eventParams = null;

    private CacheManager() {
    }

    /**
     * An auto login leaves the cache untouched. An sms login stores the phone and shows it masked;
     * an account login stores the name and password. Any other type stores neither but still
     * replaces cur. Each saved change rewrites the whole encrypted cache.
     */
    private void saveLoginToCache(MidLoginInfo loginInfo, String loginType, String password) {
        if ("auto".equals(loginType)) {
            return;
        }
        if (cache == null) {
            cache = new JSONObject();
        }
        JSONObject o = new JSONObject();
        JSONObject current = new JSONObject();
        try {
            String displayName = loginInfo.userName;
            if ("sms".equals(loginType)) {
                o.put("phone", displayName);
                // Keeps the first three and the last two digits; for example, 13812345678 becomes
                // 138******78. A run of fewer than six digits is left as it is.
                displayName = displayName.replaceAll("(\\d{3})\\d+(\\d{2})", "$1******$2");
                cache.put(loginType, o);
            } else if ("account".equals(loginType)) {
                o.put("name", loginInfo.userName);
                o.put("password", password);
                cache.put(loginType, o);
            }
            current.put("name", displayName);
            // A null token is stored as an empty string, so the key exists for getCurrentAccount
            // and hasCurrentToken.
            current.put("token", loginInfo.token != null ? loginInfo.token : "");
            cache.put("cur", current);
            saveCache();
        } catch (JSONException e) {
            MidLog.d(e.getMessage());
        }
    }

    private void updateAccountPassword(String username, String password) {
        try {
            if (cache != null && cache.has("account")) {
                JSONObject o = cache.getJSONObject("account");
                // Updates only when the cached account name matches, so a password change for
                // another user leaves the cache as it is.
                if (o.has("name") && username.equals(o.getString("name"))) {
                    o.put("name", username);
                    o.put("password", password);
                    saveCache();
                }
            }
        } catch (JSONException e) {
            MidLog.d(e.getMessage());
        }
    }

    /**
     * The Holder class delays creation until the first call, and class initialisation creates
     * exactly one instance.
     */
    public static CacheManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Any failure, such as a decrypt or parse error, is logged and leaves cache as it was.
     */
    private void loadCache() {
        try {
            String encrypted = MidCache.getSharedString("mid_login_cache_info");
            if (!TextUtils.isEmpty(encrypted)) {
                String data = new CacheCipher().decrypt(encrypted);
                cache = new JSONObject(data);
            }
        } catch (Exception e) {
            MidLog.d(e.getMessage());
        }
    }

    private void saveCache() {
        if (cache != null) {
            try {
                String data = new CacheCipher().encrypt(cache.toString());
                MidCache.putSharedString("mid_login_cache_info", data);
            } catch (Exception e) {
                MidLog.d(e.getMessage());
            }
        }
    }

    public void init(MidBaseChannelApi channelApi) {
        this.channelApi = channelApi;
        loadCache();
    }

    public void setEventParams(MidEventParams eventParams) {
        this.eventParams = eventParams;
    }

    public void setLoginInfo(MidLoginInfo loginInfo, String loginType, String password) {
        this.loginInfo = loginInfo;
        // The token is stored under its own key before the cache is touched, so it is saved even
        // for auto logins.
        MidCache.putSharedString("mid_access_token", loginInfo.token);
        this.saveLoginToCache(loginInfo, loginType, password);
    }

    public void updatePassword(String username, String password) {
        this.updateAccountPassword(username, password);
    }

    public String[] getAccount() {
        try {
            if (cache != null && cache.has("account")) {
                JSONObject o = cache.getJSONObject("account");
                if (o.has("name") && o.has("password")) {
                    return new String[]{o.getString("name"), o.getString("password")};
                }
            }
        } catch (JSONException e) {
            MidLog.d(e.getMessage());
        }
        // null means no complete saved account exists.
        return null;
    }

    public MidBaseChannelApi getChannelApi() {
        return channelApi;
    }

    public String[] getCurrentAccount() {
        try {
            if (cache != null && cache.has("cur")) {
                JSONObject o = cache.getJSONObject("cur");
                if (o.has("name") && o.has("token")) {
                    return new String[]{o.getString("name"), o.getString("token")};
                }
            }
        } catch (JSONException e) {
            MidLog.d(e.getMessage());
        }
        return null;
    }

    public MidEventParams getEventParams() {
        return eventParams;
    }

    public MidLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public String getSmsPhone() {
        try {
            if (cache != null && cache.has("sms")) {
                JSONObject o = cache.getJSONObject("sms");
                if (o.has("phone")) {
                    return o.getString("phone");
                }
            }
        } catch (JSONException e) {
            MidLog.d(e.getMessage());
        }
        // Returns an empty string, not null, when no phone is saved.
        return "";
    }

    public boolean hasCurrentToken() {
        try {
            if (cache != null && cache.has("cur")) {
                JSONObject o = cache.getJSONObject("cur");
                if (o.has("name") && o.has("token")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            MidLog.d(e.getMessage());
        }
        return false;
    }

    /**
     * Clears the in-memory session only; the stored cache and the access token are kept.
     */
    public void clearLoginState() {
        loginInfo = null;
        eventParams = null;
    }

    /**
     * Removes only cur, so the saved account and sms entries remain available for the next login.
     */
    public void removeCurrentAccount() {
        if (cache != null && cache.has("cur")) {
            cache.remove("cur");
            saveCache();
        }
    }

    private static class Holder {
        private static final CacheManager INSTANCE = new CacheManager();
    }
}
