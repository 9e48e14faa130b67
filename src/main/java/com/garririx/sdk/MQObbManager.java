/*
 * Lazily created singleton that works out the expected main and patch OBB file paths for the
 * installed version code from the first Context it receives.
 */
package com.garririx.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class MQObbManager {
	public static String TAG = "slldxmm";
	private String mMainPath = "";
	private String mPatchPath = "";
	private int mVersionCode = 1;
	private String mPackageName;

	private static MQObbManager mInstance = null;

	private MQObbManager(Context context) {
		// Below API 11, with a null context, with no OBB directory or on any exception, both paths
		// stay empty strings.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB  && context != null) {
				mVersionCode = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
				mPackageName = context.getPackageName();
				File obbDir = context.getObbDir();
				if (obbDir != null) {
					// Names follow <obbDir>/patch.<versionCode>.<package>.obb, e.g. versionCode 5
					// and package a.b give .../patch.5.a.b.obb.
					mPatchPath = obbDir.getPath() + "/patch." + mVersionCode
							+ "." + mPackageName + ".obb";
					mMainPath = obbDir.getPath() + "/main." + mVersionCode
							+ "." + mPackageName + ".obb";
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context matters only on the first call; later arguments are ignored.
	 */
	public static MQObbManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MQObbManager(context);
		}
		return mInstance;
	}

	public String getPatchObbPath() {
		return mPatchPath == null ? "" : mPatchPath;
	}

	public String getMainObbPath() {
		return mMainPath == null ? "" : mMainPath;
	}
}
