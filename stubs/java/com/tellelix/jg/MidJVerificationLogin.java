// Stand-in for the one-tap (carrier number) sign-in service that ChannelLoginManager loads: ready only on a device that reports its own phone number.
package com.tellelix.jg;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tellelix.sdk.ui.channellogin.IMidChannelLogin;

/**
 * The one-tap page is a plain dialog with the masked number and three choices. The token it hands
 * on is the number itself, which the SDK server links to an account.
 */
public class MidJVerificationLogin implements IMidChannelLogin {
    private IMidChannelLoginListener listener;
    private AlertDialog page;

    @Override
    public void onAppCreate(final IMidChannelLoginListener listener, final Context context) {
        this.listener = listener;
        // The service answers its init later, on the main looper.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInit(number(context) != null));
    }

    @Override
    public void onActivityCreate(Context context) {
    }

    @Override
    public void login(Context context) {
        final String number = number(context);
        if (number == null) {
            listener.onFailLogin();
            return;
        }
        page = new AlertDialog.Builder(context)
                .setTitle("本机号码一键登录")
                .setMessage(number.replaceAll("(\\d{3})\\d+(\\d{4})", "$1****$2"))
                .setCancelable(false)
                .setPositiveButton("一键登录", (dialog, which) -> listener.onLogin(number))
                .setNegativeButton("其他方式登录", (dialog, which) -> listener.onOtherLogin())
                .setNeutralButton("联系客服", (dialog, which) -> listener.onCustomService())
                .show();
    }

    @Override
    public boolean isLogin() {
        return page != null && page.isShowing();
    }

    /** The SIM's own number, or null when the device reports none or may not be asked. */
    private static String number(Context context) {
        try {
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }
}
