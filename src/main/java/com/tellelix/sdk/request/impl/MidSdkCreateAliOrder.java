/*
 * Reuses MidSdkCreateWxOrder's form and parsing, but posts to ALI_PAY instead.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;

public class MidSdkCreateAliOrder extends MidSdkCreateWxOrder {

	@Override
	protected ApiEndpoint endpoint() {
		return ApiEndpoint.ALI_PAY;
	}
}
