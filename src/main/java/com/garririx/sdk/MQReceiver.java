/*
 * Turns each battery-changed broadcast into one line of text and hands it to MQHelper as a
 * MSG_BATTERYCHANGED message; broadcasts with any other action are ignored.
 */
package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电量广播: hands the battery level and state to the handler, which shows them in the status
 * overlay.
 */
public class MQReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
        {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Scale defaults to 100, so a missing scale extra leaves the level as a percent. The
            // percent is computed in integer math as level * 100 / scale, so a level of 37 on a
            // scale of 50 gives 74.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Any status other than charging or full, including unknown, reads as not charging.
            String state = "未充电";
            if (status == BatteryManager.BATTERY_STATUS_CHARGING)
            {
                state = "充电中";
            }
            else if (status == BatteryManager.BATTERY_STATUS_FULL)
            {
                state = "已充满";
            }
            MQHelper.sendMessage(MQHelper.MSG_BATTERYCHANGED, "电量: " + (level * 100 / scale) + "% " + state);
        }
    }
}
