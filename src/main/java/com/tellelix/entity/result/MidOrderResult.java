package com.tellelix.entity.result;

import com.tellelix.entity.MidPayParams;

/**
 * The center's order for a payment, with the game's pay parameters it was made for.
 */
public class MidOrderResult extends MidResult {
    public int type;
    public float discount;
    public String orderId;
    public String sdkUserId;
    public String userGameInfo;
    public int expired;
    public String extraData;
    public MidPayParams payParams;
}
