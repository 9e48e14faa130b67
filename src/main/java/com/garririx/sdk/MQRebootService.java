/*
 * Relaunches the app: the start command stores the target package from the name extra, then after
 * a 1.5-second delay on a worker thread starts that package's MQActivity in a new task.
 */
package com.garririx.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

public class MQRebootService extends Service {

	public static String mPkgName = null;

	@Override
	public void onCreate() {
		MQUtils.dumpD("MQService.onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		MQUtils.dumpD("MQService.onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MQUtils.dumpD("MQService.onStartCommand");
		// Must be set before the super call, because Service.onStartCommand's default
		// implementation calls onStart, which schedules the relaunch that reads mPkgName.
		mPkgName = intent.getExtras().getString("name");
		super.onStartCommand(intent, flags, startId);
		// START_NOT_STICKY keeps the system from recreating the service if it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		MQUtils.dumpD("MQService.onStart beg");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
					restartApplication();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
		MQUtils.dumpD("MQService.onStart end");
	}

	private void restartApplication() {
		MQUtils.dumpD("mPkgName: " + mPkgName);
		Intent intent = new Intent();
		// NEW_TASK is required when starting an activity from a Service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(mPkgName,
				"com.garririx.sdk.MQActivity"));
		startActivity(intent);
	}

}
