/*
 * Holds one order line: the goods snapshot plus the price, count and attribute text recorded for
 * that line, parsed from JSON.
 */
package cn.ixritia.mmi.online.apk4346.module.model;

import org.json.JSONObject;

/**
 * 订单中的一个商品: 下单时的单价、数量和所选属性
 */
public class Order_Goods_Model {

	public GoodsModel goods;
	public String price;
	public int count;
	public String atts;

	public Order_Goods_Model(JSONObject j) {
		goods = GoodsModel.jsonToModel(j.optJSONObject("goods"));
		price = j.optString("price");
		count = j.optInt("count");
		atts = j.optString("atts");
	}

	/**
	 * Returns the same GoodsModel instance held in goods, not a copy.
	 */
	public GoodsModel toGoodsModel() {
		return goods;
	}
}
