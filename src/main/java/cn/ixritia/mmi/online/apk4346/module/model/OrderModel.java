/*
 * Parses one order object from server JSON, including its product lines as Order_Goods_Model
 * entries. Unlike the goods model it is not Parcelable. Absent keys default to 0 or an empty
 * string.
 */
package cn.ixritia.mmi.online.apk4346.module.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单; state: 1 审核中, 2 已确认, 3 已发货, 4 已完成, 5 已取消, 6 待付款, 7 已付款
 */
public class OrderModel {

	public long id;
	public long order_id;
	public String orderIndex;
	public String createTime;
	public int goodsCount;
	public String totalMoney;
	/** 0 在线支付, 1 货到付款 */
	public int buyType;
	public int state;
	public int delivery_time;
	public String consignee;
	public String address;
	public String telphone;
	public String postcode;
	public String mark;
	public String express;
	public String expressNo;
	/**
	 * Created at declaration, so the list is empty rather than null when the JSON has no products
	 * array.
	 */
	public List<Order_Goods_Model> products = new ArrayList<Order_Goods_Model>();

	public OrderModel(JSONObject j) {
		id = j.optLong("id");
		// Falls back to the id just read when there is no order_id key. For example, {"id":42}
		// gives order_id 42.
		order_id = j.optLong("order_id", id);
		orderIndex = j.optString("orderIndex");
		createTime = j.optString("createTime");
		goodsCount = j.optInt("goodsCount");
		totalMoney = j.optString("totalMoney");
		buyType = j.optInt("buyType");
		state = j.optInt("state");
		delivery_time = j.optInt("delivery_time");
		consignee = j.optString("consignee");
		address = j.optString("address");
		telphone = j.optString("telphone");
		postcode = j.optString("postcode");
		mark = j.optString("mark");
		express = j.optString("express");
		expressNo = j.optString("expressNo");
		JSONArray a = j.optJSONArray("products");
		// The a != null test in the loop condition skips the loop entirely when products is
		// missing.
		for (int i = 0; a != null && i < a.length(); i++) {
			products.add(new Order_Goods_Model(a.optJSONObject(i)));
		}
	}
}
