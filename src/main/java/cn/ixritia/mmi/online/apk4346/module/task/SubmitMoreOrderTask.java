package cn.ixritia.mmi.online.apk4346.module.task;

/**
 * 提交购物车中多项的订单: execute(购物车项 ids, 送货时间, 留言, 地址 id, 运费, 各项数量, 商品总价(不含运费), 支付方式)
 */
public class SubmitMoreOrderTask extends SubmitOrderTask {

	public SubmitMoreOrderTask(Screen activity) {
		super(activity);
	}

	@Override
	protected String[] request(String... a) {
		// Needs all eight execute arguments in this order. Results are handled by SubmitOrderTask.
		return new String[] { "/order/submitMore.view", "ids", a[0], "time", a[1], "mark", a[2], "address_id", a[3],
				"freight", a[4], "counts", a[5], "total", a[6], "pay", a[7] };
	}
}
