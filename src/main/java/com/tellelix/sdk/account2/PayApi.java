/*
 * Drives a purchase in steps that share static state. createOrder stores the caller's order and
 * callback and requests an order from OrderApi. On success, orderHandler keeps the reply in
 * currentOrder and opens the order page. checkOrder, cancelOrder and confirmOrder then act on
 * currentOrder.oid, and the continue dialog checks that order with the stored callback. These
 * later calls depend on a prior successful createOrder reply, since currentOrder is set only
 * there.
 */
package com.tellelix.sdk.account2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TextView;

import com.tellelix.common.CommonUtils;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.WindowHelper;
import com.tellelix.entity.result.MidResult;
import com.tellelix.sdk.account.OrderApi;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.entity.MidOrderResult;

public class PayApi {
    /**
     * Reply to the latest successful order request; its oid feeds every later step.
     */
    private static MidOrderResult currentOrder;
    /**
     * Order passed to createOrder; only its product name is read, when the order page opens.
     */
    private static com.tellelix.entity.result.MidOrderResult pendingOrder;
    /**
     * The caller's callback, handed to OrderApi when the continue dialog is confirmed.
     */
    private static IMidApiHandler<MidResult> payCallback;

    private static final IMidApiHandler<MidOrderResult> orderHandler = new IMidApiHandler<MidOrderResult>() {
        public void onResult(MidOrderResult result) {
            if(result.ret == 0) {
                // Kept before the page opens so the page's actions find the order; the price is
                // shown divided by 100, so 650 appears as 6.5.
                PayApi.currentOrder = result;
                // Price arrives in cents
                DialogController.getInstance().showOrderPage(PayApi.pendingOrder.payParams.productName, (double)result.price / (double)100.0F, result.type);
            } else {
                CommonUtils.showMessage((CharSequence)result.msg);
            }

        }
    };

    private static final IMidApiHandler<MidResult> payResultHandler = new IMidApiHandler<MidResult>() {
        public void onResult(MidResult result) {
            if(result.ret == 0) {
                DialogController.getInstance().openPrivacyPage(result.msg);
            } else {
                CommonUtils.showMessage((CharSequence)result.msg);
            }

        }
    };

    private static final IMidApiHandler<MidResult> reportHandler = new IMidApiHandler<MidResult>() {
        public void onResult(MidResult result) {
            if(result.ret == 0) {
                DialogController.getInstance().openUserAgreementPage(result.msg);
            } else {
                CommonUtils.showMessage((CharSequence)result.msg);
            }

        }
    };

    public static void showContinueDialog(final int type) {
        Context context = DialogController.getInstance().getContext();
        TextView text = new TextView(context);
        // Gravity 17 is Gravity.CENTER, and -16777216 is opaque black (0xFF000000).
        text.setGravity(17);
        text.setTextColor(-16777216);
        text.setText("\n继续游戏！");
        CommonUtils.TipDialog dialog = new CommonUtils.TipDialog(context, 3);
        dialog.setCancelable(false);
        dialog.setView(text);
        dialog.setButton(-1, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int which) {
                // type 0 picks checkOrder and type 1 picks checkOrderPartial; every other value
                // goes to checkOrderFull.
                if(type == 0) {
                    OrderApi.checkOrder(PayApi.currentOrder.oid, payCallback);
                } else if(type == 1) {
                    OrderApi.checkOrderPartial(PayApi.currentOrder.oid, payCallback);
                } else {
                    OrderApi.checkOrderFull(PayApi.currentOrder.oid, payCallback);
                }

            }
        });
        dialog.display();
        // The size is set after display() and converted from dp, so the dialog is 240 by 120 dp at
        // any screen density.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = WindowHelper.dpToPx(context, 240.0F);
        attributes.height = WindowHelper.dpToPx(context, 120.0F);
        dialog.getWindow().setAttributes(attributes);
    }

    public static void createOrder(com.tellelix.entity.result.MidOrderResult result, IMidApiHandler<MidResult> handler) {
        pendingOrder = result;
        payCallback = handler;
        OrderApi.createOrder(result, orderHandler);
    }

    public static void checkOrder() {
        OrderApi.createAliOrder(currentOrder.oid, payResultHandler);
    }

    public static void cancelOrder() {
        DialogController.getInstance().openServicePage(currentOrder.oid);
    }

    public static void confirmOrder() {
        OrderApi.createWxOrder(currentOrder.oid, reportHandler);
    }
}
