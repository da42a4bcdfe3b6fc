/*
 * Submits a single-item order built from nine execute arguments and routes the outcome to one of
 * three Screen callbacks. The multi-item subclass changes only the request.
 */
package cn.ixritia.mmi.online.apk4346.module.task;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;

import org.json.JSONObject;

/**
 * 提交单个商品的订单: execute(单价, 数量, 属性, 商品 id, 送货时间, 留言, 地址 id, 运费, 支付方式);
 * 结果交给提交页(SubmitMoreOrderTask 只换请求, 回调相同)
 */
public class SubmitOrderTask extends ShopTask {

	/** 提交订单的页面(SubmitOrder, SubmitMoreOrder); getString 由 Activity 实现 */
	public interface Screen {
		void submitSuccess(int id, String orderIndex, Double money);

		void submitReLogin();

		void submitError(String message, float trafficPay);

		String getString(int resId);
	}

	private final Screen activity;

	public SubmitOrderTask(Screen activity) {
		this.activity = activity;
	}

	@Override
	protected String[] request(String... a) {
		// execute needs nine arguments in this order: price, count, attributes, goods id, time,
		// mark, address id, freight, pay.
		return new String[] { "/order/submit.view", "price", a[0], "count", a[1], "atts", a[2], "goods_id", a[3],
				"time", a[4], "mark", a[5], "address_id", a[6], "freight", a[7], "pay", a[8] };
	}

	@Override
	protected void onResult(JSONObject result) {
		int code = code(result);
		if (code == 1) {
			// optDouble returns NaN when money is absent, and that value is boxed into the Double
			// argument.
			activity.submitSuccess(result.optInt("id"), result.optString("orderIndex"), result.optDouble("money"));
		} else if (code == -1) {
			activity.submitReLogin();
		} else {
			// The system config freight is the fallback. A server response may carry its own
			// freight, which is used when present.
			float freight = (float) AppContext.getInstance().getSystemConfig().trafficPay;
			// With a null result the message is the network error text and the freight is the
			// config value.
			activity.submitError(result == null ? activity.getString(R.string.net_error) : result.optString("msg"),
					result == null ? freight : (float) result.optDouble("freight", freight));
		}
	}
}
