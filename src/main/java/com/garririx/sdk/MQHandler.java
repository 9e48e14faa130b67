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

    public MQHandler(Looper mainLooper) {
        super(mainLooper);
    }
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

        if (MQUtils.getConfig(mActivity,"MemoryCheck","1").compareTo("1") == 0) {
            sendEmptyMessage(24);
        }

        if (MQHelper.statusInfo.compareTo("1") == 0) {
            mStatus = true;
            util.showMessage("uuid: " + util.getDeviceIMEI());
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        MQUtils util = IBase.getInstance().getMQUtils();

        switch (msg.what) {
            case 1:
                MQUtils.dumpI("onEnter: " + (String)(msg.obj));
                IBase.getInstance().MQEnter((String) (msg.obj));
                break;
            case 2:
                IBase.getInstance().MQExit();
                break;
            case 3:
                IBase.getInstance().MQCpInfo((String) (msg.obj));
                break;
            case 8:
                if (mSdkInited) {
                    IBase.getInstance().MQLogin();
                } else if (mLoginCount > 5) {
                    MQUtils.dumpD("login, need manu");
                    mLoginCount = 0;
                } else {
                    mLoginCount++;
                    MQUtils.dumpD("login, but no inited, delay");
                    sendEmptyMessageDelayed(8,1000);
                }
                break;
            case 9:
                IBase.getInstance().MQLogout();
                break;
            case 11:
                IBase.getInstance().MQRechargeBegin();
                break;
            case 12:
                RechargeInfo info = RechargeInfo.jsonStringToRecharege((String) (msg.obj));
                IBase.getInstance().MQRecharge(info);
                break;
            case 13:
                IBase.getInstance().MQRechargeEnd();
                break;
            case 19:
                IBase.getInstance().MQShare((String) (msg.obj));
                break;
            case 6:
                IBase.getInstance().MQCheckUpdate();
                break;
            case 10:
                if (!IBase.getInstance().MQDestroy()) {
                    util.destroy(false);
                }
            break;
            case 22:
                closeWebView(msg.arg1);
                break;
            case 17:
                IBase.getInstance().background();
                break;
            case 18:
                if (mCacheMsg != 0) {
                    MQUtils.dumpD("message:" + mCacheMsg + " method:" + mCacheMethod + " value:" + mCacheValue);
                    Bundle bd = new Bundle();
                    if (mCacheMsg == 105) {
                        bd.putString("method",mCacheMethod);
                        bd.putString("value",mCacheValue);
                    }
                    Message temp = new Message();
                    temp.what = mCacheMsg;
                    temp.setData(bd);
                    temp.obj = (mCacheValue != null) ? mCacheValue : "";
                    mCacheMsg = 0;
                    sendMessage(temp);
                }
                IBase.getInstance().foreground();
                break;
            case 16:
                Bundle pData = msg.getData();
                openWebView(pData.getInt("x"),pData.getInt("y"),pData.getInt("width"),pData.getInt("height"),pData.getString("url"));
                break;
            case 23:
                sendError((String) msg.obj);
                break;
            case 15:
                handlerOpenUrl((String)msg.obj);
                break;
            case 7:
                MQUtils.dumpI("sdk module: " + (String) msg.obj);
                IBase.getInstance().MQSdkModuleOpt((String) (msg.obj));
                break;
            case 200:
                if (msg.obj != null) {
                    mDbgInfo = (String) (msg.obj);
                }
                break;
            case 21:
                Intent service = new Intent(mActivity,MQRebootService.class);
                service.putExtra("name",mActivity.getPackageName());
                mActivity.startService(service);
                MQHelper.NativeDestroy();
                break;
            case 24:
                // memory check, repeated every second
                EventBus.getDefault().post(0);
                sendEmptyMessageDelayed(24,1000);
                break;
            case 25:
                MQUtils.hideSystemUI(IBase.getInstance().getMQActivity());
                break;
            case 26:
                MQUtils.postStepInfo(msg.arg1,msg.arg2,(String)msg.obj);
                break;
            case 27:
                Bundle inData = msg.getData();
                IBase.getInstance().MQInvoke(inData.getString("method"),inData.getString("value"));
                break;
            case 20:
                //nothing
                break;
            case 100:
                final String loginValue = (String) msg.obj;
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MQHelper.NativeLoginEnd(loginValue);
                    }
                });
                break;
            case 101:
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MQHelper.NativeLogoutEnd("{\"result\":\"success\",\"message\":\"\"}");
                    }
                });
                break;
            case 103:
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MQHelper.NativeRechargeEnd("{\"result\":\"success\",\"message\":\"\"}");
                    }
                });
                break;
            case 102:
                final String shareValue = (String) msg.obj;
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MQHelper.NativeShareEnd(shareValue);
                    }
                });
                break;
            case 104:
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MQHelper.NativeDestroy();
                    }
                });
                break;
            case 105:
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

    public void setCacheData(int msg,String method,String value) {
        mCacheMsg = msg;
        mCacheMethod = method;
        mCacheValue = value;
        IBase.getInstance().getMQUtils().loadAuto(2 * 10);
    }

    public void setCacheData(int msg,String value) {
        setCacheData(msg,"",value);
    }

    public void closeWebView(int active) {
        if (mFrameLayout != null) {
            mFrameLayout.removeView(mWebView);
            ((ViewGroup) mFrameLayout.getParent()).removeView(mFrameLayout);
            mWebView.destroy();
            mFrameLayout = null;
        }
        IBase.getInstance().getMQActivity().mGLSurfaceView.requestFocus();
    }

    public void openWebView(int x,int y,int width,int height,String url) {
        if (mFrameLayout != null) {
            return;
        }

        MQUtils.dumpI("url: " + url);

        Activity activity = IBase.getInstance().getMQActivity();

        mFrameLayout = new FrameLayout(activity);

        ViewGroup.LayoutParams p = new FrameLayout.LayoutParams(
                width,
                height);
        ((FrameLayout.LayoutParams) p).gravity = Gravity.LEFT|Gravity.TOP;
        ((FrameLayout.LayoutParams) p).leftMargin = x;
        ((FrameLayout.LayoutParams) p).topMargin = y;

        mWebView = new WebView(activity);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        //设置可以加载更多的缩放控制
        mWebView.getSettings().setBuiltInZoomControls(true);
        //透明色处理,似的 webview 没有背景色
        mWebView.setBackgroundColor(0);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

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
        AlertDialog ad1 = new AlertDialog.Builder(mActivity)
            .setTitle("内部错误")
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("忽略", new DialogInterface.OnClickListener() {//添加确定按钮
                @Override
                public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                }
            })
            .create();
        ad1.show();
        WindowManager.LayoutParams params = ad1.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        ad1.getWindow().setAttributes(params);
     }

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

    public void setSdkInited(boolean inited) {
        mSdkInited = inited;
    }

    public void onEventAsync(Integer info) {
        final MQUtils util = IBase.getInstance().getMQUtils();

        if (MQHelper.JniIsLowMemory()) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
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

            int memUsed = util.getMemoryUsedEx();
            if (memUsed > mMemUsedMax) {
                mMemUsedMax = memUsed;
            }

            tempData.append(" ").append("最大量: ").append(Formatter.formatFileSize(mActivity.getApplicationContext(), mMemUsedMax * 1024));

            final String temp = tempData.toString();

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvDbg.setText(temp);
                }
            });
        }
    }
}
