/*
 * Dispatches numbered messages from the game side to SDK calls, UI work and native callbacks on
 * the handler's looper. The debug constructor adds a green overlay text view, starts a
 * once-per-second memory check when config allows, and registers with EventBus; each check posts
 * an Integer event that onEventAsync handles on a background thread, triggering native low-memory
 * handling and, in status mode, refreshing the overlay text. Results bound for native code are
 * queued to the GL thread with runOnGLThread. One message cached by setCacheData is replayed when
 * the foreground message arrives, and at most one webview overlay is open at a time.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.File;

public class MQHandler extends Handler {
    private WebView mWebView = null;
    private FrameLayout mFrameLayout = null;
    private int mCacheMsg = 0;
    private String mCacheMethod = null;
    private String mCacheValue = null;
    private TextView mTvDbg = null;
    private String mDbgInfo = "";
    private int mMemUsedMax = 0;
    private boolean mStatus = false;
    private int mCount = 0;
    private boolean mSdkInited = false;
    private int mLoginCount = 1;

    private MQActivity mActivity;

    /**
     * Only binds to the given looper; activity, overlay view and EventBus registration are left
     * unset.
     */
    public MQHandler(Looper mainLooper) {
        super(mainLooper);
    }
    /**
     * Uses the no-argument Handler constructor, so it must be created on a thread that has a
     * looper, and messages run on that thread.
     */
    public MQHandler(String debug) {
        MQUtils util = IBase.getInstance().getMQUtils();

        mActivity = IBase.getInstance().getMQActivity();

        mTvDbg = new TextView(mActivity);

        ViewGroup.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mTvDbg.setTextSize(10);
        mTvDbg.setText("       ");
        mTvDbg.setTextColor(Color.rgb(0,255,0));

        mTvDbg.setLongClickable(true);
        // Long press shows build and identity details in a message; returning false leaves the
        // event unconsumed.
        mTvDbg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String info = "";
                info = "c: " + util.getPackageInfo().versionCode;
                info += "\nn: " + util.getPackageInfo().versionName;
                info += "\nv: " + MQHelper.NativeGetConfigItem("Version");
                info += "\nu: " + MQUtils.getUid(mActivity);
                info += "\ng: " + util.getSVNVersion();
                util.showMessage(info);
                return false;
            }
        });

        mActivity.addContentView(mTvDbg,p);

        // MemoryCheck defaults to "1", so polling runs unless the config sets another value.
        if (MQUtils.getConfig(mActivity,"MemoryCheck","1").compareTo("1") == 0) {
            sendEmptyMessage(MQHelper.MSG_MEMORYCHECK);
        }

        // Status mode enables the memory statistics that onEventAsync writes into the overlay.
        if (MQHelper.statusInfo.compareTo("1") == 0) {
            mStatus = true;
            util.showMessage("uuid: " + util.getDeviceIMEI());
        }

        // Guard keeps the same instance from being registered with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        MQUtils util = IBase.getInstance().getMQUtils();

        switch (msg.what) {
            case MQHelper.MSG_ONENTER:
                MQUtils.dumpI("onEnter: " + msg.obj);
                IBase.getInstance().MQEnter((String) (msg.obj));
                break;
            case MQHelper.MSG_ONEXIT:
                IBase.getInstance().MQExit();
                break;
            case MQHelper.MSG_CPINFO:
                IBase.getInstance().MQCpInfo((String) (msg.obj));
                break;
            // While the SDK is not initialized, login is retried every 1000 ms. mLoginCount starts
            // at 1, so counts 1 to 5 retry (five retries, about 5 s) and count 6 gives up and
            // resets to 0; a later request then gets six retries, counts 0 to 5.
            case MQHelper.MSG_LOGIN:
                if (mSdkInited) {
                    IBase.getInstance().MQLogin();
                } else if (mLoginCount > 5) {
                    MQUtils.dumpD("login, need manu");
                    mLoginCount = 0;
                } else {
                    mLoginCount++;
                    MQUtils.dumpD("login, but no inited, delay");
                    sendEmptyMessageDelayed(MQHelper.MSG_LOGIN,1000);
                }
                break;
            case MQHelper.MSG_LOGOUT:
                IBase.getInstance().MQLogout();
                break;
            case MQHelper.MSG_RECHARGEBEGIN:
                IBase.getInstance().MQRechargeBegin();
                break;
            case MQHelper.MSG_RECHARGE:
                RechargeInfo info = RechargeInfo.jsonStringToRecharege((String) (msg.obj));
                IBase.getInstance().MQRecharge(info);
                break;
            case MQHelper.MSG_RECHARGEEND:
                IBase.getInstance().MQRechargeEnd();
                break;
            case MQHelper.MSG_SHARE:
                IBase.getInstance().MQShare((String) (msg.obj));
                break;
            case MQHelper.MSG_CHECKUPDATE:
                IBase.getInstance().MQCheckUpdate();
                break;
            case MQHelper.MSG_DESTROY:
                // If the SDK reports it did not handle destroy, the utility's own destroy runs
                // instead.
                if (!IBase.getInstance().MQDestroy()) {
                    util.destroy(false);
                }
            break;
            case MQHelper.MSG_CLOSEWEBVIEW:
                closeWebView(msg.arg1);
                break;
            case MQHelper.MSG_BACKGROUND:
                IBase.getInstance().background();
                break;
            case MQHelper.MSG_FOREGROUND:
                // Replays the single cached message. For a callback invoke, method and value go
                // into the bundle that MSG_CALLBACK_INVOKE reads; mCacheMsg is cleared first so
                // the replay happens once, and since it is queued it runs after foreground()
                // below.
                if (mCacheMsg != 0) {
                    MQUtils.dumpD("message:" + mCacheMsg + " method:" + mCacheMethod + " value:" + mCacheValue);
                    Bundle bd = new Bundle();
                    if (mCacheMsg == MQHelper.MSG_CALLBACK_INVOKE) {
                        bd.putString("method",mCacheMethod);
                        bd.putString("value",mCacheValue);
                    }
                    Message temp = new Message();
                    temp.what = mCacheMsg;
                    temp.setData(bd);
                    // obj is never null here, so string cases receive "" when no value was cached.
                    temp.obj = (mCacheValue != null) ? mCacheValue : "";
                    mCacheMsg = 0;
                    sendMessage(temp);
                }
                IBase.getInstance().foreground();
                break;
            case MQHelper.MSG_OPENWEBVIEW:
                Bundle pData = msg.getData();
                openWebView(pData.getInt("x"),pData.getInt("y"),pData.getInt("width"),pData.getInt("height"),pData.getString("url"));
                break;
            case MQHelper.MSG_SENDERROR:
                sendError((String) msg.obj);
                break;
            case MQHelper.MSG_OPENURL:
                handlerOpenUrl((String)msg.obj);
                break;
            case MQHelper.MSG_SDKMODULEOPT:
                MQUtils.dumpI("sdk module: " + msg.obj);
                IBase.getInstance().MQSdkModuleOpt((String) (msg.obj));
                break;
            case MQHelper.MSG_BATTERYCHANGED:
                // Battery text is kept as the prefix of the status overlay line.
                if (msg.obj != null) {
                    mDbgInfo = (String) (msg.obj);
                }
                break;
            case MQHelper.MSG_REBOOT:
                // Starts the reboot service with this package's name, then shuts down the native
                // side.
                Intent service = new Intent(mActivity,MQRebootService.class);
                service.putExtra("name",mActivity.getPackageName());
                mActivity.startService(service);
                MQHelper.NativeDestroy();
                break;
            // Each tick's posted Integer reaches onEventAsync on this instance.
            case MQHelper.MSG_MEMORYCHECK:
                // memory check, repeated every second
                EventBus.getDefault().post(0);
                sendEmptyMessageDelayed(MQHelper.MSG_MEMORYCHECK,1000);
                break;
            case MQHelper.MSG_HIDESYSTEMUI:
                MQUtils.hideSystemUI(IBase.getInstance().getMQActivity());
                break;
            case MQHelper.MSG_STEPINFO:
                MQUtils.postStepInfo(msg.arg1,msg.arg2,(String)msg.obj);
                break;
            case MQHelper.MSG_INVOKE:
                Bundle inData = msg.getData();
                IBase.getInstance().MQInvoke(inData.getString("method"),inData.getString("value"));
                break;
            case MQHelper.MSG_SCALING:
                //nothing
                break;
            case MQHelper.MSG_CALLBACK_LOGIN:
                // Native callbacks must run on the GL thread; values are copied into finals so the
                // Runnable can capture them.
                final String loginValue = (String) msg.obj;
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MQHelper.NativeLoginEnd(loginValue);
                    }
                });
                break;
            case MQHelper.MSG_CALLBACK_LOGOUT:
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MQHelper.NativeLogoutEnd("{\"result\":\"success\",\"message\":\"\"}");
                    }
                });
                break;
            case MQHelper.MSG_CALLBACK_RECHARGE:
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MQHelper.NativeRechargeEnd("{\"result\":\"success\",\"message\":\"\"}");
                    }
                });
                break;
            case MQHelper.MSG_CALLBACK_SHARE:
                final String shareValue = (String) msg.obj;
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MQHelper.NativeShareEnd(shareValue);
                    }
                });
                break;
            case MQHelper.MSG_CALLBACK_DESTROY:
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MQHelper.NativeDestroy();
                    }
                });
                break;
            case MQHelper.MSG_CALLBACK_INVOKE:
                // The bundle is captured as is and read later on the GL thread; with no bundle
                // nothing is sent to native code.
                final Bundle tempBundle = msg.getData();
                if (tempBundle != null) {
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            MQHelper.NativeInvokeEnd(tempBundle.getString("method"),tempBundle.getString("value"));
                        }
                    });
                }
                break;
            default:
                MQUtils.dumpE("unhandle msg: " + msg.what);
                break;
        }
    }

    /**
     * Holds one pending message; a second call before MSG_FOREGROUND overwrites the first. 2 * 10
     * = 20 is passed to loadAuto.
     */
    public void setCacheData(int msg,String method,String value) {
        mCacheMsg = msg;
        mCacheMethod = method;
        mCacheValue = value;
        IBase.getInstance().getMQUtils().loadAuto(2 * 10);
    }

    /**
     * Same as the three-argument form with an empty method name.
     */
    public void setCacheData(int msg,String value) {
        setCacheData(msg,"",value);
    }

    /**
     * Detaches the webview from its container and the container from its parent, destroys the
     * webview, then returns focus to the GL surface view; with no overlay open only the focus step
     * runs.
     */
    public void closeWebView(int active) {
        if (mFrameLayout != null) {
            mFrameLayout.removeView(mWebView);
            ((ViewGroup) mFrameLayout.getParent()).removeView(mFrameLayout);
            mWebView.destroy();
            // A null container marks the overlay as closed so openWebView can open a new one.
            mFrameLayout = null;
        }
        IBase.getInstance().getMQActivity().mGLSurfaceView.requestFocus();
    }

    public void openWebView(int x,int y,int width,int height,String url) {
        // Only one overlay at a time; a call while one is open is ignored.
        if (mFrameLayout != null) {
            return;
        }

        MQUtils.dumpI("url: " + url);

        Activity activity = IBase.getInstance().getMQActivity();

        mFrameLayout = new FrameLayout(activity);

        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                width,
                height);
        // Anchors a width by height box at (x, y) measured from the top-left of the content area.
        p.gravity = Gravity.LEFT|Gravity.TOP;
        p.leftMargin = x;
        p.topMargin = y;

        mWebView = new WebView(activity);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        //设置可以加载更多的缩放控制
        mWebView.getSettings().setBuiltInZoomControls(true);
        //透明色处理,似的 webview 没有背景色
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        // loadData renders the string passed as url as HTML markup rather than fetching it as an
        // address.
        mWebView.loadData(url, "text/html; charset=UTF-8", null);
        mWebView.requestFocus();

        mWebView.setWebViewClient(new MQWebView(activity));

        mWebView.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {//WebView拦截所有按键
                return true;
            }
        });

        mFrameLayout.addView(mWebView);

        activity.addContentView(mFrameLayout,p);
    }

    private void sendError(String msg) {
        // Non-cancelable dialog whose only button just dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
            .setTitle("内部错误")
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("忽略", new DialogInterface.OnClickListener() {//添加确定按钮
                @Override
                public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                }
            })
            .create();
        dialog.show();
        // Size is applied after show(), once the dialog's window is laid out, stretching it to
        // fill the screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
     }

    /**
     * Null shows an error. An "apk:" URL is dropped when memory is not low and the apk download
     * directory exists; otherwise the prefix is removed and the rest is opened with ACTION_VIEW,
     * so "apk:x" on low memory opens "x".
     */
    public void handlerOpenUrl(String url) {
        MQUtils util = IBase.getInstance().getMQUtils();

        String download = MQUtils.getExtStorage("apk");
        if (url == null) {
            util.showMessage("url 地址错误");
            return;
        }

        if (!util.isLowMemory() && new File(download).exists() && url.startsWith("apk:",0)) {
            return;
        }

        if (url.startsWith("apk:",0)) {
            url = url.substring(4);
        }

        MQUtils.dumpI("openUrl: " + url);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mActivity.startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag MSG_LOGIN checks before calling the SDK's login.
     */
    public void setSdkInited(boolean inited) {
        mSdkInited = inited;
    }

    /**
     * EventBus delivers each Integer posted by the memory check here on a background thread, so UI
     * and native work is handed to their own threads.
     */
    public void onEventAsync(Integer info) {
        final MQUtils util = IBase.getInstance().getMQUtils();

        if (MQHelper.JniIsLowMemory()) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Counted on the GL thread and shown as the release count in the overlay.
                    mCount++;
                    MQHelper.NativeOnLowMemory();
                }
            });
        }

        if (mStatus) {
            StringBuffer tempData = new StringBuffer();
            tempData.append(mDbgInfo).append(" ");
            tempData.append("总内存: ").append(util.getMemoryTotal()).append(" ");
            tempData.append("警戒值: ").append(util.getMemoryLowValue()).append(" ");
            tempData.append("剩余量: ").append(util.getMemoryAvail()).append(" ");
            tempData.append("游戏使用量: ").append(util.getMemoryUsed()).append(" ");
            tempData.append("释放次数: ").append(mCount).append(" ");

            // Tracks the peak value seen while status mode is on.
            int memUsed = util.getMemoryUsedEx();
            if (memUsed > mMemUsedMax) {
                mMemUsedMax = memUsed;
            }

            // Multiplying by 1024 turns the stored peak into the bytes formatFileSize expects,
            // treating it as kilobytes; 2048 becomes 2097152 bytes.
            tempData.append(" ").append("最大量: ").append(Formatter.formatFileSize(mActivity.getApplicationContext(), mMemUsedMax * 1024));

            final String temp = tempData.toString();

            // The text view may only be changed on the UI thread, so the finished string is posted
            // there.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvDbg.setText(temp);
                }
            });
        }
    }
}
