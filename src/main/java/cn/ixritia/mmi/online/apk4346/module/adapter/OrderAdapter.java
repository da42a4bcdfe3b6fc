/*
 * Lists the cart lines on the order page. The chosen quantities are kept in a separate counts map
 * keyed by cart-line id, so the models are not changed. The plus and minus buttons adjust a count
 * within the allowed range. A count change or a deletion refreshes the list and then calls
 * initPageValue on the owning SubmitMoreOrder so that page can work out its totals again. The data
 * list belongs to the caller, so deletions show up there too.
 */
package cn.ixritia.mmi.online.apk4346.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.model.ShoppingCarModel;
import cn.ixritia.mmi.online.apk4346.module.order.SubmitMoreOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车下单页的商品行: 数量可增减(1 到限购数, 限购 ≤ 1 时不限), 删除; 每次改动后让 SubmitMoreOrder 重算总价
 */
public class OrderAdapter extends BaseAdapter {

	private final SubmitMoreOrder context;
	private final List<ShoppingCarModel> data;
	/** 购物车项 id → 数量 */
	public Map<Long, Integer> counts = new HashMap<Long, Integer>();

	public OrderAdapter(SubmitMoreOrder context, List<ShoppingCarModel> data) {
		this.context = context;
		this.data = data;
		for (ShoppingCarModel m : data) {
			counts.put(m.id, m.count);
		}
	}

	public int getCount() {
		return data.size();
	}

	public ShoppingCarModel getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return data.get(position).id;
	}

	public int getGoodsCount(long id) {
		Integer c = counts.get(id);
		// An id with no entry, such as a deleted line, reads as 0.
		return c == null ? 0 : c;
	}

	/** 从同一个列表中删除, SubmitMoreOrder 的总价随之改变 */
	public void delete(ShoppingCarModel m) {
		data.remove(m);
		counts.remove(m.id);
		notifyDataSetChanged();
		context.initPageValue();
	}

	private void change(ShoppingCarModel m, int by) {
		int c = getGoodsCount(m.id) + by;
		// With a limit of 3 and a count of 3, plus gives 4 and is ignored. With a limit of 1 or 0
		// there is no upper bound. Minus from 1 gives 0 and is ignored, so a line never drops
		// below 1 here.
		if (c >= 1 && (m.prodcut.limit <= 1 || c <= m.prodcut.limit)) {
			counts.put(m.id, c);
			notifyDataSetChanged();
			context.initPageValue();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The count buttons are made visible only when a row is created; recycled rows already
			// have them shown. Order_Goods_Adapter uses the same layout.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_goods, null);
			convertView.findViewById(R.id.count_minus).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.count_plus).setVisibility(View.VISIBLE);
		}
		final ShoppingCarModel m = getItem(position);
		// Type 0 shows the old price and every other type the current price, the same choice the
		// detail page makes.
		String price = m.prodcut.type == 0 ? m.prodcut.oldPrice : m.prodcut.price;
		((TextView) convertView.findViewById(R.id.item_text)).setText(m.name);
		((TextView) convertView.findViewById(R.id.model_attr)).setText(m.atts_name);
		((TextView) convertView.findViewById(R.id.now_price_value)).setText(price + context.getString(R.string.RMB));
		((TextView) convertView.findViewById(R.id.model_count)).setText(String.valueOf(getGoodsCount(m.id)));
		// Listeners are set again on every bind, so a recycled row changes the line it now shows.
		convertView.findViewById(R.id.count_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change(m, -1);
			}
		});
		convertView.findViewById(R.id.count_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change(m, 1);
			}
		});
		return convertView;
	}
}
