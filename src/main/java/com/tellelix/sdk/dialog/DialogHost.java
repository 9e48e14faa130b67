/*
 * Interface a dialog style calls for navigation, closing, next step, customer service, context and
 * shared click handling.
 */
package com.tellelix.sdk.dialog;

import android.content.Context;
import android.view.View;

/**
 * 样式的容器
 */
public interface DialogHost {
    void navigate(DialogStyle newStyle);
    void onClose();
    void onNext();
    void onCustomerService();
    Context getContext();
    View.OnClickListener getClickListener();
}
