/*
 * Parses the shop's system config from JSON. The flags, buy type, shipping fee and image prefix
 * are required and throw JSONException when missing, while the two item lists may be absent.
 */
package cn.ixritia.mmi.online.apk4346.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要功能:商城系统配置
 */
public class SystemModel {

	public boolean canComment;
	public boolean canAsk;
	public boolean canBuy;
	/** 0 只支持在线支付, 1 只支持货到付款, 2 用户选择 */
	public int buyType;
	/** 运费 */
	public double trafficPay;
	public String[] storeItems;
	public String[] searchItems;
	/** 图片地址前缀 */
	public String img_pre;

	public static SystemModel jsonToModel(JSONObject j) throws JSONException {
		SystemModel m = new SystemModel();
		m.canComment = j.getBoolean("canComment");
		m.canAsk = j.getBoolean("canAsk");
		m.canBuy = j.getBoolean("canBuy");
		m.buyType = j.getInt("buyType");
		m.trafficPay = j.getDouble("trafficPay");
		m.storeItems = toArray(j.optJSONArray("storeItems"));
		m.searchItems = toArray(j.optJSONArray("searchItems"));
		m.img_pre = j.getString("img_pre");
		return m;
	}

	/**
	 * Turns a JSON array of strings into a String[]. A null array gives length 0, so callers never
	 * receive null. It is also used by CompanyInfoModel.
	 */
	static String[] toArray(JSONArray a) throws JSONException {
		String[] items = new String[a == null ? 0 : a.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = a.getString(i);
		}
		return items;
	}
}
