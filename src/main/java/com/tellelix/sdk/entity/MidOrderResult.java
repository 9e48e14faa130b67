/*
 * Order result: oid, an int price and a type, alongside ret and msg.
 */
package com.tellelix.sdk.entity;

import com.tellelix.entity.result.MidResult;

public class MidOrderResult extends MidResult {
    public String oid;
    public int price;
    public int type;
}
