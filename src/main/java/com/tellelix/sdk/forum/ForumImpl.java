/*
 * Connects the base forum API to the SDK request layer and to Android screens. Message counts are
 * fetched through a request resolved by the name "MidForumMsgCount". A shared handler passes the
 * total, or 0 on failure, to the most recently registered callback. Opening the community either
 * launches or downloads an external app, when both its package name and download URL are
 * configured, or else starts MidForumActivity with the cached login. Sharing starts
 * MidForumShareActivity for a result, which reaches the share callback only when the host passes
 * its activity results to onActivityResult here.
 */
package com.tellelix.sdk.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tellelix.common.CommonUtils;
import com.tellelix.common.MidCache;
import com.tellelix.common.WindowHelper;
import com.tellelix.config.MidConfig;
import com.tellelix.forum.IMidForumMsgCountCallback;
import com.tellelix.forum.IMidForumShareCallback;
import com.tellelix.forum.MidBaseForum;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.sdk.account.SdkApiBase;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.forum.entity.MidForumMsgCount;

/**
 * 提供论坛相关操作
 */
public class ForumImpl extends MidBaseForum {
	private final MidConfig config;
	/**
	 * Only the latest callback is kept: a second getForumMsgCount before the first reply arrives
	 * replaces it, so both replies go to the newer callback.
	 */
	private IMidForumMsgCountCallback msgCountCallback;
	private IMidForumShareCallback shareCallback;
	/**
	 * One handler serves every count request; a failure is reported as count 0, so callers see an
	 * error and "no messages" the same way.
	 */
	private final IMidRequestHandler<MidForumMsgCount> msgCountHandler = new IMidRequestHandler<MidForumMsgCount>() {
		@Override
		public void OnFail(Exception e) {
			notifyMsgCount(0);
		}

		@Override
		public void OnSuccess(MidForumMsgCount result) {
			notifyMsgCount(result.total);
		}
	};

	public ForumImpl(Context c, MidConfig config) {
		super(c);
		this.config = config;
	}

	private void notifyMsgCount(int count) {
		// The field is read once into a local so that the null check and the call use the same
		// reference.
		IMidForumMsgCountCallback cb = msgCountCallback;
		if (cb != null) cb.onResult(count);
	}

	@Override
	public void getForumMsgCount(String token, IMidForumMsgCountCallback msgCountCallback) {
		this.msgCountCallback = msgCountCallback;
		// Request parameters are positional, with the token first and the forum key second; the
		// request class resolved by name must read them in that order.
		String[] data = new String[] {token, config.forum};
		SdkApiBase.getFactory()
				.getRequest("MidForumMsgCount")
				.send(data, MidForumMsgCount.class, msgCountHandler);
	}

	@Override
	public String getForumUrl(String token) {
		// Example: forumHost "H", forum "K" and token "T" give "H?key=K&uid=T"; each value is
		// appended as given.
		StringBuilder url = new StringBuilder();
		url.append(config.forumHost);
		url.append("?key=").append(config.forum);
		url.append("&uid=").append(token);
		return url.toString();
	}

	@Override
	public void openCommunityApp(int clientType) {
		if (config == null) return;
		// The external app path needs both a package name and a download URL; if either is empty,
		// the in-app forum page is used instead.
		if (TextUtils.isEmpty(config.forumAppPackageName)
				|| TextUtils.isEmpty(config.forumAppDownloadUrl)) {
			openForumPage(config);
		} else {
			openAppOrDownload(config.forumAppPackageName, config.forumAppDownloadUrl,
					config.forumAppGameId, clientType);
		}
	}

	private void openForumPage(MidConfig config) {
		// The token used here comes from the cached login info, not from a caller argument.
		MidLoginInfo info = MidCache.getCache("mid_login_info", MidLoginInfo.class);
		// A missing login, openFloat turned off, or a missing host or key shows a "not yet
		// available" toast and opens nothing.
		if (info == null
				|| config == null
				|| !config.openFloat
				|| TextUtils.isEmpty(config.forumHost)
				|| TextUtils.isEmpty(config.forum)) {
			CommonUtils.showToast("该功能暂时未开放");
			return;
		}

		// A cached login without a token is stopped with a toast saying guests must upgrade their
		// account first.
		if (TextUtils.isEmpty(info.token)) {
			CommonUtils.showToast("游客转正后可以进入论坛");
			return;
		}

		Intent intent = new Intent(getContext().getApplicationContext(),
				MidForumActivity.class);
		// These extra names must match what MidForumActivity's ForumLaunchParams reads.
		intent.putExtra("key", config.forum);
		intent.putExtra("token", info.token);
		intent.putExtra("host", config.forumHost);
		getContext().startActivity(intent);
	}

	private void openAppOrDownload(String appPackageName, String appDownloadUrl, String appGameId, int clientType) {
		// If the app is installed but launchGameApp returns false, control falls through to
		// opening the download URL.
		if (WindowHelper.isAppInstalled(getContext(), appPackageName)) {
			// 已安装
			if (launchGameApp(appPackageName, appGameId, clientType)) {
				return;
			}
		}
		// 未安装或无法启动时打开下载地址
		WindowHelper.openUrl(getContext(), appDownloadUrl);
	}

	/**
	 * Returns true only when the package has a launch intent and startActivity did not throw; any
	 * exception is caught and reported as false.
	 */
	private boolean launchGameApp(String packageName, String gameId, int clientType) {
		try {
			Context c = getContext();
			PackageManager pm = c.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				String param;
				// A null or empty gameId is sent as "", so the GameId extra is never null.
				if (TextUtils.isEmpty(gameId)) {
					param = "";
				} else {
					param = gameId;
				}
				intent.putExtra("GameId", param);
				intent.putExtra("Type", clientType);
				c.startActivity(intent);
				return true;
			}
		} catch (Exception e) {
			// 启动失败时视为未能打开
		}
		return false;
	}

	/**
	 * Request code that onActivityResult uses to recognise the share activity's result.
	 */
	private static final int RC_FORUM_SHARE = 5257;

	@Override
	public void share(String token, String imagePath, IMidForumShareCallback callback) {
		shareCallback = callback;
		// Sharing needs both the forum key and the share host; otherwise the callback at once gets
		// false with a "not configured" message and no activity starts.
		if (!TextUtils.isEmpty(config.forum) && !TextUtils.isEmpty(config.forumShareHost)) {
			Intent intent = new Intent(getContext(), MidForumShareActivity.class);
			intent.putExtra("imagePath", imagePath);
			intent.putExtra("uid", token);
			intent.putExtra("key", config.forum);
			intent.putExtra("host", config.forumShareHost);
			// startActivityForResult needs an Activity, so the result comes back to the host
			// activity rather than to this object.
			Activity activity = (Activity) getContext();
			activity.startActivityForResult(intent, RC_FORUM_SHARE);
		} else {
			callback.onResult(false, "未配置参数");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only share results are handled here; every other request code goes to the base class.
		if(requestCode == RC_FORUM_SHARE) {
			handleShareResult(data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handleShareResult(Intent data) {
		// A result counts only when it carries both the success and msg extras; a missing Intent
		// or missing extras, as after backing out, reports false with a "share cancelled" message.
		if (shareCallback != null && data != null && data.hasExtra("success") && data.hasExtra("msg")) {
			boolean success = data.getBooleanExtra("success", false);
			String msg = data.getStringExtra("msg");
			// On success the toast shows a fixed success text; on failure it shows the returned
			// msg.
			CharSequence toast = success ? "分享成功" : msg;
			CommonUtils.showToast(toast);
			shareCallback.onResult(success, msg);
		} else if (shareCallback != null) {
			shareCallback.onResult(false, "取消分享");
		}
	}
}
