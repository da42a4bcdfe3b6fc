package cn.ixritia.mmi.online.apk4346.module.task;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.module.order.SubmitMoreOrder;

import org.json.JSONObject;

/**
 * 提交购物车中多项的订单: execute(购物车项 ids, 送货时间, 留言, 地址 id, 运费, 各项数量, 商品总价(不含运费), 支付方式)
 */
public class SubmitMoreOrderTask extends ShopTask {

	private final SubmitMoreOrder activity;

	public SubmitMoreOrderTask(SubmitMoreOrder activity) {
		this.activity = activity;
	}

	@Override
	protected String[] request(String... a) {
		return new String[] { "/order/submitMore.view", "ids", a[0], "time", a[1], "mark", a[2], "address_id", a[3],
				"freight", a[4], "counts", a[5], "total", a[6], "pay", a[7] };
	}

	@Override
	protected void onResult(JSONObject result) {
		int code = code(result);
		if (code == 1) {
			activity.submitSuccess(result.optInt("id"), result.optString("orderIndex"), result.optDouble("money"));
		} else if (code == -1) {
			activity.submitReLogin();
		} else {
			float freight = (float) AppContext.getInstance().getSystemConfig().trafficPay;
			activity.submitError(result == null ? activity.getString(R.string.shop_net_error) : result.optString("msg"),
					result == null ? freight : (float) result.optDouble("freight", freight));
		}
	}
}
