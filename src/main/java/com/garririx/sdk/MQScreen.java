/*
 * Relays the system's screen-on and screen-off broadcasts to one listener. The constructor builds
 * the receiver and looks up PowerManager.isScreenOn by reflection, storing it in a static field
 * that all instances share. startScreenListner stores the listener and then registers the receiver
 * on the given context, and stopScreenListener unregisters that same receiver.
 */
package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

/**
 * 解屏广播
 */
public class MQScreen
{
    // 屏幕监听器
    public interface ScreenListener
    {
        void onScreenOn();

        void onScreenOff();
    }

    /**
     * Inner, non-static class so it can reach the enclosing listener field; actions other than the
     * two screen actions are ignored.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver
    {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action))
            {
                // 开屏
                mScreenListener.onScreenOn();
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action))
            {
                // 锁屏
                mScreenListener.onScreenOff();
            }
        }
    }

    private Context mContext;

    private ScreenBroadcastReceiver mScreenReceiver = null;

    private ScreenListener mScreenListener = null;

    public MQScreen(Context context)
    {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
        try {
            // Each construction redoes the lookup into the static field; if getMethod throws, the
            // assignment is skipped, the field stays null on first use, and isScreenOn then
            // reports the screen as off.
            mReflectScreen = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动屏幕广播接收器
     */
    public void startScreenListner(ScreenListener screenListener)
    {
        // The listener is stored before registration, so a broadcast that arrives right after
        // registerReceiver already finds it in place.
        mScreenListener = screenListener;
        startScreenBroadcastReceiver();
    }

    private void firstGetScreenState()
    {
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (isScreenOn(manager))
        {
            if (mScreenListener != null) mScreenListener.onScreenOn();
        }
        else
        {
            if (mScreenListener != null) mScreenListener.onScreenOff();
        }
    }

    /**
     * 停止解屏广播
     */
    public void stopScreenListener()
    {
        mContext.unregisterReceiver(mScreenReceiver);
    }

    /** screen广播接收者 */
    private void startScreenBroadcastReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    private static Method mReflectScreen;
    /**
     * 屏幕是否打开
     */
    private static boolean isScreenOn(PowerManager pm)
    {
        // Starts as off, so any exception from the reflective call, including one from unboxing a
        // null result, leaves the answer false.
        boolean screenState = false;
        try
        {
            screenState = (Boolean) mReflectScreen.invoke(pm);
        }
        catch (Exception e)
        {
        }
        return screenState;
    }

}
