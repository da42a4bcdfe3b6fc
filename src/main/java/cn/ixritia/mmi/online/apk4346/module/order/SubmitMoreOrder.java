/*
 * An Activity that checks out several cart items as one order. onCreate loads the system config
 * first, because initPostTypeView reads buyType from it. It then binds the views and finally loads
 * the items, since initPageValue writes to the total views and uses the adapter. The user picks a
 * delivery time, a payment option, an address and a note. Submit runs SubmitMoreOrderTask with
 * eight strings, and the task reports back through the three Screen callbacks. buyType comes from
 * PropertyManager's config, while trafficPay is read from, and written back to, AppContext's
 * config.
 */
package cn.ixritia.mmi.online.apk4346.module.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk4346.model.AddressModel;
import cn.ixritia.mmi.online.apk4346.model.ShoppingCarModel;
import cn.ixritia.mmi.online.apk4346.model.SystemModel;
import cn.ixritia.mmi.online.apk4346.module.adapter.OrderAdapter;
import cn.ixritia.mmi.online.apk4346.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk4346.module.task.SubmitMoreOrderTask;
import cn.ixritia.mmi.online.apk4346.ui.activity.MyAddressActivity;
import cn.ixritia.mmi.online.apk4346.ui.activity.Pay;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialogFull;
import cn.ixritia.mmi.online.framework.util.DoubleUtil;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

import java.util.List;

public class SubmitMoreOrder extends BaseActivityFull implements SubmitMoreOrderTask.Screen {

	private List<ShoppingCarModel> data;
	private RadioGroup payType;
	private ListView listView;
	private RadioGroup typeGroup;
	private AddressModel addr;// 地址
	private TextView address;// 地址
	private TextView tel_and_postNumber;// 电话和郵編
	private EditText ps;// 備注
	private Button submit;// 提交訂單btn
	private TextView goodsTotalCount;// 商品總數
	private TextView goodsTotalPrice;// 商品總價
	private TextView goodsTrafficPrice;// 運費
	private TextView orderTotalPrice;// 訂單總價
	/**
	 * goodsCount and totalMoney are recomputed from the adapter by initPageValue. totalMoney
	 * excludes traffic pay.
	 */
	private int goodsCount = 0;
	private double totalMoney;
	private OrderAdapter adapter;
	private SystemModel sysModel;

	/**
	 * Submitting needs an address; without one only a toast is shown.
	 */
	private void checkOrder() {
		if (addr == null) {
			showToast(R.string.no_post_address);
		} else {
			new SubmitMoreOrderTask(this).execute(getSubmitInfo());
		}
	}

	/**
	 * data must hold at least one item, or substring(0, -1) throws. Ids 5 and 9 give args[0] =
	 * "5,9" once the trailing comma is cut.
	 */
	private String[] getSubmitInfo() {

		StringBuilder builder = new StringBuilder();

		for (ShoppingCarModel m : data) {
			builder.append(String.valueOf(m.id)).append(",");
		}

		String[] args = new String[8];

		String idList = builder.toString();

		args[0] = idList.substring(0, idList.length() - 1);

		// If none of the three time buttons is checked, args[1] stays null.
		switch (typeGroup.getCheckedRadioButtonId()) {
		case R.id.button0:
			args[1] = String.valueOf(1);
			break;
		case R.id.button1:
			args[1] = String.valueOf(2);
			break;
		case R.id.button2:
			args[1] = String.valueOf(3);
			break;
		}
		args[2] = ps.getText().toString().trim();
		args[3] = String.valueOf(addr.id);
		// This is the value submitError may have overwritten with the server's figure.
		args[4] = String.valueOf(AppContext.getInstance().getSystemConfig().trafficPay);

		builder.setLength(0);

		for (ShoppingCarModel m : data) {
			// A per-item count of 0 is sent as 1, so counts 2 and 0 give args[5] = "2,1".
			int count = adapter.counts.get(m.id).intValue();
			if (count == 0)
				count = 1;
			builder.append(String.valueOf(count)).append(",");
		}

		idList = builder.toString();

		args[5] = idList.substring(0, idList.length() - 1);

		// This is the goods total only; traffic pay is sent separately in args[4].
		args[6] = String.valueOf(totalMoney);

		// Only buyType 2 lets the user choose: type_1 sends "0" and the other option sends "1".
		// Any other buyType is sent as it is.
		int buyType = sysModel.buyType;
		if (buyType == 2) {
			if (payType.getCheckedRadioButtonId() == R.id.type_1)// 在线支付
				args[7] = String.valueOf(0);
			else
				// 貨到付款
				args[7] = String.valueOf(1);
		} else {
			args[7] = String.valueOf(buyType);
		}
		return args;
	}

	/**
	 * Shows an underlined italic prompt until setAddressViewValue replaces it with the current
	 * user's default address, if there is one.
	 */
	private void initCostumerLinkView() {

		address = (TextView) findViewById(R.id.add_customer_info);
		String text = "<em><u>" + getString(R.string.order_submit_page_add_customer_info) + "</u></em>";
		address.setText(Html.fromHtml(text));
		tel_and_postNumber = (TextView) findViewById(R.id.customer_addr_tel);

		setAddAddress();

		addr = PropertyManager.getInstance().getDefaultAddressModel(
				PropertyManager.getInstance().getUserID());
		setAddressViewValue();
	}

	private void initData() {

		data = getIntent().getParcelableArrayListExtra("data");
		adapter = new OrderAdapter(this, data);
		listView.setAdapter(adapter);
		// Fixes the list height to the sum of its rows, so the list shows every row without
		// scrolling.
		setListViewHeightBasedOnChilren(listView);

		initPageValue();
		setListener();
	}

	private void initPostTypeView() {

		listView = (ListView) findViewById(R.id.goods_list);
		typeGroup = (RadioGroup) findViewById(R.id.time_type_group);

		payType = (RadioGroup) findViewById(R.id.pay_type);

		// buyType 0 hides the first pay option and checks type_1. buyType 1 hides the second
		// option. Any other value leaves both visible.
		int buyType = sysModel.buyType;
		if (buyType == 0) {// 在线支付
			payType.getChildAt(0).setVisibility(View.GONE);
			payType.check(R.id.type_1);
		} else if (buyType == 1) {// 货到付款
			payType.getChildAt(1).setVisibility(View.GONE);
		}
	}

	private void initPsView() {
		ps = (EditText) findViewById(R.id.ps_input);
		submit = (Button) findViewById(R.id.submit_order);
		submit.setBackgroundDrawable(SelectorUtil.newSelector(this,
				R.drawable.goods_add_to_shoppingcar_btn_up,
				R.drawable.goods_add_to_shoppingcar_btn_down, -1, -1));
		setSubmitListener();
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title_text))
				.setText(getString(R.string.order_submit_page_title));
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initTotalNumView() {
		goodsTotalCount = (TextView) findViewById(R.id.goods_sum_num);
		goodsTotalPrice = (TextView) findViewById(R.id.total_price);
		goodsTrafficPrice = (TextView) findViewById(R.id.traffic_price);
		orderTotalPrice = (TextView) findViewById(R.id.order_total_price);
	}

	private void setAddAddress() {

		findViewById(R.id.costumer_address_and_tel_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubmitMoreOrder.this,
								MyAddressActivity.class).putExtra("type", 1);
						// Any RESULT_OK reply that carries data is taken as the new address;
						// onActivityResult does not check request code 100.
						startActivityForResult(intent, 100);
					}
				});
	}

	private void setAddressViewValue() {
		if (addr != null) {
			address.setText(addr.linker + "," + addr.area + "," + addr.address);
			tel_and_postNumber.setText(getString(R.string.tel) + addr.phone + ","
					+ getString(R.string.post_num) + addr.postcode);
			tel_and_postNumber.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Measures each row with unspecified specs and adds the dividers between rows. Three 120 px
	 * rows with a 2 px divider give 360 + 2*2 = 364.
	 */
	private void setListViewHeightBasedOnChilren(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int count = listAdapter.getCount();
			int height = 0;
			for (int i = 0; i < count; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				height += listItem.getMeasuredHeight();
			}

			height = height + (listView.getDividerHeight())
					* (listAdapter.getCount() - 1);

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = height;
		}
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Opens the detail screen for the product behind the tapped cart item.
				ShoppingCarModel m = adapter.getItem(position);
				Intent intent = new Intent(SubmitMoreOrder.this, Goods_Detial.class);
				intent.putExtra("model", m.prodcut);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Deletion is offered only while more than one item remains, so this path never
				// empties the order. Returning false leaves the long press unconsumed.
				if (adapter.getCount() > 1) {
					ShoppingCarModel m = adapter.getItem(position);
					showDetialDialog(m);
					// Consumed, so the item click does not also open the goods.
					return true;
				}
				return false;
			}
		});
	}

	private void setSubmitListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkOrder();
			}
		});
	}

	private void showDetialDialog(final ShoppingCarModel m) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确定删除?");
		builder.setTitle("删除提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				adapter.delete(m);
				// The list height is measured again after the row is removed.
				setListViewHeightBasedOnChilren(listView);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private void showToast(int rid) {
		Toast.makeText(this, getString(rid), Toast.LENGTH_LONG).show();
	}

	/**
	 * Uses oldPrice for products of type 0 and price otherwise. A count of 2 at "12.5" adds 25.0.
	 * A price string that is not a number makes parseDouble throw.
	 */
	public void initPageValue() {
		this.totalMoney = 0;
		this.goodsCount = 0;
		int sum = 0;
		for (ShoppingCarModel m : data) {
			sum = adapter.getGoodsCount(m.id);
			if (m.prodcut.type == 0) {
				this.totalMoney += sum * Double.parseDouble(m.prodcut.oldPrice);
			} else {
				this.totalMoney += sum * Double.parseDouble(m.prodcut.price);
			}
			this.goodsCount += sum;
		}
		initTotalValue();
	}

	/**
	 * Amounts are rounded to two places. The order total adds trafficPay to totalMoney, so goods
	 * 25 and traffic 10 show 35.
	 */
	public void initTotalValue() {
		goodsTotalCount.setText(getString(R.string.order_submit_page_goods_num)
				+ String.valueOf(goodsCount));
		String str = DoubleUtil.praseDouble(totalMoney, 2).toString();
		goodsTotalPrice.setText(getString(R.string.order_submit_page_goods_total_price) + str
				+ getString(R.string.RMB));
		goodsTrafficPrice.setText(getString(R.string.order_submit_page_goods_traffic_price)
				+ String.valueOf(AppContext.getInstance().getSystemConfig().trafficPay)
				+ getString(R.string.RMB));
		orderTotalPrice.setText(getString(R.string.order_submit_page_goods_order_total_price)
				+ DoubleUtil.praseDouble(totalMoney
						+ AppContext.getInstance().getSystemConfig().trafficPay, 2)
				+ getString(R.string.RMB));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Keeps the earlier address when the picker is cancelled or returns no data.
		if (resultCode == RESULT_OK && data != null) {
			this.addr = data.getParcelableExtra("address_model");
			setAddressViewValue();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_more_order_to_submit_layout);

		sysModel = PropertyManager.getInstance().getSystemConfig();
		initTitle();
		initTotalNumView();
		initPostTypeView();
		initCostumerLinkView();
		initPsView();
		initData();

	}

	/**
	 * Saves the server's traffic pay into the shared config, so the shown totals and the next
	 * submit both use it.
	 */
	public void submitError(String message, float trafficPay) {
		AppContext.getInstance().getSystemConfig().trafficPay = trafficPay;
		initTotalValue();
		Toast.makeText(this, "error:" + message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Tells the user to log in again and opens the login dialog.
	 */
	public void submitReLogin() {
		showToast(R.string.order_page_login_tip);
		new LoginDialogFull(this, R.style.DialogTheme).show();
	}

	/**
	 * Routes the same way args[7] was chosen. buyType 0, or 2 with type_1 checked, goes to Pay.
	 * buyType 1, or 2 with the other option, goes to OrderSuccess with a summary. The screen
	 * finishes in every case, including buyType values that start nothing.
	 */
	public void submitSuccess(int id, String result, Double money) {

		int buyType = sysModel.buyType;
		if (buyType == 0) {
			Intent intent = new Intent(this, Pay.class);
			intent.putExtra("order_index", result);
			intent.putExtra("id", String.valueOf(id));
			startActivity(intent);
		} else if (buyType == 1) {
			Intent intent = new Intent(this, OrderSuccess.class);
			intent.putExtra("order_index", result);
			intent.putExtra("count", goodsCount);
			intent.putExtra("money", money);
			// addr was non-null when checkOrder started the task.
			intent.putExtra("address", addr.linker + "," + addr.area + "," + addr.address);
			intent.putExtra("tel", getString(R.string.tel) + addr.phone + ","
					+ getString(R.string.post_num) + addr.postcode);
			intent.putExtra("ps", ps.getText().toString().trim());
			startActivity(intent);
		} else if (buyType == 2) {
			if (payType.getCheckedRadioButtonId() == R.id.type_1) {// 在线支付
				Intent intent = new Intent(this, Pay.class);
				intent.putExtra("order_index", result);
				intent.putExtra("id", String.valueOf(id));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, OrderSuccess.class);
				intent.putExtra("order_index", result);
				intent.putExtra("count", goodsCount);
				intent.putExtra("money", money);
				intent.putExtra("address", addr.linker + "," + addr.area + "," + addr.address);
				intent.putExtra("tel", getString(R.string.tel) + addr.phone + ","
						+ getString(R.string.post_num) + addr.postcode);
				intent.putExtra("ps", ps.getText().toString().trim());
				startActivity(intent);
			}
		}
		finish();
	}
}
