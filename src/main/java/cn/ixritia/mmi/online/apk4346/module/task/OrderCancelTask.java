/*
 * Asks the server to cancel the order whose id is the first execute argument, then passes the raw
 * result code to the order detail screen.
 */
package cn.ixritia.mmi.online.apk4346.module.task;

import cn.ixritia.mmi.online.apk4346.module.order.OrderDetial;

import org.json.JSONObject;

/**
 * 取消订单: execute(订单 id); 结果码交给 cancelResult
 */
public class OrderCancelTask extends ShopTask {

	private final OrderDetial activity;

	public OrderCancelTask(OrderDetial activity) {
		this.activity = activity;
	}

	@Override
	protected String[] request(String... args) {
		return new String[] { "/order/cancel.view", "id", args[0] };
	}

	@Override
	protected void onResult(JSONObject result) {
		// The screen receives 1, -1, 0 for a network failure, or any other server code.
		activity.cancelResult(code(result));
	}
}
