/*
 * Bridges the native game engine and the Android side: the constructor gathers device, package,
 * storage and config values into one pipe-joined string for NativeSetConfigItems, and most static
 * Jni* entry points wrap their arguments into messages posted to one shared MQHandler. Results
 * flow back through the instance *End methods, which give that same handler cached data or a
 * callback message under the MSG_CALLBACK_* codes. The handler is static and assigned only in the
 * constructor, so an MQHelper must be constructed before any Jni* method or sendMessage runs, and
 * a later construction replaces the handler for every caller.
 */
package com.garririx.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MQHelper {

	/*
	 * 定义了一些消息（异步回调）
	 */
	public final static int MSG_ONENTER = 1;
	public final static int MSG_ONEXIT = 2;
	public final static int MSG_CPINFO = 3;
	public final static int MSG_CHECKUPDATE = 6;
	public final static int MSG_SDKMODULEOPT = 7;
	public final static int MSG_LOGIN = 8;
	public final static int MSG_LOGOUT = 9;
	public final static int MSG_DESTROY = 10;
	public final static int MSG_RECHARGEBEGIN = 11;
	public final static int MSG_RECHARGE = 12;
	public final static int MSG_RECHARGEEND = 13;
	public final static int MSG_OPENURL = 15;
	public final static int MSG_OPENWEBVIEW = 16;
	public final static int MSG_BACKGROUND = 17;
	public final static int MSG_FOREGROUND = 18;
	public final static int MSG_SHARE = 19;
	public final static int MSG_SCALING = 20;
	public final static int MSG_REBOOT = 21;
	public final static int MSG_CLOSEWEBVIEW = 22;
	public final static int MSG_SENDERROR = 23;
	public final static int MSG_MEMORYCHECK = 24;
	public final static int MSG_HIDESYSTEMUI = 25;
	public final static int MSG_STEPINFO = 26;
	public final static int MSG_INVOKE = 27;

	/*
	 * 定义一些异步的回调消息编号
	 */
	public final static int MSG_CALLBACK_LOGIN = 100;
	public final static int MSG_CALLBACK_LOGOUT = 101;
	public final static int MSG_CALLBACK_SHARE = 102;
	public final static int MSG_CALLBACK_RECHARGE = 103;
	public final static int MSG_CALLBACK_DESTROY = 104;
	public final static int MSG_CALLBACK_INVOKE = 105;
	/*
	 * 定义一个调用 Native 声明的静态变量
	 */
	private static MQHandler mHandler;
	/**
	 * Status and mode flags held as strings, each starting at "0"; nothing in this class reads or
	 * changes them.
	 */
	public static String statusInfo = "0";
	public static String debugModel = "0";
	public static String testServer = "0";
	public static String logInfo = "0";
	/**
	 * These codes are numbered apart from the request range (1 to 27) and the callback range (100
	 * to 105) above.
	 */
	public static final int MSG_BATTERYCHANGED = 200;
	public static final int MSG_MEMORYINFO = 201;

	/**
	 * Keys and values for the JSON built in shareEnd, and the success or error string that
	 * rechargeEnd caches.
	 */
	private final static String MESSAGE = "message";
	private final static String ERROR = "error";
	private final static String RESULT = "result";
	private final static String SUCCESS = "success";

	/**
	 * Read from the PartnerID config entry in the constructor and reused as the fallback in
	 * setPartnerIDEx.
	 */
	public String mPartnerId;

	private MQActivity mActivity = null;
	private MQUtils mUtils = null;

	public MQHelper(String name) {
		mActivity = IBase.getInstance().getMQActivity();
		mUtils = IBase.getInstance().getMQUtils();
		// This static field is shared by every Jni* method, and this is the only place it is set.
		mHandler = new MQHandler(name);

		StringBuffer strConfigItems = new StringBuffer();
		mPartnerId = MQUtils.getConfig(mActivity, "PartnerID");
		// HashMap iteration order is unspecified, so the key=value pairs come out of the loop
		// below in no fixed order.
		Map<String, String> cfgItems = new HashMap<String, String>();
		cfgItems.put("Product", android.os.Build.MANUFACTURER);
		cfgItems.put("Model", android.os.Build.MODEL);
		cfgItems.put("OSType", android.os.Build.DEVICE);
		cfgItems.put("OSVersion", android.os.Build.VERSION.RELEASE);
		cfgItems.put("DeviceMAC", mUtils.getDeviceMAC());
		// DeviceUUID and DeviceIMEI are both filled from getDeviceIMEI, so they carry the same
		// value.
		cfgItems.put("DeviceUUID", mUtils.getDeviceIMEI());
		cfgItems.put("PartnerID", mPartnerId);
		cfgItems.put("PackageName", mUtils.getPachageName());
		cfgItems.put("DeviceIMEI", mUtils.getDeviceIMEI());
		cfgItems.put("AssetsVersion", mUtils.getConfigVersion());
		cfgItems.put("ClientVersion", mUtils.getPackageInfo().versionName);
		cfgItems.put("MQPath", MQUtils.getExtStorage(""));
		cfgItems.put("MQLogPath", MQUtils.getMQLogPath(mActivity));
		cfgItems.put("ObbPatch", MQObbManager.getInstance(mActivity)
				.getPatchObbPath());
		cfgItems.put("ObbMain", MQObbManager.getInstance(mActivity)
				.getMainObbPath());
		// Android
		cfgItems.put("PackageCode", mActivity.getPackageCodePath());
		cfgItems.put("PackageResource", mActivity.getPackageResourcePath());

		cfgItems.put("Version", MQUtils.getConfig(mActivity, "Version"));
		cfgItems.put("KeyBack", MQUtils.getConfig(mActivity, "KeyBack"));
		// getMemoryAvail normalizes this to a plain megabyte number, "1000" or "0".
		cfgItems.put("MemoryAvail", getMemoryAvail(mUtils));

		// Joins the map as key=value pairs separated by '|', e.g. Model=X|Version=2; the network
		// info string is then appended after one more '|' before the native call.
		for (String config : cfgItems.keySet()) {
			if (strConfigItems.length() > 0) {
				strConfigItems.append("|");
			}
			strConfigItems.append(config + "=" + cfgItems.get(config));
		}
		String strNetWork = mUtils.getNetWorkInfo();
		NativeSetConfigItems(strConfigItems.toString() + "|" + strNetWork);
		// Only partner 1001 pushes PartnerIDEx to native here; other partners get it only through
		// an explicit setPartnerIDEx call.
		if (mPartnerId.compareTo("1001") == 0) {
			setPartnerIDEx(mPartnerId);
		}
	}

	public static void JniOnEnter(String strParam, boolean isDebug,
			boolean isTestService) {
		// Converts '&' separators to '|', e.g. a=1&b=2 becomes a=1|b=2, and packs the two flags
		// into arg1 and arg2 as 1 or 0.
		String _strParams = strParam.replace('&', '|');
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ONENTER, isDebug ? 1
				: 0, isTestService ? 1 : 0, _strParams));
	}

	public void setSdkInited(boolean isSDKInited) {
		mHandler.setSdkInited(isSDKInited);
	}

	public static void JniOnExit() {
		mHandler.sendEmptyMessage(MSG_ONEXIT);
	}

	public static void JniLogin() {
		mHandler.sendEmptyMessage(MSG_LOGIN);
	}

	public static void JniLogout() {
		mHandler.sendEmptyMessage(MSG_LOGOUT);
	}

	public static void JniRechargeBegin() {
		mHandler.sendEmptyMessage(MSG_RECHARGEBEGIN);
	}

	public static void JniRecharge(String rechargeData) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_RECHARGE,
				rechargeData));
	}

	public static void JniRecharegeEnd() {
		mHandler.sendEmptyMessage(MSG_RECHARGEEND);
	}

	public static void JniReboot() {
		mHandler.sendEmptyMessage(MSG_REBOOT);
	}

	public static void JniDestroy() {
		mHandler.sendEmptyMessage(MSG_DESTROY);
	}

	public static void JniCheckUpdate() {
		mHandler.sendEmptyMessage(MSG_CHECKUPDATE);
	}

	public static void JniBackground() {
		mHandler.sendEmptyMessage(MSG_BACKGROUND);
	}

	public static void JniForeground() {
		mHandler.sendEmptyMessage(MSG_FOREGROUND);
	}

	public static void JniSdkModuleOpt(String jsonString) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SDKMODULEOPT,
				jsonString));
	}

	public static void JniStepInfo(int lev, int step, String name) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_STEPINFO, lev, step,
				name));
	}

	/**
	 * Runs synchronously on the calling thread instead of through the handler: crash memory info
	 * is recorded first, then the process is terminated.
	 */
	public static void JniCrash(String stackInfo) {
		IBase.getInstance().getMQUtils().crashMemoryInfo();
		Cocos2dxHelper.terminateProcess();
	}

	public static void JniOpenUrl(String url) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_OPENURL, url));
	}

	public static void JniShare(String jsonString) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SHARE, jsonString));
	}

	/**
	 * The two strings travel in a Bundle under the keys method and value instead of in msg.obj.
	 */
	public static void JniInvoke(String method, String value) {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_INVOKE;
		Bundle data = new Bundle();
		data.putString("method", method);
		data.putString("value", value);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	@SuppressWarnings("deprecation")
	public static void JniCopyWords(final String value) {
		final Context context = IBase.getInstance().getMQActivity();
		// 剪贴板操作需在 UI 线程执行
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			((MQActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					android.content.ClipboardManager clip = (android.content.ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clip != null) {
						clip.setText(value);
					}
				}
			});
		}
	}

	public static void JniCpInfo(String strParams) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_CPINFO, strParams));
	}

	public static void JniScaling(String strParams) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SCALING, strParams));
	}

	/**
	 * Posts the error right away on the caller's thread, while JniSendError below queues it on the
	 * handler as MSG_SENDERROR.
	 */
	public static void JniSendErrorEx(String message) {
		MQUtils.postError(IBase.getInstance().getMQActivity(), message);
	}

	public static void JniSendError(String message) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SENDERROR, message));
	}
	
	/**
	 * The geometry and URL go in a Bundle under x, y, width, height and url.
	 */
	public static void JniOpenWebView(int x, int y, int w, int h, String url) {
		Message msg = mHandler.obtainMessage(MSG_OPENWEBVIEW);
		Bundle data = new Bundle();
		data.putInt("x", x);
		data.putInt("y", y);
		data.putInt("width", w);
		data.putInt("height", h);
		data.putString("url", url);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/*
	 * C to java
	 */
	public static long JniGetFreeMemory() {
		// Parses the normalized string and truncates toward zero, e.g. "512.5" gives 512; an
		// unrecognized unit gives 0 and any GB value gives 1000.
		return (long) Double.parseDouble(getMemoryAvail(IBase.getInstance().getMQUtils()));
	}

	/**
	 * Maps the utility's memory text to a bare number string: a value containing GB becomes
	 * "1000", one containing MB loses spaces and the unit ("512 MB" gives "512"), and anything
	 * else becomes "0". The GB check comes first, so a string containing both units is treated as
	 * GB.
	 */
	static String getMemoryAvail(MQUtils utils) {
		String sMemory = utils.getMemoryAvail();
		if (sMemory.indexOf("GB") != -1) {
			sMemory = "1000";
		} else if (sMemory.indexOf("MB") != -1) {
			sMemory = sMemory.replace(" ", "").replace("MB", "");
			sMemory = sMemory.trim();
		} else {
			// Error
			sMemory = "0";
		}
		return sMemory;
	}

	/*
	 * C to java
	 */
	public static void JniCloseWebView(final int flag) {
		// Unlike the other entry points this calls the handler method directly, but on the UI
		// thread through runOnUiThread.
		IBase.getInstance().getMQActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHandler.closeWebView(flag);
			}
		});
	}

	/**
	 * Generic posting helpers: the code goes in what and the payload in obj.
	 */
	public static void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	/**
	 * delaye is passed straight through as the handler's delay argument.
	 */
	public static void sendMessageDelayed(int what, Object obj, long delaye) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, obj), delaye);
	}

	/*
	 * C to java
	 */
	public static boolean JniIsLowMemory() {
		return IBase.getInstance().getMQUtils().isLowMemory();
	}

	/*
	 * Cocos2d-x call
	 */
	public static native void NativeSetConfigItems(String strConfigItems);

	/**
	 * Receives a single key=value item, as built in setPartnerIDEx.
	 */
	public static native void NativeSetConfigItemsEx(String strConfigItemsEx);

	public static native String NativeGetConfigItem(String strConfigName);

	public void shareEnd(boolean rst) {
		// Builds {"result":"success" or "error","message":""} and caches it under
		// MSG_CALLBACK_SHARE; if a put fails, whatever was already added is still cached.
		JSONObject jo = new JSONObject();
		try {
			jo.put(RESULT, rst ? SUCCESS : ERROR);
			jo.put(MESSAGE, "");
		} catch (JSONException e) {
			e.printStackTrace(); 
		}
		mHandler.setCacheData(MSG_CALLBACK_SHARE, jo.toString());
	}

	public static native void NativeShareEnd(String infoJO);

	public void loginEnd(Object objLoginInfo) {
		// The login object is serialized by classToJson, logged, then cached under
		// MSG_CALLBACK_LOGIN.
		String jstr = mUtils.classToJson(objLoginInfo).toString();
		MQUtils.dumpD("login: " + jstr);
		mHandler.setCacheData(MSG_CALLBACK_LOGIN, jstr);
	}

	public static native void NativeLoginEnd(String infoJO);

	public void logoutEnd() {
		// Logout carries no data, so it posts an empty callback message instead of caching a
		// payload.
		mHandler.sendEmptyMessage(MSG_CALLBACK_LOGOUT);
	}

	public static native void NativeLogoutEnd(String infoJO);

	public void rechargeEnd(boolean state) {
		// Caches the bare string success or error, not a JSON object as shareEnd does.
		mHandler.setCacheData(MSG_CALLBACK_RECHARGE, state ? SUCCESS : ERROR);
	}

	public static native void NativeRechargeEnd(String infoJO);

	public void invokeEnd(String method, String value) {
		// Method and value are cached together under MSG_CALLBACK_INVOKE.
		mHandler.setCacheData(MSG_CALLBACK_INVOKE, method, value);
	}

	public static native void NativeInvokeEnd(String method, String value);

	public void destroy() {
		mUtils.destroy(true);
	}

	public static native void NativeDestroy();
	
	public static native void NativeOnLowMemory();
	
	public void setPartnerIDEx(String channel) {
		// A null or empty channel falls back to the trimmed PartnerID; the chosen value is stored
		// in MQUtils.mChannel and sent to native as PartnerIDEx=<channel>.
		if (TextUtils.isEmpty(channel)) {
			channel = mPartnerId.trim();
		}
		MQUtils.mChannel = channel;
		NativeSetConfigItemsEx("PartnerIDEx=" + channel);
	}
}
