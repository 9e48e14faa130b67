/*
 * Plain data holder for one purchase request, filled from a JSON string by the static parser. The
 * parser copies only the keys that are present, so absent keys keep Java defaults: null for
 * strings, 0 for numbers and false for monthCard.
 */
package com.garririx.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeInfo
{
	public String productName;
	public String productId;
	public String orderId;
	public int curNum;
	public int buyNum;
	public int presentNum;
	public double price;
	public int serverId;
	public String serverName;
	public String roleId;
	public String userId;
	public int playerLevel;
	public String playerName;
	public int vipLevel;
	public String notifyUrl;
	public String extData;
	public boolean monthCard;
	public String time;

	public static RechargeInfo jsonStringToRecharege(String param)
	{
		MQUtils.dumpD("recharge src: " + param);
		RechargeInfo rechargeInfo = new RechargeInfo();
		try
		{
			// Input that is not a JSON object throws here, and the method returns an object with
			// every field still at its default.
			JSONObject jsonObject = new JSONObject(param);
			if (jsonObject.has("ProductName"))
				rechargeInfo.productName = jsonObject.getString("ProductName");
			if (jsonObject.has("ProductID"))
				rechargeInfo.productId = jsonObject.getString("ProductID");
			if (jsonObject.has("OrderID"))
				rechargeInfo.orderId = jsonObject.getString("OrderID");
			if (jsonObject.has("CurNum"))
				rechargeInfo.curNum = jsonObject.getInt("CurNum");
			if (jsonObject.has("BuyNum"))
				rechargeInfo.buyNum = jsonObject.getInt("BuyNum");
			if (jsonObject.has("PresentNum"))
				rechargeInfo.presentNum = jsonObject.getInt("PresentNum");
			if (jsonObject.has("Price"))
				rechargeInfo.price = jsonObject.getDouble("Price");
			if (jsonObject.has("ServerID"))
				rechargeInfo.serverId = jsonObject.getInt("ServerID");
			if (jsonObject.has("ServerName"))
				rechargeInfo.serverName = jsonObject.getString("ServerName");
			if (jsonObject.has("RoleID"))
				rechargeInfo.roleId = jsonObject.getString("RoleID");
			if (jsonObject.has("UserID"))
				rechargeInfo.userId = jsonObject.getString("UserID");
			if (jsonObject.has("PlayerLevel"))
				rechargeInfo.playerLevel = jsonObject.getInt("PlayerLevel");
			if (jsonObject.has("PlayerName"))
				rechargeInfo.playerName = jsonObject.getString("PlayerName");
			if (jsonObject.has("PlayerVipLevel"))
				rechargeInfo.vipLevel = jsonObject.getInt("PlayerVipLevel");
			if (jsonObject.has("NotifyUrl"))
				rechargeInfo.notifyUrl = jsonObject.getString("NotifyUrl");
			if (jsonObject.has("ExtData"))
				rechargeInfo.extData = jsonObject.getString("ExtData");
			// The key name is used as the incoming JSON spells it; a value of 1 gives true and any
			// other integer gives false, so 2 gives false.
			if (jsonObject.has("MothCard"))
				rechargeInfo.monthCard = jsonObject.getInt("MothCard") == 1 ? true : false;
			if (jsonObject.has("Time"))
				rechargeInfo.time = jsonObject.getString("Time");
		}
		catch (JSONException e)
		{
			IBase.getInstance().getMQUtils();
			e.printStackTrace();
		}

		// If a value has the wrong type, the JSONException stops parsing at that key: fields read
		// earlier keep their values and later ones stay default. The partly filled object is still
		// returned, never null.
		return rechargeInfo;
	}
}
