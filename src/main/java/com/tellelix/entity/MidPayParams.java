/*
 * Payment details the game passes in: the order id and price, the paying role and its server, and
 * the product and the count bought.
 */
package com.tellelix.entity;

public class MidPayParams {
    public String userId;
    public String orderId;
    public float price;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public int roleVipLevel;
    public int serverId;
    public String serverName;
    public String productId;
    public String productName;
    public int buyCount;
}
