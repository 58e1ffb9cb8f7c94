/*
 * Carries one payment order between the game and the payment channel. It is filled from a JSON
 * string, updated by the setters after payment, and turned back into JSON by toJson. toJson writes
 * only the identifiers, receipt, result and channel fields, not the product, role, amount or
 * coinNum fields.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
	public String iapId = "";
	public String orderId = ""; // 游戏服生成的订单号，生成后存储在游戏服中
	public String productId = ""; // iap product id或游戏内商品id
	public String productName = ""; // 游戏内商品名称
	public String productDes = ""; // 游戏内商品描述
	public String orderAmount = ""; // 订单金额。 货币单位分
	public String serverId = ""; // 游戏服id
	public String serverName = ""; // 游戏服名称
	public String userId = ""; // 游戏的用户id
	public String roleName = ""; // 游戏内角色名字
	public String roleLevel = ""; // 游戏内角色等级
	public String vipLevel = "0"; // 游戏内角色VIP等级
	public String extendInfo = ""; // 充值之后，通过notify_url，CP会收到这个字段
	public String receipt = ""; // 凭据
	public String payType = "google"; // 支付渠道
	public String result = "-1"; // 成功: "0" 失败: "1" 取消: "2"
	public String code = "";
	public String account = "";
	public String sign = "";
	public String notify_url = "";
	public Integer sandbox = 1;//为1不是沙箱环境
	public Integer audit = 1;//为1不是审核状态
	public Integer coinNum = 0; //充值数量

	public OrderInfo(){}
	/**
	 * Reads the thirteen keys in order with getString, then reads optional keys only when present.
	 * A missing required key or malformed JSON is caught and printed, so fields read before it
	 * keep their new values and all later ones keep their defaults. For example, with no
	 * "productName", iapId through extendInfo are set while productName through vipLevel, payType
	 * and coinNum stay at their initial values.
	 */
	public OrderInfo(String jsonStr){
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			iapId = jsonObject.getString("iapId");
			orderId = jsonObject.getString("orderId");
			productId = jsonObject.getString("productId");
			serverId = jsonObject.getString("serverId");
			userId = jsonObject.getString("userId");
			extendInfo = jsonObject.getString("extendInfo");

			productName = jsonObject.getString("productName");
			productDes = jsonObject.getString("productDes");
			orderAmount = jsonObject.getString("orderAmount");
			serverName = jsonObject.getString("serverName");
			roleName = jsonObject.getString("roleName");
			roleLevel = jsonObject.getString("roleLevel");
			vipLevel = jsonObject.getString("vipLevel");
			if(jsonObject.has("payType")) {
				payType = jsonObject.getString("payType");
			}
			if(jsonObject.has("sandbox")) {
				sandbox = jsonObject.getInt("sandbox");
			}
			if(jsonObject.has("audit")) {
				audit = jsonObject.getInt("audit");
			}
			if(jsonObject.has("account")) {
				account = jsonObject.getString("account");
			}
			if(jsonObject.has("sign")) {
				sign = jsonObject.getString("sign");
			}
			if (jsonObject.has("notify_url")) {
				notify_url = jsonObject.getString("notify_url");
			}
			if(jsonObject.has("coinNum")) {
				coinNum = jsonObject.getInt("coinNum");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void setReceipt(String receipt){
		this.receipt = receipt;
	}

	public void setResult(String result){
		this.result = result;
	}
	public void setCode(String code){
		this.code = code;
	}
	
	public void setPayType(String payType){
		this.payType = payType;
	}
	
	/**
	 * Empty strings are written, not omitted, so a reader sees every key even before payment fills
	 * receipt or code.
	 */
	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("iapId", this.iapId);
			jo.put("orderId", this.orderId);
			jo.put("productId", this.productId);
			jo.put("serverId", this.serverId);
			jo.put("userId", this.userId);
			jo.put("extendInfo", this.extendInfo);
			jo.put("receipt", this.receipt);
			jo.put("payType", this.payType);
			jo.put("result", this.result);
			jo.put("code", this.code);
			jo.put("sandbox", this.sandbox);
			jo.put("audit", this.audit);
			jo.put("account", this.account);
			jo.put("sign", this.sign);
			jo.put("notify_url", this.notify_url);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
