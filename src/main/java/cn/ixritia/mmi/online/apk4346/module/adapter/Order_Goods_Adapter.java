/*
 * Shows the goods of an existing order, read-only, using the same row layout as the cart list but
 * leaving its count buttons as the layout defines them. Each row shows the goods name, the chosen
 * attributes, the price and count taken from the order line, and a label before the count.
 */
package cn.ixritia.mmi.online.apk4346.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.module.model.Order_Goods_Model;

import java.util.List;

/**
 * 订单详情中的商品: 名称、属性、下单单价和数量
 */
public class Order_Goods_Adapter extends BaseAdapter {

	private final Context context;
	private final List<Order_Goods_Model> data;

	public Order_Goods_Adapter(Context context, List<Order_Goods_Model> data) {
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Order_Goods_Model getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Rows have no id of their own, so the position serves as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_goods, null);
		}
		// The price and count come from the order line m, not from m.goods.
		Order_Goods_Model m = getItem(position);
		((TextView) convertView.findViewById(R.id.item_text)).setText(m.goods.name);
		((TextView) convertView.findViewById(R.id.model_attr)).setText(m.atts);
		((TextView) convertView.findViewById(R.id.now_price_value)).setText(m.price + context.getString(R.string.RMB));
		((TextView) convertView.findViewById(R.id.model_count))
				.setText(context.getString(R.string.order_submit_page_goods_count) + m.count);
		return convertView;
	}
}
