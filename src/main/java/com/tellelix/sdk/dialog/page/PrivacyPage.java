package com.tellelix.sdk.dialog.page;

import android.content.Context;

/**
 * The pay page whose close checks the order with check type 1.
 */
public class PrivacyPage extends UserAgreementPage {

    public PrivacyPage(Context context) {
        super(context, 1);
    }
}
