/*
 * Process-wide handler for uncaught exceptions. init stores the context, starts MQCrashService and
 * installs the single shared instance as the default handler. When a thread dies, the trace is
 * logged, appended to the MQ log file, posted through MQUtils.postError, and then the process is
 * killed.
 */
package com.garririx.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

class MQCrash implements Thread.UncaughtExceptionHandler
{
	/**
	 * Static and set only by init. uncaughtException reads it for the log path and the error post,
	 * so init must run before any crash.
	 */
	private static Context mContext;
	private static MQCrash instance = null;

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static synchronized MQCrash getInstance()
	{
		if (instance == null)
		{
			instance = new MQCrash();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(Context context)
	{
		mContext = context;
        mContext.startService(new Intent(mContext, MQCrashService.class));
        Thread.setDefaultUncaughtExceptionHandler(this); // 设置该CrashHandler为程序的默认处理器
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		Log.d("MQLib-action", "--------------------");
		Log.d("MQLib-action", "name: " + thread.getName());
		Log.d("MQLib-action", "id: " + thread.getId());
		Log.d("MQLib-action", "exception: " + ex);
		// The stack trace is rendered once and reused for logcat, the file and the post.
		StringWriter stk = new StringWriter();
		PrintWriter p = new PrintWriter(stk);
		ex.printStackTrace(p);
		p.close();
		Log.d("MQLib-action", "exception: " + stk.toString());
		Log.d("MQLib-action", "--------------------");

		try
        {
			// 获取当前时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
			String time = sdf.format(new Date());
            String fname = MQUtils.getMQLogPath(mContext);
			RandomAccessFile file = new RandomAccessFile(fname, "rw");
			// Seeks to the end so each crash is appended after earlier ones in the same file.
			file.seek(file.length());
			file.writeBytes(time);
			file.writeBytes("\n--------------------\n");
			file.writeBytes(stk.toString());
			file.writeBytes("--------------------\n");
			file.close();
            // Only reached if every file write succeeds. Any IOException skips the error post.
            MQUtils.postError(mContext, stk.toString());
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Runs on every path, so the thread's exception never reaches any earlier default handler.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
