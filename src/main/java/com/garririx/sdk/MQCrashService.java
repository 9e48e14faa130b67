/*
 * Runs as a sticky background service that listens for a crash broadcast and uploads its payload
 * over HTTP. A receiver registered in onCreate acts only when the broadcast's GameID matches the
 * locally configured one and both URL and log are present. Type "report" is posted at once; any
 * other type is stored as a pending step and starts a polling timer. The timer ticks every ten
 * seconds on its own thread and hands work to the main-thread handler: message 1 retries the step
 * post, and message 0 stops the timer after more than 40 empty ticks. A successful step post
 * clears the pending step, which lets the idle count start growing.
 */
package com.garririx.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class MQCrashService extends Service {
    private static String TAG = "MqLib";

    private CrashReceiver mReceiver;

    /**
     * Number of timer ticks that found no pending step since the timer was last started; ticks
     * that do find a step leave it unchanged.
     */
    private int mCount =0 ;
    /**
     * Non-null while the polling timer runs; startTimer and the receiver both check it, so a
     * running timer is reused rather than duplicated.
     */
    private Timer mTimer = null;

    /**
     * Written by the receiver and read on the timer thread, hence volatile; mStep holds "url|body"
     * and is cleared by a successful step post.
     */
    private volatile Context mContext;
    private volatile String mStep;
    /**
     * Built without a looper argument, so it binds to the thread that creates the service, the
     * main thread, and turns timer ticks into main-thread work.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1 means a step is pending and should be sent; 0 means the idle limit was reached, so
            // polling stops and a later step can start a fresh timer.
            if (msg.what == 1) {
                postStep();
            } else if (msg.what == 0) {
                mTimer.cancel();
                mTimer = null;
                mCount = 0;
            }
        }
    };

    @Override
    public void onCreate() {
        Log.d(TAG, "MQCrashService.onCreate");

        mReceiver = new CrashReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garririx.sdk.MQCrashService.Crash");
        registerReceiver(mReceiver, filter);

        super.onCreate();
    }

    private void startTimer() {
        if (mTimer == null) {
            mCount = 0;
            mTimer = new Timer();
            // First tick runs immediately, then every 10000 ms; with a limit of 40 the stop
            // message is first sent on the 41st empty tick, about 400 seconds after start if no
            // step ever arrives.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(mStep)) {
                        mCount++;
                        MQUtils.dumpD("wait: " + mCount);
                        if (mCount > 40) {
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            },0,10000);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, so the receiver
        // is registered again in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "MQCrashService.onDestroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Drops queued tick messages so the handler does not run postStep or touch mTimer after
        // the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One-shot upload of the log as a UTF-8 JSON body with a 5-second timeout; the outcome is only
     * logged and nothing is retried.
     */
    public void postCrash(Context context, String url, String log) {
        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(5000);
        try {
            client.post(context, url, new ByteArrayEntity(log.getBytes("UTF-8")), "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.d(TAG, "crash ok");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        error.printStackTrace();
                    }
                });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits at the first "|" only (limit 2), so the body may itself contain "|":
     * "u|{\"a\":\"1|2\"}" posts {"a":"1|2"} to u. A step without "|" is skipped and stays pending.
     */
    public void postStep() {
        if (mContext == null || TextUtils.isEmpty(mStep)) {
            return;
        }

        String[] info = mStep.split("\\|", 2);

        if (info.length != 2) {
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(5000);
        try {
            client.post(mContext, info[0], new ByteArrayEntity(info[1].getBytes("UTF-8")), "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Clearing the step stops further retries; later ticks then count toward
                        // the idle limit.
                        mStep = null;
                        Log.d(TAG, "step ok");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        error.printStackTrace();
                    }
                });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner, non-static class so it can call postCrash and write the service's step and timer
     * fields.
     */
    class CrashReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.garririx.sdk.MQCrashService.Crash")) {
                String url = intent.getStringExtra("Url");
                String log = intent.getStringExtra("Log");
                String gameid = intent.getStringExtra("GameID");
                String type = intent.getStringExtra("Type");

                // Broadcasts whose GameID differs from this app's configured one (compared
                // case-insensitively) are ignored.
                String id = MQUtils.getConfig(context, "GameID");

                if (!TextUtils.isEmpty(gameid) && !TextUtils.isEmpty(id) && gameid.equalsIgnoreCase(id) &&
                    !TextUtils.isEmpty(url) && !TextUtils.isEmpty(log)) {
                    if (type.equalsIgnoreCase("report")) {
                        postCrash(context, url, log);
                    } else {
                        // A newer step replaces any pending one; only the latest url and log are
                        // kept.
                        mContext = context;
                        mStep = url + "|" + log;
                        // If the timer is already running, it picks up the new step on its next
                        // tick.
                        if (mTimer == null) {
                            startTimer();
                        }
                    }
                }
            }
        }
    }
}
