/*
 * Shows an order form for one goods item passed in through Intent extras, lets the user set a
 * quantity, a delivery-time option, a payment option and a shipping address, and submits them as a
 * nine-field string array to SubmitOrderTask. onCreate binds the views first and calls initData
 * last, which reads the extras and fills in names and prices. The count watcher and the address
 * picker result keep goodsCount and addr current, and initTotalValue recomputes the totals from
 * them. The task answers through the Screen callbacks: success opens Pay or OrderSuccess depending
 * on buyType and the checked payment button.
 */
package cn.ixritia.mmi.online.apk4346.module.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk4346.model.AddressModel;
import cn.ixritia.mmi.online.apk4346.model.SystemModel;
import cn.ixritia.mmi.online.apk4346.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk4346.module.task.SubmitOrderTask;
import cn.ixritia.mmi.online.apk4346.ui.activity.MyAddressActivity;
import cn.ixritia.mmi.online.apk4346.ui.activity.Pay;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialogFull;
import cn.ixritia.mmi.online.framework.cache.SimlpeImageLoader;
import cn.ixritia.mmi.online.framework.util.DoubleUtil;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

/**
 * 提交订单页面
 */
public class SubmitOrder extends BaseActivityFull implements SubmitOrderTask.Screen {
	private ImageView icon;
	private TextView goodsName, goodsAtts, goodsPrice, goodsTotalCount, goodsTotalPrice, goodsTrafficPrice,
			orderTotalPrice;
	private EditText countInput;
	/** 送货时间类型 */
	private RadioGroup typeGroup;
	/** 支付方式 */
	private RadioGroup payType;
	/** 收货人 */
	private TextView address, tel_and_postNumber;
	/** 留言 */
	private EditText ps;
	/** 提交订单 */
	private Button submit;

	/**
	 * Filled from the "model", "info" and "attr" extras in initData; model must be set before
	 * initPageValue or the count watcher reads it.
	 */
	private GoodsModel model;
	private String info, attrStr;
	/**
	 * Starts at 1 to match the initial text of countInput; an emptied field sets it to 0, which
	 * checkOrder rejects.
	 */
	private int goodsCount = 1;
	private AddressModel addr;
	/**
	 * Read once in onCreate; its buyType decides which payment option is hidden, the value of
	 * result[8] and where submitSuccess navigates. Totals read trafficPay from AppContext's config
	 * instead.
	 */
	private SystemModel sysModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_order_to_submit_layout);
		sysModel = PropertyManager.getInstance().getSystemConfig();
		initTitle();
		initTotalNumView();
		initGoodsInfoView();
		initPostTypeView();
		initCostumerLinkView();
		initPsView();
		// Runs last because initPageValue writes into views bound by the earlier init methods.
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any OK result with data counts as an address pick; the
		// only launch here uses code 100 from setAddAddress.
		if (resultCode == Activity.RESULT_OK && data != null) {
			// 接收地址,并赋值
			addr = data.getParcelableExtra("address_model");
			setAddressViewValue();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		model = getIntent().getParcelableExtra("model");
		info = getIntent().getStringExtra("info");
		attrStr = getIntent().getStringExtra("attr");
		initPageValue();

	}

	/** 标题 */
	private void initTitle() {
		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.order_submit_page_title));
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

	/** 商品信息 */
	private void initGoodsInfoView() {
		icon = (ImageView) findViewById(R.id.goods_icon);
		goodsName = (TextView) findViewById(R.id.goods_name);
		goodsAtts = (TextView) findViewById(R.id.goods_atts);
		goodsPrice = (TextView) findViewById(R.id.goods_price);
		countInput = (EditText) findViewById(R.id.goods_count_input);

		// The text is set before the watcher is attached, so this initial value does not call
		// initTotalValue while model is still null.
		countInput.setText(String.valueOf(goodsCount));
		// Places the cursor after the single character "1"; this relies on the starting text being
		// one character long.
		countInput.setSelection(1);
		setGoodsCountInputListener();
	}

	/** 支付方式 */
	private void initPostTypeView() {
		typeGroup = (RadioGroup) findViewById(R.id.time_type_group);
		payType = (RadioGroup) findViewById(R.id.pay_type);
		int buyType = sysModel.buyType;
		// buyType 0 hides the first payment child and checks type_1, and 1 hides the second child.
		// Any other value, such as 2, leaves both visible for the user to choose.
		if (buyType == 0) {
			payType.getChildAt(0).setVisibility(View.GONE);
			payType.check(R.id.type_1);
		} else if (buyType == 1) {
			payType.getChildAt(1).setVisibility(View.GONE);
		}
	}

	/** 收货地址 */
	private void initCostumerLinkView() {
		address = (TextView) findViewById(R.id.add_customer_info);
		// Renders the prompt underlined and in italics; setAddressViewValue replaces it once an
		// address is known.
		String addHtml = "<em><u>" + getString(R.string.order_submit_page_add_customer_info) + "</u></em>";
		address.setText(Html.fromHtml(addHtml));
		tel_and_postNumber = (TextView) findViewById(R.id.customer_addr_tel);
		setAddAddress();
		// May be null when the user has no default address; the prompt then stays until an address
		// is picked.
		addr = PropertyManager.getInstance().getDefaultAddressModel(PropertyManager.getInstance().getUserID());
		setAddressViewValue();
	}

	private void initPsView() {
		ps = (EditText) findViewById(R.id.ps_input);
		submit = (Button) findViewById(R.id.submit_order);
		submit.setBackgroundDrawable(SelectorUtil.newSelector(this, R.drawable.goods_add_to_shoppingcar_btn_up,
				R.drawable.goods_add_to_shoppingcar_btn_down, -1, -1));
		setSubmitListener();
	}

	private void initPageValue() {
		initTotalValue();
		// The image URL is the configured image prefix followed by detailImg.
		new SimlpeImageLoader(icon, null).execute(PropertyManager.getInstance().getImagePre() + model.detailImg);
		goodsName.setText(model.name);
		goodsAtts.setText(attrStr);
		// Type 0 shows only oldPrice, and other types show both prices; the same rule picks the
		// unit price in initTotalValue and in result[0].
		if (model.type == 0) {
			goodsPrice.setText(getString(R.string.order_submit_page_goods_price) + model.oldPrice
					+ getString(R.string.RMB));
		} else {
			goodsPrice.setText(getString(R.string.goods_old_price) + model.oldPrice + getString(R.string.RMB) + "     "
					+ getString(R.string.goods_price) + model.price + getString(R.string.RMB));
		}

	}

	/** 产品总数信息 */
	private void initTotalValue() {
		goodsTotalCount.setText(getString(R.string.order_submit_page_goods_num) + String.valueOf(goodsCount));

		// Example: price "12.5" and count 3 give 37.5; with trafficPay 10 the order total is 47.5.
		// Both totals are formatted to 2 places by DoubleUtil.praseDouble.
		double temTotal;
		if (model.type == 0) {
			temTotal = Double.valueOf(model.oldPrice) * goodsCount;
		} else {
			temTotal = Double.valueOf(model.price) * goodsCount;
		}

		goodsTotalPrice.setText(getString(R.string.order_submit_page_goods_total_price) + DoubleUtil.praseDouble(temTotal, 2)
				+ getString(R.string.RMB));
		goodsTrafficPrice.setText(getString(R.string.order_submit_page_goods_traffic_price)
				+ String.valueOf(AppContext.getInstance().getSystemConfig().trafficPay) + getString(R.string.RMB));
		orderTotalPrice.setText(getString(R.string.order_submit_page_goods_order_total_price)
				+ DoubleUtil.praseDouble(temTotal + AppContext.getInstance().getSystemConfig().trafficPay, 2)
				+ getString(R.string.RMB));
	}

	private void setAddAddress() {
		findViewById(R.id.costumer_address_and_tel_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "type" extra of 1 is passed to the address list, and the chosen address
				// comes back in onActivityResult under "address_model".
				Intent intent = new Intent(SubmitOrder.this, MyAddressActivity.class).putExtra("type", 1);
				startActivityForResult(intent, 100);
			}
		});
	}

	/** 设置产品数量监听 */
	private void setGoodsCountInputListener() {
		countInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field counts as 0. Integer.valueOf throws on any text it cannot parse
				// as an int.
				int count = 0;
				if (s.length() == 0) {
					count = 0;
				} else {
					count = Integer.valueOf(s.toString());
					// A cap applies only when limit is above 1. Example: with limit 5, typing 8
					// resets the text to "5", which re-enters this method with a valid 5, and both
					// passes leave goodsCount at 5.
					if (model.limit > 1 && count > model.limit) {
						countInput.setText(String.valueOf(model.limit));
						countInput.setSelection(countInput.getText().length());
						count = model.limit;
					}
				}
				goodsCount = count;
				initTotalValue();
			}
		});
	}

	private void setAddressViewValue() {
		if (addr != null) {
			// Uses the same comma-joined format that submitSuccess passes on to OrderSuccess.
			address.setText(addr.linker + "," + addr.area + "," + addr.address);
			tel_and_postNumber.setText(getString(R.string.tel) + addr.phone + "," + getString(R.string.post_num)
					+ addr.postcode);
			tel_and_postNumber.setVisibility(View.VISIBLE);
		}
	}

	private void setSubmitListener() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkOrder();
			}
		});
	}

	private void checkOrder() {
		// The count is checked before the address, so only the first failing rule is shown.
		if (goodsCount <= 0) {
			showToast(R.string.goodscount_lt_zero);
		} else if (addr == null) {
			showToast(R.string.no_post_address);
		} else {
			SubmitOrderTask task = new SubmitOrderTask(this);
			task.execute(getSubmitInfo());
		}
	}

	private String[] getSubmitInfo() {
		// Slots: 0 unit price, 1 count, 2 info (String.valueOf gives "null" when the extra is
		// absent), 3 goods id, 4 delivery time, 5 trimmed message, 6 address id, 7 traffic fee, 8
		// payment flag.
		String[] result = new String[9];
		if (model.type == 0) {
			result[0] = model.oldPrice;
		} else {
			result[0] = model.price;
		}
		result[1] = String.valueOf(goodsCount);
		result[2] = String.valueOf(info);
		result[3] = String.valueOf(model.id);
		// button0 to button2 map to 1 to 3; with none of them checked, result[4] stays null.
		switch (typeGroup.getCheckedRadioButtonId()) {
		case R.id.button0:
			result[4] = String.valueOf(1);
			break;
		case R.id.button1:
			result[4] = String.valueOf(2);
			break;
		case R.id.button2:
			result[4] = String.valueOf(3);
			break;
		}
		result[5] = ps.getText().toString().trim();
		result[6] = String.valueOf(addr.id);
		result[7] = String.valueOf(AppContext.getInstance().getSystemConfig().trafficPay);
		int buyType = sysModel.buyType;
		// With buyType 2, type_1 sends 0 and the other button sends 1; otherwise buyType itself is
		// sent. For buyType 0 this matches the type_1 that initPostTypeView checks.
		if (buyType == 2) {
			if (payType.getCheckedRadioButtonId() == R.id.type_1) {
				result[8] = String.valueOf(0);
			} else {
				result[8] = String.valueOf(1);
			}
		} else {
			result[8] = String.valueOf(buyType);
		}
		return result;
	}

	private void showToast(int msgId) {
		Toast.makeText(this, getString(msgId), Toast.LENGTH_LONG).show();
	}

	public void submitSuccess(int orderId, String orderIndex, Double money) {
		// buyType 0, or 2 with type_1 checked, opens Pay with the order index and id. buyType 1,
		// or 2 with the other button, opens OrderSuccess with a summary. Any other buyType opens
		// nothing, but the screen still finishes.
		int buyType = sysModel.buyType;
		if (buyType == 0) {
			Intent intent = new Intent(this, Pay.class);
			intent.putExtra("order_index", orderIndex);
			intent.putExtra("id", String.valueOf(orderId));
			startActivity(intent);
		} else if (buyType == 1) {
			Intent intent = new Intent(this, OrderSuccess.class);
			intent.putExtra("order_index", orderIndex);
			intent.putExtra("count", goodsCount);
			intent.putExtra("money", money);
			intent.putExtra("address", addr.linker + "," + addr.area + "," + addr.address);
			intent.putExtra("tel", getString(R.string.tel) + addr.phone + "," + getString(R.string.post_num)
					+ addr.postcode);
			intent.putExtra("ps", ps.getText().toString().trim());
			startActivity(intent);
		} else if (buyType == 2) {
			if (payType.getCheckedRadioButtonId() == R.id.type_1) {
				Intent intent = new Intent(this, Pay.class);
				intent.putExtra("order_index", orderIndex);
				intent.putExtra("id", String.valueOf(orderId));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, OrderSuccess.class);
				intent.putExtra("order_index", orderIndex);
				intent.putExtra("count", goodsCount);
				intent.putExtra("money", money);
				intent.putExtra("address", addr.linker + "," + addr.area + "," + addr.address);
				intent.putExtra("tel", getString(R.string.tel) + addr.phone + "," + getString(R.string.post_num)
						+ addr.postcode);
				intent.putExtra("ps", ps.getText().toString().trim());
				startActivity(intent);
			}
		}
		// Closes this form so that going back from the next screen does not return to it.
		finish();
	}

	public void submitError(String message, float trafficPay) {
		// Writes the returned fee into the shared config before recomputing, so the totals here
		// and any other reader of that config use the new fee.
		AppContext.getInstance().getSystemConfig().trafficPay = trafficPay;
		initTotalValue();
		Toast.makeText(SubmitOrder.this, "error:" + message, Toast.LENGTH_LONG).show();
	}

	public void submitReLogin() {
		showToast(R.string.order_page_login_tip);
		// Only shows the login dialog; the order is not resent, and the user must tap submit
		// again.
		new LoginDialogFull(SubmitOrder.this, R.style.DialogTheme).show();
	}

}
