/*
 * Lists goods or coupons inside a Tab page; coupons are chosen when TAB_INDEX is 1. It sets the
 * title and the optional back button, then starts GoodsListTask with mode 1 for coupons or 0 for
 * goods. listResult receives the list and either binds the matching adapter or shows the empty
 * view. Tapping a row opens the detail page with that row's GoodsModel.
 */
package cn.ixritia.mmi.online.apk4346.module.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.base.BaseActivity;
import cn.ixritia.mmi.online.apk4346.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk4346.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk4346.module.task.GoodsListTask;
import cn.ixritia.mmi.online.apk4346.ui.adapter.CouponListAdapter;
import cn.ixritia.mmi.online.apk4346.ui.adapter.ObjListAdapter;

import java.util.List;

/**
 * 商品列表页: 在第 2 个 Tab(TAB_INDEX 1)中列优惠券, 其它 Tab 中列商品; 点一项打开商品详情
 */
public class GoodsListActivity extends BaseActivity {

	private ListView listView;
	private boolean coupons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goods_list);
		// This one flag picks the fallback title, the task mode and the adapter.
		coupons = TAB_INDEX == 1;
		((TextView) findViewById(R.id.title)).setText(model != null ? model.name
				: getString(coupons ? R.string.shop_coupons : R.string.shop_goods));
		if (showBackBtn == View.VISIBLE) {
			View back = findViewById(R.id.btn_left);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks up the group through AppContext's tab lookup for TAB_INDEX rather than
					// through getParent, and pops this page from it.
					AppContext.getInstance().getTab(TAB_INDEX).backProgress();
				}
			});
		}
		listView = (ListView) findViewById(R.id.goods_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GoodsListActivity.this, Goods_Detial.class);
				// Coupon rows are GoodsModel objects too, so the same detail page opens for them.
				intent.putExtra("model", (GoodsModel) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
		new GoodsListTask(this, coupons ? 1 : 0).execute();
	}

	public void listResult(List<GoodsModel> list) {
		// Null means the load failed: a network-error toast appears and then the empty view, while
		// an empty list shows only the empty view.
		if (list == null) {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
		}
		if (list == null || list.isEmpty()) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.no_content).setVisibility(View.VISIBLE);
		} else {
			listView.setAdapter(coupons ? new CouponListAdapter(this, list) : new ObjListAdapter(this, list));
		}
	}
}
