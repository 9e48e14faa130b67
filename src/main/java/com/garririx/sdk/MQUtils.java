/*
 * Gathers device, memory, network, file and configuration helpers for the SDK around one
 * MQActivity taken from IBase when an instance is built. Instance methods use that activity for
 * system services, dialogs and a shared progress dialog. Static methods work from a passed Context
 * and the Cocos2d-x writable path. Configuration is looked up first in manifest meta-data, then in
 * JSON files under the writable path, with a packaged asset of the same name as fallback. Error
 * and step reports leave as broadcasts carrying JSON, and the two getLibFile variants copy debug
 * flags into MQHelper before choosing which native library to load.
 */
package com.garririx.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.Stack;
import com.tencent.bugly.crashreport.BuglyLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MQUtils {
    /**
     * Tag for every Logcat and Bugly log call made by this class.
     */
    public static final String TAG = "MQLib-action";

    /**
     * Non-null while the exit confirmation built by destroy is showing. Both of its buttons reset
     * it to null so a later destroy(false) can show a new one.
     */
    private AlertDialog.Builder mAlertDialog = null;
    /**
     * Created inside a runnable that runs on the UI thread and cleared by loadEnd, which may run
     * on the worker thread from loadAutoEx. Volatile so each thread reads the latest reference.
     */
    private volatile MQProgressDialog mLoadDialog = null;
    /**
     * Read by postStepInfo, which sends an empty string when it is null or empty.
     */
    public static String mChannel = "";
    private String mPackageName= null;
    private MQActivity mActivity;
    /**
     * Starts false. dumpD and dumpI latch it to true once MQHelper.logInfo equals "1", and only
     * setDebugInfo can set it back to false.
     */
    private static boolean mCanLog = false;

    /**
     * IBase must already hold the activity, because getPackageName is called on it straight away.
     */
    public MQUtils() {
        mActivity = IBase.getInstance().getMQActivity();
        mPackageName = mActivity.getPackageName();
        MQUtils.dumpI("mPackageName: " + mPackageName);
    }

    /***********************
     * List information.
     ***********************/
    /**
     * get device uid.
     * @return device UUID.
     */
    public String getDeviceUUid() {
        WifiInfo wifi = null;
        WifiManager wm = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wifi = wm.getConnectionInfo();
        }
        String uid = "";
        if (wifi != null) {
            String mac = wifi.getMacAddress();
            // 新系统对所有设备返回同一个占位MAC，不能用作设备ID
            if (mac != null && !mac.equals("02:00:00:00:00:00")) {
                uid = mac.replaceAll(":", "");
            }
        }
        if (uid.length() == 0)  // 用硬件ID取
        {
            TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                uid = Stack.getDeviceId(tm);
            }
        }

        if (uid.length() == 0) // 用设备厂商和型号
        {
            // Last resort, and it is not unique per device: manufacturer "Acme" with model "X1"
            // gives "Acme-X1".
            uid = Build.MANUFACTURER + "-" + Build.MODEL;
        }

        return  uid;
    }

    /**
     * get imei
     * @return imei string.
     */
    public String getDeviceIMEI() {
        return getUid(mActivity);
    }

    /**
     * get mac
     * @return mac string.
     */
    public String getDeviceMAC() {
        WifiInfo wifi = null;
        WifiManager wm = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wifi = wm.getConnectionInfo();
        }
        if (wifi != null) {
            String mac = wifi.getMacAddress();
            if (mac != null) {
                return mac;
            }
        }

        return "AABBCCDDEEFF";
    }

    /**
     * Handle bitmap scaling compression.
     * @param picturePath picture path.
     */
    public void handerScaling(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and allocates
        // no pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
        int w = options.outWidth, h = options.outHeight;
        // Sample size is width divided by 512 in integer math. A width of 2048 gives 4, so the
        // decoded image is about 512 wide. A width of 300 gives 0, which the next check clamps to
        // 1.
        options.inSampleSize = options.outWidth / 512;
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(picturePath, options);
        // If the image cannot be decoded, the method returns before the original file is touched.
        if (bitmap == null) {
            return;
        }

        // The source file is removed and rewritten in place, so the path afterwards holds the
        // recompressed JPEG.
        File f = new File(picturePath);
        if (f.exists()) {
            f.delete();
        }

        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any meta-data value type is turned into text with toString, so an integer entry 5 comes back
     * as "5". Returns null when the key or the whole meta-data bundle is missing, or when the
     * package lookup fails.
     */
    public static String getMetaData(Context context, String key) {
        String val = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.containsKey(key)) {
                val = appInfo.metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return val;
    }

    public String getPachageName() {
        return mPackageName;
    }

    /**
     * Write the current memory information to memory.dump.
     */
    public void crashMemoryInfo() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("CrashTime", "0");
            jo.put("MemoryTotal", getMemoryTotal());
            jo.put("MemoryAvali", getMemoryAvail());
            jo.put("MemoryUsed", getMemoryUsed());
            String text = jo.toString();
            String fname = getWritablePath();
            fname += "/memory.dump";
            File f = new File(fname);
            if (f.exists() && f.isFile()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            out.write(text.getBytes("UTF-8"));
            out.flush();
            out.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get apk package information.
     *
     * @return PackageInfo.
     */
    public PackageInfo getPackageInfo() {
        return getPackageInfoEx(mActivity, mPackageName);
    }

    /**
     * get package info.
     * @param ctx context
     * @param name package name.
     * @return info.
     */
    public static PackageInfo getPackageInfoEx(Context ctx, String name) {
        PackageInfo pInfo;
        try {
            pInfo = ctx.getPackageManager().getPackageInfo(name, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            pInfo = new PackageInfo();
            e.printStackTrace();
        }
        return pInfo;
    }

    /**
     * Unlike showMessage, this builds and shows the dialog on the calling thread. The dialog
     * cannot be cancelled with back; only its single button closes it.
     */
    public void showDialog(String title, final String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Null or empty messages are ignored. The toast is posted to the UI thread of the activity
     * IBase currently holds.
     */
    public void showMessage(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final Activity activity = IBase.getInstance().getMQActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The prompt text is one pipe-separated string of title, confirm label and cancel label. A
     * default locale country of "TW" selects the traditional-character variant.
     */
    public void destroy(boolean isImmediate) {
        String country = Locale.getDefault().getCountry();
        final Activity activity = IBase.getInstance().getMQActivity();
        String text = "";
        if (!TextUtils.isEmpty(country) && country.compareTo("TW") == 0) {
            text = "要退出遊戲？|確定|取消";
        } else {
            text = "要退出游戏？|休息一会|继续游戏";
        }
        // Immediate exit runs MQExit, then the native teardown, then finish, without asking.
        if (isImmediate) {
            // 立刻退出
            IBase.getInstance().MQExit();
            MQHelper.NativeDestroy();
            activity.finish();
        } else {
            getMemoryAvail();
            // Guards against stacking a second confirmation while one is already open.
            if (mAlertDialog != null) {
                return;
            }
            mAlertDialog = new AlertDialog.Builder(mActivity);
            mAlertDialog.setTitle(text.split("\\|")[0]);
            mAlertDialog.setCancelable(false);
            mAlertDialog.setPositiveButton(text.split("\\|")[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleared first so the field does not keep the finished dialog's builder.
                    mAlertDialog = null;
                    IBase.getInstance().MQExit();
                    MQHelper.NativeDestroy();
                    activity.finish();
                }
            });
            mAlertDialog.setNegativeButton(text.split("\\|")[2], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only resets the guard, so the game continues and the prompt can
                    // be shown again.
                    mAlertDialog = null;
                }
            });
            mAlertDialog.show();
        }
    }

    /**
     * Shorthand for a manual, non-auto prompt.
     */
    public synchronized void loadBegin(String tips) {
        loadBegin(tips, false);
    }

    /**
     * Show load prompt message.
     */
    public synchronized void loadBegin(final String tips, final boolean isAuto) {
        final Activity activity = IBase.getInstance().getMQActivity();
        // Does nothing when no activity is available.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MQUtils.dumpD("load beg: " + tips);
                if (activity != null) {
                    if (mLoadDialog == null) {
                        mLoadDialog = new MQProgressDialog(activity);
                    } else {
                        MQUtils.dumpE("重入: " + tips);
                    }
                    mLoadDialog.setTips(tips);
                    mLoadDialog.setAutoFlag(isAuto);
                    mLoadDialog.setMessage(TextUtils.isEmpty(tips) ? "" : tips);
                    mLoadDialog.setIndeterminate(true);
                    mLoadDialog.setCancelable(false);
                    mLoadDialog.show();
                }
            }
        });
    }

    /**
     * Out of the prompt message.
     */
    public synchronized boolean loadEnd() {
        if (mLoadDialog != null) {
            MQUtils.dumpD("load end:" + mLoadDialog.getTips());
            mLoadDialog.cancel();
            mLoadDialog = null;
            return true;
        }
        MQUtils.dumpD("load end: null");
        return false;
    }

    /**
     * Uses the default tip text "Loading...".
     */
    public void loadAuto(long timeout) {
        loadAutoEx(timeout, "Loading...");
    }

    /**
     * A worker thread sleeps for timeout ms and then retries loadEnd up to 15 times, 200 ms apart,
     * because the dialog may not exist yet. With timeout 2000, attempts happen at about 2000, 2200
     * … 4800 ms, and after the last one it gives up.
     */
    public void loadAutoEx(final long timeout, final String tips) {
        loadBegin(tips, true);
        // 开新的线程
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeout);
                    for (int i = 0; i < 15; ++i) {
                        if (loadEnd()) {
                            break;
                        }
                        MQUtils.dumpE("wait: " + i);
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        td.start();
    }

    /**
     * Returns null for null input. Maps are wrapped directly. Any other object contributes its
     * public fields, including inherited public ones from getFields, keyed by field name.
     */
    public JSONObject classToJson(Object obj) {
        if (obj == null) {
            return null;
        }
        if (java.util.Map.class.isAssignableFrom(obj.getClass())) {
            return new JSONObject((Map) obj);
        }

        JSONObject jo = new JSONObject();
        Field[] fields = obj.getClass().getFields();
        for (Field field : fields) {
            try {
                // Android's JSONObject.put removes the key when the value is null, so null fields
                // do not appear. Fields that fail to read are printed and skipped.
                jo.put(field.getName(), field.get(obj));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * Reads Download/version.txt from the writable path, or the packaged asset version.txt when
     * that file is absent, with "0" if neither can be read.
     */
    public String getConfigVersion() {
        return getStringFromFile(mActivity, "/Download/version.txt", "version.txt", "0");
    }

    /**
     * Same lookup order as getConfigVersion, for svn.txt, with an empty default.
     */
    public String getSVNVersion() {
        return getStringFromFile(mActivity, "/Download/svn.txt", "svn.txt", "");
    }

    /***********************
     * Gets the configuration information.
     ***********************/
    public static String getResourceID(Context ctx) {
        return getStringFromJsonFile(ctx, "/UserData.txt", "", "resourceID");
    }

    /**
     * Manifest meta-data wins; only an empty or missing meta-data value falls through to
     * AConfig.json, whose default is "".
     */
    public static String getConfig(Context ctx, String key) {
        String text = getMetaData(ctx, key);
        if (TextUtils.isEmpty(text)) {
            return getStringFromJsonFile(ctx, "/Download/AConfig.json", "AConfig.json", key);
        }
        return text;
    }

    /**
     * Skips meta-data entirely and reads only the JSON file, returning def when the key is absent.
     */
    public static String getConfig(Context ctx, String key, String def) {
        return getStringFromJsonFileEx(ctx, getWritablePath() + "/Download/AConfig.json", "AConfig.json", key, def);
    }


    /**
     * Treats fileName as relative and prefixes the writable path.
     */
    public static String getStringFromJsonFile(Context ctx, final String fileName, final String bakName, final String key) {
        return getStringFromJsonFileEx(ctx, getWritablePath() + fileName, bakName, key);
    }

    public static String getStringFromJsonFileEx(Context ctx, final String fileName, final String bakName, final String key) {
        return getStringFromJsonFileEx(ctx, fileName, bakName, key, "");
    }

    /**
     * A missing file with no asset reads as "{}" and malformed JSON is caught, so both cases
     * return def. getString converts non-string values, so 3 becomes "3". The result is trimmed:
     * {"Version":" 1.2 "} gives "1.2". A null def becomes "".
     */
    public static String getStringFromJsonFileEx(Context ctx, final String fileName, final String bakName, final String key, String def) {
        String text = getStringFromFileEx(ctx, fileName, bakName, "{}");
        try {
            JSONObject jo = new JSONObject(text);

            if (jo.has(key)) {
                def = jo.getString(key);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (def == null) {
            return "";
        }

        return def.trim();
    }

    /**
     * Returns "" when the content is not valid JSON.
     */
    public static String getStringFromJsonString(String content, String key) {
        try {
            JSONObject jo = new JSONObject(content);
            return getStringFromJsonObj(jo, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns "" when the key is absent, because getString throws and the exception is caught.
     */
    public static String getStringFromJsonObj(JSONObject jo, String key) {
        String text = "";
        try {
            text = jo.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Once MQHelper.logInfo has been "1", debug logging stays on even if logInfo changes later.
     */
    public static void dumpD(String msg) {
        if (!mCanLog && MQHelper.logInfo.compareTo("1") == 0) {
            mCanLog = true;
        }
        if (mCanLog) {
            Log.d(TAG, msg);
        }
    }

    public static void dumpI(String msg) {
        if (!mCanLog && MQHelper.logInfo.compareTo("1") == 0) {
            mCanLog = true;
        }
        if (mCanLog) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Always logs, whatever the mCanLog flag says.
     */
    public static void dumpE(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Shows the wait prompt, posts through MQHttp, and hides the prompt before passing the
     * response text to the caller's callback.
     */
    public void getSdkOrder(Context ctx, String url, String skdOrder, Map<String, String> header, final MQHttpCallback callback) {
        loadBegin("请稍后...");
        MQHttp.getPostData(ctx, url, skdOrder, header, new MQHttpCallback() {
            @Override
            public void response(String content) {
                loadEnd();
                callback.response(content);
            }
        });
    }


    /**
     * Returns a pipe-separated pair. Active Wi-Fi that is available gives
     * "NetworkType=wifi|NetworkStatus=true". No active network gives the fixed unknown/false
     * string, spelled as in the code.
     */
    public String getNetWorkInfo() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityMgr.getActiveNetworkInfo();
        String moreNetwork = "";
        if(netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                moreNetwork = "NetworkType=wifi";
            } else {
                moreNetwork = "NetworkType=other";
            }
            if (netInfo.isAvailable()) {
                moreNetwork = moreNetwork + "|" + "NetworkStatus=true";
            } else {
                moreNetwork = moreNetwork + "|" + "NetworkStatus=false";
            }
        } else {
            moreNetwork = "NetworkType=unkown|NetworkStatus=false";
        }

        return moreNetwork;
    }

    /**
     * Base directory that every relative path in the config and file helpers is appended to.
     */
    public static String getWritablePath() {
        return Cocos2dxHelper.getCocos2dxWritablePath();
    }

    /**
     * Returns "1" when an asset named debug can be opened; open throws when it is missing, which
     * leaves "0". This matches getDebugModel but uses the bound activity.
     */
    public String getConfigDebug2() {
        InputStream is = null;
        String reStr = "0";
        try {
            is = mActivity.getAssets().open("debug");
            if (is != null) {
                reStr = "1";
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reStr;
    }

    /**
     * Overwrites the file. Text is encoded as ASCII, so any non-ASCII character is written as '?'.
     */
    public static void saveTxtFile(String path, String text) {
        try {
            FileOutputStream out = new FileOutputStream(new File(path));
            out.write(text.getBytes("ascii"));
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static form of getConfigDebug2 used during library setup, before an instance may exist.
     */
    public static String getDebugModel(Context ctx) {
        InputStream is = null;
        String reStr = "0";
        try {
            is = ctx.getAssets().open("debug");
            if (is != null) {
                reStr = "1";
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reStr;
    }

    /**
     * An empty fileName leaves the path empty, which never exists as a file, so the lookup goes
     * straight to the asset named bakName.
     */
    public static String getStringFromFile(Context ctx, final String fileName, final String bakName, String def) {
        String fname = "";
        if (!TextUtils.isEmpty(fileName)) {
            fname = getWritablePath() + fileName;
        }

        return getStringFromFileEx(ctx, fname, bakName, def);
    }

    /**
     * Prefers the file on disk, then the asset named bakName, then def. The whole stream is read
     * in one read sized by available(), decoded as ASCII. Any failure leaves def, and a null def
     * becomes "".
     */
    public static String getStringFromFileEx(Context ctx, final String fileName, final String bakName, String def) {
        try {
            File f = new File(fileName);
            InputStream is = null;
            if (f.exists()) {
                is = new FileInputStream(f);
            } else if (!TextUtils.isEmpty(bakName)) {
                is = ctx.getAssets().open(bakName);
            }

            if (is != null) {
                int len = is.available();
                byte[] b = new byte[len];
                is.read(b);
                is.close();
                def = new String(b, "ascii");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (def == null) {
            return "";
        }

        return def;
    }

    /**
     * Low when the system reports lowMemory or when available memory is below twice the system
     * threshold. With a threshold of 204800 KB and 358400 KB available, 358400 < 409600, so the
     * result is true.
     */
    public boolean isLowMemory() {
        // 获取失败时按低内存处理
        boolean bLow = true;
        try {
            // 先用最直接方法获取, 如果获取不到再用第2种方法查看
            getMemoryUsed();
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            final ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            bLow = memoryInfo.lowMemory;
            if (!bLow) {
                long lowNeed = getMemoryLowValueEx() / 1024; // 低内存值kb
                long curAvic = getMemoryAvailEx() / 1024; // 当前可用值kb
                // Both values are in KB after dividing bytes by 1024, so the factor of two
                // compares like units.
                Double lowTwo = Double.valueOf(lowNeed * 2); // 比阀值大2倍才刷新
                if (Double.valueOf(curAvic).compareTo(lowTwo) < 0) {
                    bLow = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bLow;
    }

    /**
     * Returns the system low-memory threshold as human-readable text.
     */
    public String getMemoryLowValue() {
        // 手机低内存值
        Context ctx = mActivity.getApplicationContext();
        String retVal = Formatter.formatFileSize(ctx, getMemoryLowValueEx());
        if (retVal == null) {
            retVal = "";
        }
        return retVal;
    }

    /**
     * Threshold in bytes; 0 if getMemoryInfo failed.
     */
    public long getMemoryLowValueEx() {
        // 手机低内存值
        return getMemoryInfo().threshold;
    }

    /**
     * Formats availMem for display and returns "" if anything fails.
     */
    public String getMemoryAvail() {
        // 当前可用内存
        String retVal = "";
        try {
            Context ctx = mActivity.getApplicationContext();
            retVal = Formatter.formatFileSize(ctx, getMemoryAvailEx());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (retVal == null) {
            retVal = "";
        }

        return retVal;
    }

    public long getMemoryAvailEx() {
        // 当前可用内存
        return getMemoryInfo().availMem;
    }

    /**
     * On failure it returns the MemoryInfo as constructed, so availMem and threshold read as 0.
     */
    public ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        try {
            final ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memoryInfo;
    }

    /**
     * Total PSS in KB of this process only. Returns 0 when the process is not in the running list.
     */
    public int getMemoryUsedEx() {
        // 当前应用用内存
        int retVal = 0;
        final ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : procList) {
            // 只取本进程
            if (android.os.Process.myPid() == info.pid) {
                retVal = activityManager.getProcessMemoryInfo(new int[]{info.pid})[0].getTotalPss();
                break;
            }
        }
        return retVal;
    }

    /**
     * Sums total PSS in KB over every process that getRunningAppProcesses returns, one
     * getProcessMemoryInfo call per process.
     */
    public long getMemoryUsedTotal() {
        // 获取所有程序耗内存,kb
        long retVal = 0;
        final ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : procList) {
            int[] pids = new int[]{info.pid};
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
            retVal += memoryInfo[0].getTotalPss();
        }
        return retVal;
    }

    public String getMemoryUsed() {
        // 当前应用用内存,kb
        Context ctx = mActivity.getApplicationContext();
        // PSS is in KB while formatFileSize takes bytes, hence the multiply by 1024.
        String retVal = Formatter.formatFileSize(ctx, getMemoryUsedEx() * 1024);
        if (retVal == null) {
            retVal = "";
        }
        return retVal;
    }

    /**
     * Same KB-to-bytes conversion as getMemoryUsed.
     */
    public String getMemoryTotal() {
        // 手机总内存
        long total = getMemoryTotalEx();
        Context ctx = mActivity.getApplicationContext();
        return Formatter.formatFileSize(ctx, total * 1024);
    }

    /**
     * Reads the first line of /proc/meminfo, for example "MemTotal:  3882124 kB". The text between
     * ':' and the first 'k' is trimmed, giving 3882124. A parse failure gives 0.
     */
    public long getMemoryTotalEx() {
        // 手机总内存
        long retVal = 0;
        String line = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            // 读取meminfo第一行，系统总内存大小
            line = reader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 获得系统总内存，单位KB
        int begin = line.indexOf(':');
        int end = line.indexOf('k');
        line = line.substring(begin + 1, end).trim();
        try {
            retVal = Long.parseLong(line);
        } catch (Exception e) {
            retVal = 0;
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * The destination is deleted before anything else, so a missing source leaves no destination
     * file at all. Data is copied in 1444-byte chunks, and both streams are closed by
     * try-with-resources.
     */
    public static void copyFile(String src, String dest) {
        try {
            File destFile = new File(dest);
            if (destFile.exists()) {
                destFile.delete();
            }
            File file = new File(src);
            if (file.exists()) {
                try (InputStream is = new FileInputStream(src);
                     FileOutputStream os = new FileOutputStream(dest)) {
                    int byteread = 0;
                    final int nStepMax = 1444;
                    byte[] buffer = new byte[nStepMax];
                    while ((byteread = is.read(buffer)) != -1) {
                        os.write(buffer, 0, byteread);
                    }
                }
            } else {
                dumpE("文件不存在: " + src);
            }
        } catch (Exception e) {
            dumpE("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * 结束所有非系统应用的后台进程
     **/
    public void killProcesses() {
        //获取到所有安装了的应用程序的信息
        List<PackageInfo> packages = mActivity.getPackageManager().getInstalledPackages(
                0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // 过滤系统进程
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                continue;
            dumpD(packageInfo.packageName);
            ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(mActivity.ACTIVITY_SERVICE);
            activityManager.killBackgroundProcesses(packageInfo.packageName);
        }
    }

    /**
     * A path that does not exist is neither a file nor a directory, so nothing happens.
     */
    public static void deleteFiles(String fileName) {
        File file = new File(fileName);
        deleteFilesEx(file);
    }

    /**
     * 递归删除文件和文件夹
     */
    public static void deleteFilesEx(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                deleteFilesEx(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * Log file named after the persisted GUID inside the MQLog folder, created empty if missing,
     * for example <external root>/MQLog/<guid>.txt.
     */
    public static String getMQLogPath(Context ctx) {
        String fname = getMQLogFolder() + "/" + getUid(ctx) + ".txt";
        File f = new File(fname);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fname;
    }

    /**
     * With external storage unmounted, getExtStorage returns "", so the folder becomes "/MQLog".
     */
    public static String getMQLogFolder() {
        String fname = getExtStorage("");
        fname += "/MQLog";
        File f = new File(fname);
        if (!f.exists()) {
            f.mkdirs();
        }

        return fname;
    }

    /**
     * 取的可写目录
     */
    public static String getExtStorage(String appname) {
        String retval = "";
        String sdcard_state = Environment.getExternalStorageState();
        if (!sdcard_state.equals(Environment.MEDIA_REMOVED) &&
                !sdcard_state.equals(Environment.MEDIA_SHARED) &&
                sdcard_state.equals(Environment.MEDIA_MOUNTED)) {
            File sdcard_dir = Environment.getExternalStorageDirectory();
            if (sdcard_dir != null) {
                retval = sdcard_dir.getPath();
                if (!TextUtils.isEmpty(appname)) {
                    if (MQHelper.debugModel.compareTo("1") == 0) {
                        retval += "/.garririxD/" + appname;
                    } else if (MQHelper.testServer.compareTo("1") == 0) {
                        retval += "/.garririxT/" + appname;
                    } else {
                        retval += "/.garririx/" + appname;
                    }
                }
                retval = retval.replace("////", "//");
                File f = new File(retval);
                if (!f.exists()) {
                    new File(retval).mkdirs();
                }
            }
        }

        Log.e(TAG, "getExtStorage: " + retval);
        return retval;
    }

    /**
     * Tries three locations in order: a subdirectory of the app's external files dir, then a
     * subdirectory under the internal files dir, then getExtStorage with the package name.
     * Directories are created as needed.
     */
    public static String getWritablePath(Context context) {
        String fname = "";
        File cache = null;
        // 有可用的SD卡存储
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cache = context.getExternalFilesDir("garririx");
            if (cache != null) {
                if (!cache.exists()) {
                    cache.mkdirs();
                }
                fname = cache.getAbsolutePath();
            }
        }

        // 使用缓存目录
        if (TextUtils.isEmpty(fname)) {

            cache = context.getFilesDir();
            if (cache != null) {
                if (!cache.exists()) {
                    cache.mkdirs();
                }
                fname = cache.getAbsolutePath() + "/garririx";
                cache = new File(fname);
                if (!cache.exists()) {
                    cache.mkdirs();
                }
                fname = cache.getAbsolutePath();
            }
        }

        if (TextUtils.isEmpty(fname)) {
            dumpE("获取可写目录失败，请反馈给游戏开发商！");
            fname = getExtStorage(context.getPackageName());
        }

        Log.e(TAG, "getWritablePath: " + fname);
        return fname;
    }

    /**
     * The context must be an Activity, because it is cast unconditionally. Requests sticky
     * immersive full-screen mode on KitKat and later.
     */
    public static void hideSystemUI(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null) {
            // set the current flags being used
            Activity activity = (Activity) context;
            View dView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            dView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Overrides the latch directly. dumpD and dumpI turn logging back on the next time they see
     * logInfo equal to "1".
     */
    public static void setDebugInfo(boolean canLog) {
        mCanLog = canLog;
    }

    /**
     * Reads only files that exist and are both readable and writable; anything else gives "".
     * Never returns null.
     */
    public static String readFile(String fileName) {
        String text = null;
        File f = new File(fileName);
        if (f.exists() && f.canRead() && f.canWrite()) {
            try {
                InputStream is = new FileInputStream(f);
                int len = is.available();
                byte[] b = new byte[len];
                is.read(b);
                is.close();
                text = new String(b, "ascii");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(text)) {
            text = "";
        }

        return text;
    }

    /**
     * Creates the file if needed and overwrites it with GBK encoding. The GUIDs written here are
     * plain ASCII, so readFile's ASCII decoding reads them back unchanged.
     */
    public static void writeFile(String fileName, String text) {
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            if (file.canWrite()) {
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "gbk");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(text);
                bw.flush();
                bw.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cached value counts as valid only when it is 36 characters, the length of UUID.toString.
     * Otherwise, with read permission, the .mquid2 file in the external root is tried. If that
     * file is empty, a new GUID is generated and written to the file when write permission is
     * held, or cached otherwise. Without read permission a new GUID is generated and cached.
     */
    public static synchronized String getUid(Context context) {
        if (!XqwCache.getInstance().isInit()) {
            XqwCache.getInstance().init(context);
        }

        String guuid = XqwCache.getInstance().getCacheGuid();
        boolean bws = (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean brs = (context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (TextUtils.isEmpty(guuid) || guuid.length() != 36) {
            if (brs) {
                String fname = Environment.getExternalStorageDirectory().getAbsolutePath();
                fname += "/.mquid2";
                guuid = readFile(fname);
                if (TextUtils.isEmpty(guuid)) {
                    guuid = calcuGuid();
                    if (bws) {
                        writeFile(fname, guuid);
                    } else {
                        XqwCache.getInstance().setCaheGuid(guuid);
                    }
                } else {
                    XqwCache.getInstance().setCaheGuid(guuid);
                }
            } else {
                guuid = calcuGuid();
                XqwCache.getInstance().setCaheGuid(guuid);
            }
        }

        return guuid;
    }

    /**
     * Random type-4 UUID in the 36-character hyphenated form that getUid checks for.
     */
    private static String calcuGuid() {
        return UUID.randomUUID().toString();
    }

    private static String strToUUID(String text) {
        StringBuffer sb = new StringBuffer();
        char[] chararray = text.toCharArray();
        for (int i = 0; i < chararray.length; i++) {
            sb.append(chararray[i]);
            if (i == 7 || i == 11 || i == 15 || i == 19) {
                sb.append("-");
            }
        }
        return sb.toString();
    }

    /**
     * Always logs the error to Bugly. It is broadcast only when GameID is not "0"; a missing
     * GameID reads as "", which differs from "0", so the report is still sent.
     */
    public static void postError(Context ctx, String error) {

        BuglyLog.w(TAG, error);

        String gameId = getConfig(ctx, "GameID");
        if (gameId.compareTo("0") != 0) {
            try {
                JSONObject info = new JSONObject();
                info.put("DeviceIDentifier", getUid(ctx));
                info.put("Version", getConfig(ctx, "Version"));
                info.put("ExtInfo", error);
                info.put("GameID", gameId);
                info.put("Manufacturer", android.os.Build.MANUFACTURER);
                info.put("Model", android.os.Build.MODEL);
                BuglyLog.i(TAG, info.toString());
                dumpD(info.toString());

                postData(ctx, gameId, "http://crash-report.example/api/report.ashx", info.toString(), "report");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * The same gate on GameID as postError applies, and the activity comes from IBase. The message
     * gets a timestamp without zero padding, so 9:05:03.007 appears as 9:5:3:7.
     */
    public static void postStepInfo(int step, int subStep, String msg) {
        final Activity activity = IBase.getInstance().getMQActivity();
        String gameId = getConfig(activity, "GameID");

        if (gameId.compareTo("0") != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(msg)
                    .append(" ");
            Calendar t = Calendar.getInstance();
            sb.append(t.get(Calendar.YEAR))
                    .append(":")
                    .append(t.get(Calendar.MONTH) + 1)
                    .append(":")
                    .append(t.get(Calendar.DATE))
                    .append(" ")
                    .append(t.get(Calendar.HOUR_OF_DAY))
                    .append(":")
                    .append(t.get(Calendar.MINUTE))
                    .append(":")
                    .append(t.get(Calendar.SECOND))
                    .append(":")
                    .append(t.get(Calendar.MILLISECOND));
            try {
                JSONObject info = new JSONObject();
                info.put("DeviceIDentifier", getUid(activity));
                info.put("Version", getConfig(activity, "Version"));
                info.put("Step", String.valueOf(step));
                info.put("SubStep", String.valueOf(subStep));
                info.put("ExtInfo", sb.toString());
                info.put("GameID", gameId);
                info.put("Manufacturer", android.os.Build.MANUFACTURER);
                info.put("Model", android.os.Build.MODEL);
                info.put("Channel", TextUtils.isEmpty(mChannel) ? "" : mChannel);
                BuglyLog.i(TAG, info.toString());
                dumpD(info.toString());
                postData(activity, gameId, "http://crash-report.example/api/stepnew.ashx", info.toString(), "step");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is sent over the network here. The URL, payload, game ID and type travel as Intent
     * extras to whichever receiver handles this action.
     */
    public static void postData(Context ctx, String gameId, String url, String info, String type) {
        Intent intent = new Intent();
        intent.setAction("com.garririx.sdk.MQCrashService.Crash");
        intent.putExtra("Url", url);
        intent.putExtra("Log", info);
        intent.putExtra("GameID", gameId);
        intent.putExtra("Type", type);
        ctx.sendBroadcast(intent);
    }

    /**
     * 加载游戏库：下载目录中按版本号命名的库存在时复制到数据目录并加载，否则加载默认库
     */
    public static void getLibFile(Context ctx, String defLib) {
        Log.d(TAG, "lib beg");

        String test = getStringFromJsonFileEx(ctx, getExtStorage("") + "/.mqcfg", "", "TestServer");
        MQHelper.testServer = test;

        test = getStringFromJsonFileEx(ctx, getExtStorage("") + "/.mqcfg", "", "StatusInfo");
        MQHelper.statusInfo = test;

        test = getDebugModel(ctx);
        MQHelper.debugModel = test;

        test = getStringFromJsonFileEx(ctx, getExtStorage("") + "/.mqcfg", "", "Debug");
        MQHelper.logInfo = test;

        String verCode = "";
        String newfile = "";
        String oldfile = "";
        try {
            verCode = getConfig(ctx, "Version");
            newfile = Cocos2dxHelper.getCocos2dxWritablePath() + "/Download/" + verCode + ".so";
            oldfile = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0).dataDir + "/" + verCode + ".so";
            File ndf = new File(newfile);
            File odf = new File(oldfile);
            // With Version "105", Download/105.so is copied into the data directory the first time
            // it appears there.
            if (ndf.exists() && !odf.exists()) {
                copyFile(newfile, oldfile);
            }
            // If the download has been removed, the data-directory copy is removed too, so a stale
            // library is not loaded.
            if (!ndf.exists() && odf.exists()) {
                deleteFiles(oldfile);
            }
            // The downloaded library is loaded only when both copies exist; any other case falls
            // back to the packaged cocos2dlua library.
            if (ndf.exists() && odf.exists()) {
                dumpD("load lib: " + oldfile);
                System.load(oldfile);
            } else {
                dumpD("load lib: default");
                System.loadLibrary("cocos2dlua");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "lib end");
    }

    /**
     * 加载游戏库：用下载目录中的 game.so 替换数据目录中的库，应用版本号变化时清除旧库
     * @param packageName 用于读取版本号的包名
     */
    public static void getLibFile2(Context ctx, String packageName) {
        String test = getStringFromJsonFileEx(ctx, getExtStorage("") + "/.mqcfg", "", "TestServer");
        MQHelper.testServer = test;

        test = getStringFromJsonFileEx(ctx, getExtStorage("") + "/.mqcfg", "", "StatusInfo");
        MQHelper.statusInfo = test;

        test = getDebugModel(ctx);
        MQHelper.debugModel = test;

        test = getStringFromJsonFileEx(ctx, getExtStorage("") + "/.mqcfg", "", "LogInfo");
        MQHelper.logInfo = test;

        String newfile = Cocos2dxHelper.getCocos2dxWritablePath() + "/Download/game.so";
        String lstVerCode = Cocos2dxHelper.getCocos2dxWritablePath() + "/VersionCode.txt";
        int verCode = 0;
        int oldVrCode = -1;
        String oldfile = "";
        String oldresid = "";
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
            oldresid = ai.dataDir + "/resId.txt";
            oldfile = ai.dataDir + "/game.so";
            verCode = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS).versionCode;

            // 根据版本号来判断旧的文件删除
            File vf = new File(lstVerCode);
            if (vf.exists()) {
                FileInputStream inf = new FileInputStream(lstVerCode);
                int len = inf.available();
                byte[] b = new byte[len];
                inf.read(b);
                inf.close();
                String text = new String(b, "ascii");
                // Non-numeric content throws, which is caught and leaves oldVrCode at -1, so it
                // counts as a version change.
                oldVrCode  = Integer.valueOf(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dumpD("curCode=" + verCode + " oldCode=" + oldVrCode);
        // On first run there is no VersionCode.txt, so old is -1: both libraries are deleted and
        // the current code is recorded.
        if (verCode != oldVrCode) {
            deleteFiles(newfile);
            deleteFiles(oldfile);
            saveTxtFile(lstVerCode, String.valueOf(verCode));
        }

        File ndf = new File(newfile);   // newfile
        File rif = new File(oldresid);  // old res id file
        if (ndf.exists() && ndf.isFile()) {
            String nr = getResourceID(ctx);
            String oi = getStringFromFileEx(ctx, oldresid, "", "-1");
            // Copies when no resource ID has been recorded or it differs, for example new "12"
            // against recorded "11", then records the new ID so the next start skips the copy.
            if (!rif.exists() || nr.compareTo(oi) != 0) {
                copyFile(newfile, oldfile);
                saveTxtFile(oldresid, nr);
                dumpD("lib copy end: " + oldfile);
            } else {
                dumpD("not need copy");
            }
        }

        // Loads whatever copy is in the data directory, even if the downloaded file has since been
        // removed.
        if (!TextUtils.isEmpty(oldfile) && new File(oldfile).exists()) {
            dumpD("load lib: " + oldfile);
            System.load(oldfile);
        } else {
            // Clearing the recorded ID forces a fresh copy the next time a downloaded game.so is
            // present.
            if (rif.exists()) {
                rif.delete();
            }
            dumpD("load lib: default");
            System.loadLibrary("cocos2dlua");
        }
    }
}
