/*
 * Cocos2dx host activity. onCreate sets up crash reporting and the screen orientation from config,
 * creates and starts the SDK adapter, and registers listeners for the home key, screen off and
 * battery changes. Each lifecycle override calls super first, then, where needed, its own pause or
 * resume of the GL view, and last passes the event to IBase.getInstance(). The GL view is paused
 * on stop, on screen off and on the home key. It is resumed on start and on resume, and each
 * resume also hides the system UI after a short delay.
 */
package com.garririx.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MQActivity extends Cocos2dxActivity
{
	private MQScreen.ScreenListener mScreenStateListener;
	private MQScreen mScreen;
	private AlertDialog mDialog = null;
	private MQReceiver mBatteryReceiver = null;
	private ArrayList<String> mRequestPerms = new ArrayList<String>();//待请求权限
	private String[] mNeedPerms;//需要请求权限
	private final String[] mPermissionExt =
    {
		Manifest.permission.RECORD_AUDIO,
		Manifest.permission.READ_CALENDAR,
		Manifest.permission.CAMERA,
		Manifest.permission.GET_ACCOUNTS,
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.RECORD_AUDIO,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.SEND_SMS,
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("MQLib", "onCreate beg");
		super.onCreate(savedInstanceState);

        // Crash reporting starts right after super.onCreate, using the "BuglyID" config entry as
        // the app id and MQUtils.getUid as the user id.
        CrashReport.initCrashReport(this, MQUtils.getConfig(this, "BuglyID"), false);
        CrashReport.setUserId(MQUtils.getUid(this));
        MQUtils.getMQLogPath(this);

        //set screen orientation
        String orientatiion = MQUtils.getConfig(this, "ScreenOrientation");
        // "L" gives sensor landscape and "P" gives sensor portrait. Any other value shows a notice
        // dialog and leaves the orientation unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            if (orientatiion.compareTo("L") == 0)
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else if (orientatiion.compareTo("P") == 0)
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            else
            {
                showDialog("提示", "屏幕方向未知");
            }
        }

        // init must come before onCreate, because Entity.onCreate hands mActivity to MidSdk.init,
        // and its callbacks use mHelper.
        IBase.getInstance().init(this);
		IBase.getInstance().onCreate(savedInstanceState);

        //stop reboot service
        stopService(new Intent(this, MQRebootService.class));

        //stop screen sleep
		setKeepScreenOn(true);

		MQUtils.postStepInfo(1, 0, "MQActivity.create");

        // The system sends this broadcast with reason "homekey" when Home is pressed, and
        // mHomeKeyEventReceiver pauses the GL view when it sees that reason.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Only screen off does anything here. Rendering starts again later through onStart or
        // onResume, not through onScreenOn.
        mScreenStateListener = new MQScreen.ScreenListener()
        {
            public void onScreenOn()
            {
            }

            public void onScreenOff()
            {
                MQUtils.dumpD("screen off");
                pause();
            }
        };
        mScreen = new MQScreen(this);
        mScreen.startScreenListner(mScreenStateListener);
        mBatteryReceiver = new MQReceiver();
        // The battery receiver is kept in a field so onDestroy can unregister it.
        registerReceiver(mBatteryReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        MQUtils.hideSystemUI(this);

        Log.d("MQLib", "onCreate end");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}

    /**
     * Pauses both the Cocos2dx helper and the GL surface. Home, screen off and onStop can each
     * trigger it, so it may run more than once in a row.
     */
    private void pause()
    {
        Cocos2dxHelper.onPause();
        mGLSurfaceView.onPause();
    }

    /**
     * Called from both onStart and onResume, so a cold start resumes twice.
     */
    private void resume()
    {
        // The same delayed MSG_HIDESYSTEMUI is also posted on volume key presses and when focus is
        // gained.
        MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI, null, 1000);
        Cocos2dxHelper.onResume();
        mGLSurfaceView.onResume();
    }

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver()
    {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";//home key

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null)
                {
                    if (reason.compareTo(SYSTEM_HOME_KEY) == 0)
                    {
                        //home
                        MQUtils.dumpD("home press");
                        pause();
                    }
                }
            }
        }
    };

	/**
	 * Volume keys can bring the system bars back, so a hide is scheduled 1000 ms later before the
	 * key gets its normal handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
            keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
            keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
        {
            MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI, null, 1000);
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onStart()
    {
		MQUtils.dumpD("onStart...");
        super.onStart();
        resume();
		IBase.getInstance().onStart();
	}

	@Override
	protected void onResume()
    {
		MQUtils.dumpD("onResume...");
        super.onResume();
        resume();
		IBase.getInstance().onResume();
	}

	/**
	 * The GL view is not paused here; that happens in onStop, on screen off or on Home.
	 */
	@Override
	protected void onPause()
    {
		MQUtils.dumpD("onPause...");
		super.onPause();
		IBase.getInstance().onPause();
    }

    @Override
    protected void onStop()
    {
        MQUtils.dumpD("onStop...");
        super.onStop();
        pause();
        IBase.getInstance().onStop();
    }

    /**
     * Receivers and the screen listener are released after super.onDestroy, and the adapter is
     * told last.
     */
    @Override
    protected void onDestroy()
    {
        MQUtils.dumpD("onDestroy...");
        super.onDestroy();
        if (mBatteryReceiver != null)
        {
            unregisterReceiver(mBatteryReceiver);
        }
        if (mHomeKeyEventReceiver != null)
        {
            unregisterReceiver(mHomeKeyEventReceiver);
        }
        mScreen.stopScreenListener();
        IBase.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        IBase.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart()
    {
        MQUtils.dumpD("onRestart...");
        super.onRestart();
        IBase.getInstance().onRestart();
    }

    @Override
    public void onBackPressed()
    {
        MQUtils.dumpD("onBackPressed...");
        super.onBackPressed();
        IBase.getInstance().onBackPressed();
    }

    @Override
    public void onLowMemory()
    {
        MQUtils.dumpD("onLowMemory...");
        super.onLowMemory();
        // The native low-memory handler is posted to the GL thread rather than run on the UI
        // thread.
        runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                MQHelper.NativeOnLowMemory();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        MQUtils.dumpD("onWindowFocusChanged: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Focus gain schedules the delayed system UI hide and signals the native side through
        // JniForeground. Focus loss is only passed to the adapter.
        if (hasFocus)
        {
            MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI, null, 1000);
            MQHelper.JniForeground();
        }
        IBase.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        MQUtils.dumpD("onActivityResult...");
        super.onActivityResult(requestCode, resultCode, data);
        IBase.getInstance().onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		MQUtils.dumpD("onConfigurationChanged...");
		super.onConfigurationChanged(newConfig);
        IBase.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
        IBase.getInstance().onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
        IBase.getInstance().onSaveInstanceState(outState);
	}
}
