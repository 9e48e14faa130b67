/*
 * Customer-service entry bound to one context and config: open passes both to
 * CustomerServiceHelper.open, so the page uses the config given here, not ConfigHolder's current
 * one.
 */
package com.tellelix.sdk.cs;

import android.content.Context;

import com.tellelix.common.IMidCustomerService;
import com.tellelix.config.MidConfig;

public class CustomerServiceImpl implements IMidCustomerService {
    private final Context context;
    private final MidConfig config;

    public CustomerServiceImpl(Context context, MidConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void open() {
        CustomerServiceHelper.open(context, config);
    }
}
