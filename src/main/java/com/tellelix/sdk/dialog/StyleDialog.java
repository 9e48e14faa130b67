/*
 * Hosts one DialogStyle view at a time inside a full-screen translucent dialog, sliding it up from
 * below on show and back down off-screen before dismissal. setStyle swaps the view into rootLayout
 * and applies the style's cancelability. A style must be set before show(), because show() reads
 * its view. cancel() becomes a 300ms slide-out followed by dismissNow(), which clears the layout,
 * drops the style and resets PresenterFactory; calling show() during the slide keeps the dialog
 * open.
 */
package com.tellelix.sdk.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.tellelix.common.WindowHelper;
import com.tellelix.log.MidLog;
import com.tellelix.sdk.factory.PresenterFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 样式容器，事件管理
 */
public class StyleDialog extends Dialog {
    private final RelativeLayout rootLayout;
    private DialogStyle currentStyle;
    /**
     * True while a slide-out is running; it stops a second slide-out from starting and lets show()
     * abort the pending dismissal.
     */
    private final AtomicBoolean cancelling = new AtomicBoolean(false);

    public StyleDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        rootLayout = new RelativeLayout(context);
        rootLayout.setGravity(Gravity.CENTER);
        setContentView(rootLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        applyCutout();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Slides in the current style's view, which show() has already placed one screen
                // height below its final position.
                slideView(currentStyle.getView(), false, null);
            }
        });
    }

    /**
     * Animates translationY between 0 and the screen height over 300ms; nextTask runs through a
     * Handler after the same 300ms rather than on animation end, so this must run on a thread with
     * a Looper.
     */
    private void slideView(View target, boolean out, final Runnable nextTask) {
        ObjectAnimator slideAnimator;

        if (out) {
            slideAnimator = ObjectAnimator.ofFloat(target, "translationY", 0f,
                getContext().getResources().getDisplayMetrics().heightPixels);
        } else {
            slideAnimator = ObjectAnimator.ofFloat(target, "translationY",
                getContext().getResources().getDisplayMetrics().heightPixels, 0f);
        }
        slideAnimator.setDuration(300);
        slideAnimator.setInterpolator(new AccelerateInterpolator());
        slideAnimator.start();
        if (nextTask != null) {
            new Handler().postDelayed(nextTask, 300);
        }
    }

    /**
     * Applies immersive mode again on every layout pass and clears the not-focusable flag if it
     * has come back.
     */
    private void keepFullscreen(final Window window) {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    WindowHelper.applyImmersiveMode(window.getDecorView());
                    if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }
            });
    }

    private void dismissNow() {
        // Drops the hosted view and style and resets PresenterFactory before the real
        // Dialog.cancel runs.
        rootLayout.removeAllViews();
        currentStyle = null;
        PresenterFactory.getInstance().reset();
        super.cancel();
    }

    private void applyCutout() {
        Window window = getWindow();
        // Cutout mode exists only from Android P; short-edges lets the content draw into the
        // cutout area, and the layout flags extend the content behind the system bars.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
        }
    }

    public DialogStyle getStyle() {
        return currentStyle;
    }

    /**
     * Returns false and logs when the style or its view is null, leaving the current style in
     * place; getView() is called again later, so it must keep returning the same view.
     */
    public boolean setStyle(DialogStyle newStyle) {
        String errMsg;
        if (newStyle == null) {
            errMsg = "style cannot be null";
        } else if (newStyle.getView() == null) {
            errMsg = "view cannot be null";
        } else {
            currentStyle = newStyle;
            rootLayout.removeAllViews();
            rootLayout.addView(currentStyle.getView());
            // Cancelability follows the style, which decides whether the back key or an outside
            // touch can trigger cancel().
            setCancelable(currentStyle.canCancel());
            newStyle.onShow();
            return true;
        }
        MidLog.d(errMsg);
        return false;
    }

    /**
     * 获取下一步样式
     */
    public DialogStyle getNextStyle() {
        return currentStyle.getNext();
    }

    @Override
    public void cancel() {
        // Only a showing dialog that has a style and no slide already running starts the
        // slide-out; all other calls are ignored.
        if (isShowing() && currentStyle != null && !cancelling.get()) {
            cancelling.set(true);
            slideView(currentStyle.getView(), true, new Runnable() {
                @Override
                public void run() {
                    // Checking the flag again lets a show() that arrived during the slide cancel
                    // the dismissal.
                    if (cancelling.get()) {
                        dismissNow();
                    }
                    cancelling.set(false);
                }
            });
        }
    }

    @Override
    public void show() {
        if (cancelling.get()) {
            // Clearing the flag makes a pending dismiss do nothing; the view slides back in.
            cancelling.set(false);
            slideView(currentStyle.getView(), false, null);
        }
        // A dialog already on screen needs nothing more than the slide-back above.
        if (isShowing()) {
            return;
        }
        Window window = getWindow();
        if (window != null) {
            // The window is shown while not focusable, and immersive mode is applied before the
            // flag is cleared, so gaining focus does not bring the system bars back.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Starts the view one screen height down, so the OnShowListener's slide-in begins
            // off-screen.
            currentStyle.getView().setTranslationY(getContext().getResources().getDisplayMetrics().heightPixels);
            super.show();
            WindowHelper.applyImmersiveMode(window.getDecorView());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            keepFullscreen(window);
        }
    }
}
