/*
 * Toasts, dialogs and one progress dialog, all built on the context held in the config, so
 * ConfigHolder.init must run first. As with any Android dialog, they must be shown from the main
 * thread. The two exit prompts turn a tap on their exit button into a ret 0 result for the given
 * handler.
 */
package com.tellelix.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.tellelix.config.ConfigHolder;
import com.tellelix.entity.result.MidResult;

/**
 * Toasts and dialogs of the SDK, shown on the game's activity.
 */
public final class CommonUtils {
    /**
     * Holds at most one progress dialog; showLoading replaces it and hideLoading dismisses and
     * clears it.
     */
    private static ProgressDialog loading;

    /**
     * Dialogs need an activity context. Through MidSdk.init this is the game's activity, which
     * ConfigHolder.init stored.
     */
    private static Context getContext() {
        return ConfigHolder.getInstance().getConfig().context;
    }

    public static void showToast(CharSequence text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(CharSequence text) {
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
        // A centered long toast, unlike showToast's short toast at the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showMessage(String title, String message) {
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    public static void showDialog(String title, String message, DialogInterface.OnClickListener onConfirm,
                                  DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message)
                .setPositiveButton("确定", onConfirm).setNegativeButton("取消", onCancel).show();
    }

    /**
     * Cancel has no listener and only closes the dialog, so the handler hears a confirmed exit and
     * never a cancel.
     */
    public static void showExitConfirm(final IMidApiHandler<MidResult> handler) {
        showDialog("退出游戏", "确定要退出游戏吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit(handler);
            }
        }, null);
    }

    public static void showExitDialog(String message, final IMidApiHandler<MidResult> handler) {
        // The dialog is not cancelable, so back or an outside touch cannot close it; its only
        // button exits.
        new AlertDialog.Builder(getContext()).setMessage(message).setCancelable(false)
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exit(handler);
                    }
                }).show();
    }

    /**
     * Always reports ret 0; no other outcome is sent from these prompts.
     */
    private static void exit(IMidApiHandler<MidResult> handler) {
        MidResult result = new MidResult();
        result.ret = 0;
        handler.onResult(result);
    }

    public static void showLoading(String message) {
        // Dismisses any dialog still showing first, so a second call does not leave a dialog that
        // nothing can dismiss.
        hideLoading();
        loading = new ProgressDialog(getContext());
        loading.setMessage(message);
        loading.setCancelable(false);
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    public static class TipDialog extends AlertDialog {
        public TipDialog(Context context, int theme) {
            super(context, theme);
        }

        public void display() {
            show();
        }
    }
}
