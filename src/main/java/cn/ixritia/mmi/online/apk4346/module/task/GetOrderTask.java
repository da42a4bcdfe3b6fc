/*
 * Fetches one page of the user's orders, filtered by the type fixed at construction. It returns
 * the parsed list, along with that type, to the orders screen.
 */
package cn.ixritia.mmi.online.apk4346.module.task;

import cn.ixritia.mmi.online.apk4346.module.model.OrderModel;
import cn.ixritia.mmi.online.apk4346.module.order.MyOrders;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单的一页(每页 20 条): type 0 审核中, 1 已取消, 2 已完成; execute(页号, 从 0 起)
 */
public class GetOrderTask extends ShopTask {

	private final MyOrders activity;
	private final int type;

	public GetOrderTask(MyOrders activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	protected String[] request(String... args) {
		// The type is fixed per task while the page comes from execute. One screen can therefore
		// run tasks for several types and tell the results apart by the type echoed in dataResult.
		return new String[] { "/order/list.view", "type", String.valueOf(type), "page", args[0] };
	}

	@Override
	protected void onResult(JSONObject result) {
		List<OrderModel> list = new ArrayList<OrderModel>();
		// The result code is not checked here: any response carrying a list is parsed. A network
		// error or missing list yields an empty list, never null.
		JSONArray a = result == null ? null : result.optJSONArray("list");
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(new OrderModel(a.optJSONObject(i)));
		}
		activity.dataResult(type, list);
	}
}
