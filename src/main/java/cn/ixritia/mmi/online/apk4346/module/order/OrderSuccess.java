/*
 * Confirmation shown after an order is placed. It fills its text views once from the launching
 * intent's extras "order_index", "count", "money", "address", "tel" and "ps". Its button opens
 * MyOrders and closes this screen. Missing count or money extras show as 0.
 */
package cn.ixritia.mmi.online.apk4346.module.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

public class OrderSuccess extends Activity{
	
	private Button sure;
	private TextView orderIndex;
	private TextView count;
	private TextView total_money;
	private TextView pay_type;
	
	private TextView address;
	private TextView tel_post;
	private TextView ps_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_success);
		initView();
	}
	
	private void initView() {
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(R.string.my_order));
		sure = (Button) findViewById(R.id.sure);
		// The background is a selector built from the add-to-cart button's up and down drawables.
		sure.setBackgroundDrawable(SelectorUtil.newSelector(this, R.drawable.goods_add_to_shoppingcar_btn_up, R.drawable.goods_add_to_shoppingcar_btn_down, -1, -1));
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderSuccess.this, MyOrders.class);
				startActivity(intent);
				// Finishing after starting MyOrders means back from the order list does not return
				// to this screen.
				finish();
			}
		});
		orderIndex = (TextView) findViewById(R.id.order_index);
		count = (TextView) findViewById(R.id.count);
		total_money = (TextView) findViewById(R.id.total_money);
		pay_type = (TextView) findViewById(R.id.pay_type);
		address = (TextView) findViewById(R.id.address);
		tel_post = (TextView) findViewById(R.id.tel_post);
		ps_content = (TextView) findViewById(R.id.ps_content);
		
		orderIndex.setText(getString(R.string.order_index)+getIntent().getStringExtra("order_index"));
		count.setText(getString(R.string.order_submit_page_goods_count)+getIntent().getIntExtra("count", 0));
		// Money is read as a double, so a missing extra shows as 0.0.
		total_money.setText(getString(R.string.order_submit_page_goods_order_total_price)+getIntent().getDoubleExtra("money", 0));
		// The payment line is a fixed string, not read from the intent.
		pay_type.setText(getString(R.string.order_submit_page_psot_type));
		address.setText(getIntent().getStringExtra("address"));
		tel_post.setText(getIntent().getStringExtra("tel"));
		ps_content.setText(getIntent().getStringExtra("ps"));
	}
	
}
