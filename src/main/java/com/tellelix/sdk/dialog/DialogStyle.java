/*
 * Base for one screen of a dialog: subclasses supply the view and their own click and event
 * handling, and forward navigation, close, next and customer-service requests to the shared
 * DialogHost. Styles link into a forward chain through setNext.
 */
package com.tellelix.sdk.dialog;

import android.view.View;

/**
 * 对话框样式
 */
public abstract class DialogStyle extends DrawableHelper {
    private DialogStyle next;
    private DialogHost host;
    private int steps = 0;

    public DialogStyle(DialogHost host) {
        super(host.getContext());
        this.host = host;
    }

    protected abstract void onViewClicked(View clickedView);
    protected void showCloseButton() {}
    protected void onShow() {}
    protected void onResume() {}
    public void onEvent(int type, Object event) {}

    protected final void navigateTo(DialogStyle newStyle) {
        host.navigate(newStyle);
    }

    public final void dispatchEvent(int type) {
        onEvent(type, null);
    }

    public final void setNext(DialogStyle nextStyle) {
        next = nextStyle;
    }

    public abstract boolean canCancel();

    protected final View.OnClickListener getClickListener() {
        return host.getClickListener();
    }

    protected final DialogHost getHost() {
        return host;
    }

    /**
     * Skips `steps` further links beyond `next`, and returns null if the chain ends early; with
     * steps 2 and A→B→C→D, A returns D.
     */
    public final DialogStyle getNext() {
        DialogStyle style = next;
        if (steps != 0) {
            for (int i = 0; i < steps; i++) {
                if (style == null) return null;
                style = style.next;
            }
        }
        return style;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
    public abstract View getView();

    protected final void goNext() {
        host.onNext();
    }

    protected final void closeHost() {
        host.onClose();
    }

    protected final void openCustomerService() {
        host.onCustomerService();
    }
}
