/*
 * Shows an order number and a pay button. Tapping pay asks Billing.pay for a trade number and,
 * only if one comes back, reports it with the order id to the shop server. The state text and
 * toasts show the unpaid, paid, login or error outcome.
 */
package cn.ixritia.mmi.online.apk4346.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import billing.Billing;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk4346.module.task.ShopTask;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialogFull;

import org.json.JSONObject;

/**
 * 在线支付(order_index 订单号, id 订单 id): 经支付方付款; 付了才告诉商城服务器, 服务器把订单记为已付款
 */
public class Pay extends BaseActivityFull implements View.OnClickListener {

	/**
	 * Both come from string intent extras; a missing extra leaves the field null.
	 */
	private String orderIndex, id;
	private TextView state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pay);
		orderIndex = getIntent().getStringExtra("order_index");
		id = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.shop_pay_title));
		((TextView) findViewById(R.id.order_index)).setText(getString(R.string.order_index) + orderIndex);
		state = (TextView) findViewById(R.id.pay_state);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The same listener serves both buttons, so any id other than back is treated as pay.
		if (v.getId() == R.id.back_btn) {
			finish();
			return;
		}
		// Billing.pay is called on the main thread. A null return means nothing was paid, and the
		// shop server is not contacted.
		final String trade = Billing.pay(orderIndex);
		if (trade == null) {
			show(R.string.shop_pay_unpaid);
			return;
		}
		new ShopTask() {
			@Override
			protected String[] request(String... args) {
				// id and trade are captured from the activity and from onClick; execute arguments
				// are ignored.
				return new String[] { "/order/pay.view", "id", id, "trade_no", trade };
			}

			@Override
			protected void onResult(JSONObject result) {
				int code = code(result);
				if (code == 1) {
					show(R.string.shop_pay_done);
					// Hiding the button after success prevents another tap on this page.
					findViewById(R.id.pay_btn).setVisibility(View.GONE);
				} else if (code == -1) {
					show(R.string.order_page_login_tip);
					// After logging in the user must tap pay again, which calls Billing.pay again.
					new LoginDialogFull(Pay.this, R.style.DialogTheme).show();
				} else {
					state.setText(result == null ? getString(R.string.net_error) : result.optString("msg"));
				}
			}
		}.execute();
	}

	/**
	 * Writes the text into the state view and also shows it as a long toast.
	 */
	private void show(int text) {
		state.setText(getString(text));
		Toast.makeText(this, getString(text), Toast.LENGTH_LONG).show();
	}
}
