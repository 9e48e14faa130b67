/*
 * Connects the game's MQ calls and the activity lifecycle to MidSdk. IBase.init must run before
 * onCreate, because onCreate passes the inherited mActivity to MidSdk.init and the handler later
 * reports through mHelper and mUtils. Login, logout, pay and exit are started by the MQ methods,
 * and their outcomes arrive later in the handler callbacks. Those callbacks report success back to
 * MQHelper or MQUtils. MQCpInfo turns the game's JSON notices into a store opening or a role event
 * sent to MidSdk. The lifecycle overrides pass each call straight to MidSdk.LifeCycle.
 */
package com.garririx.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tellelix.MidSdk;
import com.tellelix.common.IMidHandler;
import com.tellelix.common.MidCache;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.qipa.gmsupersdk.base.GMHelper;
import com.qipa.gmsupersdk.base.IGmTopupListen;
import com.qipa.gson.Gson;

import org.json.JSONObject;

public class Entity extends IBase
{
    /**
     * Gson target for the MQCpInfo payload. Gson maps JSON keys to fields by exact name, so the
     * field names must match the keys the game sends. Union and GoldNum are parsed but not copied
     * into MidEventParams.
     */
    class Event
    {
        public String UserID;
        public String RoleID;
        public String PlayerName;
        public String PlayerLevel;
        public String PlayerVipLevel;
        public String ServerID;
        public String ServerName;
        public String RoleTime;
        public String ServerTime;
        public String Union;
        public String GoldNum;
    }

    /**
     * Stays null until onInit reports ret 0. It is then read from MidCache under the key
     * "mid_config_info".
     */
    MidConfig config;
    /**
     * Receives MidSdk results. Each callback acts only when ret is 0, so a failed login, logout,
     * pay or exit is not reported to the helper.
     */
    IMidHandler handler = new IMidHandler() {
        @Override
        public void onInit(MidResult result)
        {
            if (result.ret == 0)
            {
                // The SDK is marked inited before GMHelper is set up with the activity, and only
                // then is the cached config loaded.
                mHelper.setSdkInited(true);
                GMHelper.init(mActivity);
                config = MidCache.getCache("mid_config_info", MidConfig.class);
            }
        }

        @Override
        public void onRealName(MidRealNameResult realNameResult)
        {
            switch(realNameResult.ret)
            {
                case 0:
                    break;
                case -1:
                    break;
                case -2:
                    break;
            }
        }

        @Override
        public void onLogin(MidLoginResult result)
        {
            if (result.ret == 0)
            {
                // The object passed to loginEnd carries the platform id from the "PartnerID"
                // config entry and the token returned by the SDK.
                class LoginInfo
                {
                    public String platformId;
                    public String token;
                };
                LoginInfo info = new LoginInfo();
                info.platformId = MQUtils.getConfig(mActivity, "PartnerID");
                info.token = result.token;
                mHelper.loginEnd(info);
            }
        }

        @Override
        public void onLogout(MidResult result)
        {
            if (result.ret == 0)
            {
                mHelper.logoutEnd();
            }
        }

        @Override
        public void onPay(MidResult result)
        {
            if (result.ret == 0)
            {
                mHelper.rechargeEnd(true);
            }
        }

        @Override
        public void onExit(MidResult result)
        {
            if (result.ret == 0)
            {
                mUtils.destroy(true);
            }
        }
    };

    protected Entity()
	{
	}

    /**
     * Returns at once; the result arrives later in handler.onLogin.
     */
    public void MQLogin()
	{
        MidSdk.Game.login();
	}

	public void MQRechargeBegin()
	{
	}

    public void MQLogout()
    {
        MidSdk.Game.logout();
    }

    public void MQRechargeEnd()
	{
	}

	/**
	 * The JSON must contain "Type", or getString throws and the catch below swallows the error.
	 * For example,
	 * {"Type":"LevelChanged","PlayerLevel":"12","PlayerVipLevel":"0","ServerID":"3",...} is sent
	 * as event type 2 with level 12 and server 3. Any Type not matched here is ignored.
	 */
	public void MQCpInfo(String json)
	{
		try
        {
            MQUtils.dumpD("MQCpInfo: " + json);
            JSONObject jsonObject = new JSONObject(json);
            String type = jsonObject.getString("Type");
            //优先处理充值中心
            if (type.equalsIgnoreCase("openGMStore"))
            {
                // The store opening is posted to the UI thread, so it happens after this method
                // has already returned.
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GMHelper.geApi().openGMStore(new IGmTopupListen()
                        {
                            @Override
                            public void onTopupClick()
                            {
                                MQUtils.dumpD("openGMStore: 跳转充值页面");
                            }
                        });
                    }
                });
                return;
            }
            // Role events share one mapping. Only the numeric type set below differs between them.
            if (type.equalsIgnoreCase("EnterGame") ||
                type.equalsIgnoreCase("CreateRole") ||
                type.equalsIgnoreCase("LevelChanged") ||
                type.equalsIgnoreCase("TrainLevelChange"))
            {
                Gson gson = new Gson();
                MidEventParams entity = new MidEventParams();
                // Gson parses the whole payload. The Type key and any other key with no matching
                // field are ignored.
                Entity.Event event = gson.fromJson(json, Entity.Event.class);
                entity.userId = event.UserID;
                entity.roleId = event.RoleID;//角色ID
                entity.roleName = event.PlayerName;//角色名
                // Integer.valueOf throws NumberFormatException on a null or non-numeric string.
                // The catch below then drops the whole event, and MidSdk.Game.event is never
                // called.
                entity.roleLevel = Integer.valueOf(event.PlayerLevel);//角色等级
                entity.roleVipLevel = Integer.valueOf(event.PlayerVipLevel);//角色VIP等级
                entity.serverId = Integer.valueOf(event.ServerID);//当前所在服务器id
                entity.serverName = event.ServerName;//当前所在服务器名称
                entity.roleCreateTime = event.RoleTime;//角色创建时间
                entity.currentTime = event.ServerTime;//当前时间
                // Event type codes: CreateRole 0, EnterGame 1, LevelChanged and TrainLevelChange 2.
                if (type.equalsIgnoreCase("EnterGame"))
                {
                    entity.type = 1;
                }
                else if (type.equalsIgnoreCase("CreateRole"))
                {
                    entity.type = 0;
                }
                else if (type.equalsIgnoreCase("LevelChanged") || type.equalsIgnoreCase("TrainLevelChange"))
                {
                    entity.type = 2;
                }
                MidSdk.Game.event(entity);
            }
        } catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Copies the order into MidPayParams with buyCount fixed at 1. The activity's onPause runs
	 * first, which through IBase forwards a pause to MidSdk.LifeCycle before pay is called.
	 * Success is reported later through handler.onPay.
	 */
	public void MQRecharge(RechargeInfo info)
	{
		MidPayParams params = new MidPayParams();
		params.userId = info.userId;
		params.orderId = info.orderId;
		params.price = (float) info.price;
		params.roleId = info.roleId;
		params.roleName = info.playerName;
		params.roleLevel = info.playerLevel;
		params.roleVipLevel = info.vipLevel;
		params.serverId = info.serverId;
		params.serverName = info.serverName;
		params.productId = info.productId;
		params.productName = info.productName;
		params.buyCount = 1;
		mActivity.onPause();
		MidSdk.Game.pay(params);
	}

	/**
	 * Only starts the exit and returns true at once. Teardown through mUtils.destroy happens later
	 * in onExit, and only when ret is 0.
	 */
	public boolean MQDestroy()
	{
	    MidSdk.Game.exit();
		return true;
	}

    /**
     * Registers the handler with MidSdk. Every later callback depends on this call having been
     * made.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        MidSdk.init(mActivity, handler);
    }

    /**
     * This method and each lifecycle method below forwards one to one to MidSdk.LifeCycle.
     */
    public void onStart()
    {
        MidSdk.LifeCycle.onStart();
    }
    public void onStop()
    {
        MidSdk.LifeCycle.onStop();
    }
    public void onPause()
    {
        MidSdk.LifeCycle.onPause();
    }
    public void onResume()
    {
        MidSdk.LifeCycle.onResume();
    }
    public void onNewIntent(Intent intent)
    {
        MidSdk.LifeCycle.onNewIntent(intent);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        MidSdk.LifeCycle.onActivityResult(requestCode, resultCode, data);
    }
    public void onSaveInstanceState(Bundle outState)
    {
        MidSdk.LifeCycle.onSaveInstanceState(outState);
    }
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        MidSdk.LifeCycle.onRestoreInstanceState(savedInstanceState);
    }
    public void onDestroy()
    {
        MidSdk.LifeCycle.onDestroy();
    }
    public void onRestart()
    {
        MidSdk.LifeCycle.onRestart();
    }
    public void onConfigurationChanged(Configuration newConfig)
    {
        MidSdk.LifeCycle.onConfigurationChanged(newConfig);
    }
    public void onBackPressed()
    {
        MidSdk.LifeCycle.onBackPressed();
    }
    public void onWindowFocusChanged(boolean hasFocus)
    {
        MidSdk.LifeCycle.onWindowFocusChanged(hasFocus);
    }
    public void onAttachedToWindow()
    {
        MidSdk.LifeCycle.onAttachedToWindow();
    }
    public void finish()
    {
        MidSdk.LifeCycle.finish();
    }
}
