package com.tellelix.sdk.dialog.page;

import android.content.Context;

import com.tellelix.request.ApiEndpoint;

/**
 * The web pay page for an order id; its close checks the order with check type 2.
 */
public class ServicePage extends UserAgreementPage {

    public ServicePage(Context context) {
        super(context, 2);
    }

    @Override
    protected String getUrl(String key) {
        return ApiEndpoint.WX_PAY_WEB.getFullUrl() + "?oid=" + key;
    }
}
