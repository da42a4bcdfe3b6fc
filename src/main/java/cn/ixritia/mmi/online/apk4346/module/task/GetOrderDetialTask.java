/*
 * Loads one order by the id passed to execute, then hands the parsed OrderModel, or null, to the
 * order detail screen.
 */
package cn.ixritia.mmi.online.apk4346.module.task;

import cn.ixritia.mmi.online.apk4346.module.model.OrderModel;
import cn.ixritia.mmi.online.apk4346.module.order.OrderDetial;

import org.json.JSONObject;

/**
 * 一个订单及其商品: execute(订单 id); 读不到时回调 null
 */
public class GetOrderDetialTask extends ShopTask {

	private final OrderDetial activity;

	public GetOrderDetialTask(OrderDetial activity) {
		this.activity = activity;
	}

	@Override
	protected String[] request(String... args) {
		// execute must receive the order id as its first argument.
		return new String[] { "/order/detail.view", "id", args[0] };
	}

	@Override
	protected void onResult(JSONObject result) {
		// Null is reported both for a non-success code and for a success response that lacks an
		// "order" object.
		JSONObject o = code(result) == 1 ? result.optJSONObject("order") : null;
		activity.modelResult(o == null ? null : new OrderModel(o));
	}
}
