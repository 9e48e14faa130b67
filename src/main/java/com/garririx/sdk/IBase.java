/*
 * Base SDK adapter whose MQ and lifecycle methods do nothing by default. getInstance lazily
 * creates one shared instance: the Entity subclass through reflection, or a plain IBase when that
 * class cannot be found. init must run before MQLogout or the load methods, since those use
 * mHelper and mUtils, which stay null until then. MQActivity calls init, then forwards each
 * lifecycle event to the shared instance.
 */
package com.garririx.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class IBase
{
    public final int SDK_FEEDBACK = 101;
    public final int SDK_USERCENTER = 102;
    public final int SDK_BBS = 103;

    public static final String MODULE_ACCOUNTCENTER = "AccountCenter";
    public static final String MODULE_USERFEEDBACK = "UserFeedback";
    public static final String MODULE_USERCENTER = "UserCenter";
    public static final String MODULE_GAMEFORUM = "GameForum";

    /**
     * Shared instance set only by getInstance. It stays null until the first successful creation.
     */
    private static IBase	mBase = null;
	public MQActivity 	mActivity = null;
	public MQHelper		mHelper = null;
	public MQUtils		mUtils = null;
			
	public IBase()
	{
        mHelper = null;
        mUtils = null;
	}
	
	/**
	 * Only ClassNotFoundException falls back to a plain IBase. If instantiation or access fails,
	 * the error is printed and mBase stays null, so getInstance returns null and the next call
	 * tries again.
	 */
	public static IBase getInstance()
	{
		if (mBase == null)
		{
		    try
            {
		        // Entity's constructor is protected, but the class shares this package, so
		        // newInstance can reach it.
		        Class<?> clazz = Class.forName("com.garririx.sdk.Entity");
                try
                {
                    mBase = (IBase)clazz.newInstance();
                }
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                mBase = new IBase();
            }
		}
		return mBase;
	}
	
	/**
	 * Each call replaces the activity, utils and helper. Any earlier MQHelper state is dropped.
	 */
	public void init(MQActivity activity)
	{
		mActivity = activity;
		mUtils = new MQUtils();
		mHelper = new MQHelper("");
	}
			
	public MQUtils getMQUtils()
	{
		return mUtils;
	}
	
	public MQHelper getMQHelper()
	{
		return mHelper;
	}
	
	public MQActivity getMQActivity()
	{
		return mActivity;
	}
	
	public void MQLogin()
	{
	}

    public void MQCheckUpdate()
    {
    }

	/**
	 * Without a platform subclass, logout reports completion at once. mHelper must already be set
	 * by init.
	 */
	public void MQLogout()
	{
		mHelper.logoutEnd();
	}
	
	public void MQEnter(String placeid)
	{
	}
	
	public void MQExit()
	{
	}
	
	public void MQRechargeBegin()
	{
	}
	
	public void MQRechargeEnd()
	{
	}
	
	public void MQRecharge(RechargeInfo info)
	{
	}
	
	public void MQCpInfo(String jsonstr)
	{
	}
	
	/**
	 * Returns false by default. Entity overrides MQDestroy to return true.
	 */
	public boolean MQShare(String jsonstr)
	{
	    return false;
	}
	
	public boolean MQDestroy()
	{
	    return false;
	}

    public void MQInvoke(String method, String args)
    {
    }

    public void MQSdkModuleOpt(String module)
    {
    }


    /*
     * interface of activity
     */
    public void onCreate(Bundle savedInstanceState)
    {
    }
    public void onStart()
    {
    }
    public void onStop()
    {
    }
    public void onPause()
    {
    }
    public void onResume()
    {
    }
    public void onNewIntent(Intent intent)
    {
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
    public void onSaveInstanceState(Bundle outState)
    {
    }
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    }
    public void onDestroy()
    {
    }
    public void onRestart()
    {
    }
    public void onConfigurationChanged(Configuration newConfig)
    {
    }
    public void onBackPressed()
    {
    }
    public void onWindowFocusChanged(boolean hasFocus)
    {
    }
    public void background()
    {
    }
    public void foreground()
    {
    }

    /*
     * util function
     */
    public void loadBegin(String notify)
    {
        // Each load wrapper passes its call to mUtils and needs init to have run first.
        mUtils.loadBegin(notify);
    }

    public void loadEnd()
    {
        mUtils.loadEnd();
    }

    public void loadAuto(long timeout)
    {
        mUtils.loadAuto(timeout);
    }

    public void loadAutoEx(long timeout, String notify)
    {
        mUtils.loadAutoEx(timeout, notify);
    }
}
