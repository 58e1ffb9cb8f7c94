/*
 * Parses a role description from JSON for reporting, reading every key leniently through
 * safeGetString and safeGetInt. Absent keys become "" or 0 rather than the field defaults, so a
 * default such as "无" for guildName survives only when the input is not valid JSON. gender is
 * never read and keeps its default. toJson writes back only the server and role identity fields.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleInfo {

	public String serverId = "";
	public String serverName = "";
	public String roleId = "";
	public String roleName = "";
	public String roleLevel = "";
	public String roleCreateTime = "0";
	public String cpUid = "";
	public String guildName = "无";
	public String guildId = "0";
	public String guildTitleId = "0";
	public String guildTitleName = "无";
	public String gender="无";
	public String vipLevel = "0";
	public String power="0";
	public String gameAction="";
	public String friends="";
	public int coinNum=0; //玩家金币数量


	/**
	 * Codes for gameAction, kept as strings to match that field.
	 */
	public interface GameAction {
		String ENTER_SERVER = "1";		//角色进入服务器
		String LEVEL_UP = "2"; //角色升级
		String CREATE_ROLE = "3";		 //创建角色
		String LOGIN="4";			 //账号登录
		String ROLE_LOGOUT="5"; //角色登出，包括切换角色、退出账号、更换服务器
		String ENTER_GAME="6";		 //进入游戏，如果中途没有断开重连过，短时间内多次Activity的Pause/Resume不记做多次进入游戏。
		String GUIDE_COMPLETE="7";		 //完成游戏新手引导
	}

	public RoleInfo(String jsonStr){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			this.serverId = safeGetString(jsonObject, "serverId");
			this.serverName = safeGetString(jsonObject, "serverName");
			this.roleId = safeGetString(jsonObject, "roleId");
			this.roleName = safeGetString(jsonObject, "roleName");
			this.roleLevel = safeGetString(jsonObject, "roleLevel");
			this.roleCreateTime = safeGetString(jsonObject, "roleCreateTime");
			this.cpUid = safeGetString(jsonObject, "cpUid");
			this.gameAction = safeGetString(jsonObject, "gameAction");
			this.vipLevel = safeGetString(jsonObject, "vipLevel");
			this.guildName = safeGetString(jsonObject, "guildName");
			this.guildId = safeGetString(jsonObject, "guildId");
			this.guildTitleId = safeGetString(jsonObject, "guildTitleId");
			this.guildTitleName = safeGetString(jsonObject, "guildTitleName");
			this.friends = safeGetString(jsonObject, "friends");
			this.power = safeGetString(jsonObject, "power");
			this.coinNum = safeGetInt(jsonObject, "coinNum");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns 0 for an absent key or a value that cannot be read as an int; the error is printed,
	 * not thrown.
	 */
	private int safeGetInt(JSONObject jsonObject, String key) {
		int value = 0;
		try {
			if (jsonObject.has(key)) {
				value = jsonObject.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns "" for an absent key, so a caller cannot tell a missing key from an empty value.
	 */
	private String safeGetString(JSONObject jsonObject, String key) {
		String value = "";
		try {
			if (jsonObject.has(key)) {
				value = jsonObject.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	

	/**
	 * Omits the guild, VIP, power, friends, gameAction and coinNum fields.
	 */
	public JSONObject toJson(){
		JSONObject jo = new JSONObject();
		try {
			jo.put("serverId", this.serverId);
			jo.put("serverName", this.serverName);
			jo.put("roleId", this.roleId);
			jo.put("roleName", this.roleName);
			jo.put("roleLevel", this.roleLevel);
			jo.put("roleCreateTime", this.roleCreateTime);
			jo.put("cpUid", this.cpUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
