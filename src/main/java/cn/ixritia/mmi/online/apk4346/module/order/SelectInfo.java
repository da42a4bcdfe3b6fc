/*
 * An Activity that lets the user pick a value for each attribute group of one goods item, then
 * either adds the item to the shopping cart or moves on to SubmitOrder. onCreate reads the item,
 * its attribute data and the mode from the intent, and creates the selection map before initView,
 * because the adapter is given that map. The list keeps every group expanded. On the action
 * button, the attributes and their chosen values are turned into strings.
 */
package cn.ixritia.mmi.online.apk4346.module.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.module.adapter.SelecteInfoAdapter;
import cn.ixritia.mmi.online.apk4346.module.model.DetialModel;
import cn.ixritia.mmi.online.apk4346.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk4346.module.model.OrderInfoModel;
import cn.ixritia.mmi.online.apk4346.module.task.GoodsAddToShoppingCarTask;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

import java.util.HashMap;
import java.util.Map;

public class SelectInfo extends Activity implements View.OnClickListener {

	/**
	 * Maps an attribute name to its chosen value. The same instance is handed to the adapter and
	 * read back on submit. A name with no entry is concatenated as "null".
	 */
	private Map<String, String> seledtedInfo;
	private SelecteInfoAdapter adapter;
	private ExpandableListView listView;
	private Button back_btn;
	private Button add_btn;
	private GoodsModel model;
	private DetialModel info;
	private int type;// 0,购物车，1，直接购买

	/**
	 * Builds the display form, with pairs separated by two spaces; attributes color=red and size=L
	 * give "color:red  size:L  ".
	 */
	private String getAttrStr() {
		StringBuilder builder = new StringBuilder();
		for (OrderInfoModel m : info.attr) {
			builder.append(m.name + ":" + seledtedInfo.get(m.name) + "  ");
		}
		return builder.toString();
	}

	/**
	 * Builds the submit form with a trailing comma; the same example gives "color:red,size:L,".
	 */
	private String getAttrStrForSubmit() {

		StringBuilder builder = new StringBuilder();
		for (OrderInfoModel m : info.attr) {
			builder.append(m.name + ":" + seledtedInfo.get(m.name) + ",");
		}
		return builder.toString();
	}

	private void initView() {
		listView = (ExpandableListView) findViewById(R.id.info_list);
		back_btn = (Button) findViewById(R.id.back_btn);
		add_btn = (Button) findViewById(R.id.add_to_shopping_car_btn);
		add_btn.setBackgroundDrawable(SelectorUtil.newSelector(this,
				R.drawable.goods_add_to_shoppingcar_btn_up,
				R.drawable.goods_add_to_shoppingcar_btn_down, -1, -1));

		if (type == 0) {
			add_btn.setText(getString(R.string.order_page_btn_text_add_to_shoppingcar));
		} else {
			add_btn.setText(getString(R.string.order_page_btn_text_buy));
		}
		// The adapter is given info.attr, so info must have been read from the intent first.
		adapter = new SelecteInfoAdapter(this, info.attr, seledtedInfo);
		listView.setAdapter(adapter);
		int count = adapter.getGroupCount();

		// Every group is expanded so all choices are visible at once.
		for (int position = 0; position < count; position++)
			listView.expandGroup(position);

		back_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so groups can never collapse.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_to_shopping_car_btn: {

			// Builds the same string as getAttrStrForSubmit.
			StringBuilder builder = new StringBuilder();
			for (OrderInfoModel m : info.attr) {
				builder.append(m.name + ":" + seledtedInfo.get(m.name) + ",");
			}

			if (type == 0) {
				new GoodsAddToShoppingCarTask(this, 1).execute(model.id + "",
						model.name, "1", "-1,-1", builder.toString());
			} else {
				Intent intent = new Intent(this, SubmitOrder.class);
				intent.putExtra("model", model);
				intent.putExtra("info", getAttrStrForSubmit());
				intent.putExtra("attr", getAttrStr());
				startActivity(intent);
				// Finishing means Back from SubmitOrder skips this screen.
				finish();
			}
		}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.model = getIntent().getParcelableExtra("model");
		this.info = getIntent().getParcelableExtra("info");
		// A missing extra defaults to 0, the cart path; any other value takes the buy path.
		this.type = getIntent().getIntExtra("type", 0);
		seledtedInfo = new HashMap<String, String>();
		setContentView(R.layout.module_select_goods_info_layout);
		initView();
	}

}
