/*
 * Shows one product full screen. It first draws the GoodsModel passed in the "model" extra, then
 * redraws with the goods, detail and questions that GoodsDetialTask passes to detailResult. The
 * name, price and gallery sit in a header view added to the consult list, so the whole page
 * scrolls as one list. Questions appear only when the system config allows asking; the buy bar
 * appears only when buying is allowed and the goods is not over. Both buy buttons open SelectInfo
 * with the goods, the detail and a type of 0 for add to cart or 1 for buy now.
 */
package cn.ixritia.mmi.online.apk4346.module.goods.leaf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk4346.model.BaseModel;
import cn.ixritia.mmi.online.apk4346.model.SystemModel;
import cn.ixritia.mmi.online.apk4346.module.model.DetialModel;
import cn.ixritia.mmi.online.apk4346.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk4346.module.order.SelectInfo;
import cn.ixritia.mmi.online.apk4346.module.task.GoodsDetialTask;
import cn.ixritia.mmi.online.apk4346.ui.adapter.ConsultAdapter;
import cn.ixritia.mmi.online.apk4346.ui.adapter.GalleryAdapter;
import cn.ixritia.mmi.online.apk4346.ui.view.UGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情: 图片、名称、价格、描述; canAsk 时列出咨询, canBuy 时可加入购物车或立即购买(经 SelectInfo)
 */
public class Goods_Detial extends BaseActivityFull implements View.OnClickListener {

	private GoodsModel model;
	private DetialModel info;
	private View header;
	private GalleryAdapter galleryAdapter;
	private ConsultAdapter consultAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goods_detial);
		// Required: without this extra, model is null, and showGoods and the task call below both
		// read it.
		model = getIntent().getParcelableExtra("model");
		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.shop_goods_detial));
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.add_to_cart).setOnClickListener(this);
		findViewById(R.id.buy_now).setOnClickListener(this);

		header = getLayoutInflater().inflate(R.layout.goods_detial_header, null);
		UGallery gallery = new UGallery(this);
		gallery.setSpacing(4);
		galleryAdapter = new GalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		((FrameLayout) header.findViewById(R.id.gallery_layout)).addView(gallery,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ListView list = (ListView) findViewById(R.id.consult_list);
		// The header is added before setAdapter, which older ListView versions require, and it is
		// not selectable.
		list.addHeaderView(header, null, false);
		// Starts empty so the list can be shown before the questions arrive.
		consultAdapter = new ConsultAdapter(this, new ArrayList<BaseModel>());
		list.setAdapter(consultAdapter);
		// Draws the passed-in goods at once; detailResult draws the loaded version later.
		showGoods();
		new GoodsDetialTask(this).execute(String.valueOf(model.id));
	}

	private void showGoods() {
		((TextView) header.findViewById(R.id.goods_name)).setText(model.name);
		SpannableStringBuilder price = new SpannableStringBuilder();
		// Type 0 shows only the old price as the price. Other types show the old price struck
		// through, followed by the current price.
		if (model.type == 0) {
			price.append(getString(R.string.goods_price)).append(model.oldPrice).append(getString(R.string.RMB));
		} else {
			price.append(getString(R.string.goods_old_price)).append(model.oldPrice);
			// The span covers exactly the old price just appended: with a 4-character label and
			// oldPrice "99.00", it runs from 4 to 9.
			price.setSpan(new StrikethroughSpan(), price.length() - model.oldPrice.length(), price.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			price.append(getString(R.string.RMB)).append("  ").append(getString(R.string.goods_price))
					.append(model.price).append(getString(R.string.RMB));
		}
		((TextView) header.findViewById(R.id.goods_price)).setText(price);
	}

	/** GoodsDetialTask 的回调; goods 为 null 表示读取失败 */
	public void detailResult(GoodsModel goods, DetialModel detail, List<BaseModel> questions) {
		if (goods == null) {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
			return;
		}
		// Replaces the passed-in goods, so the buy buttons send the loaded version.
		model = goods;
		info = detail;
		showGoods();
		galleryAdapter.setData(detail.pics);
		((TextView) header.findViewById(R.id.goods_desc)).setText(detail.content);
		SystemModel sys = AppContext.getInstance().getSystemConfig();
		// With asking off, the questions are never set and the consult title keeps its layout
		// visibility.
		if (sys.canAsk) {
			header.findViewById(R.id.consult_title).setVisibility(View.VISIBLE);
			consultAdapter.setData(questions);
			consultAdapter.notifyDataSetChanged();
		}
		// Needs both canBuy and isOver 0; otherwise buy_layout keeps its layout visibility.
		if (sys.canBuy && goods.isOver == 0) {
			findViewById(R.id.buy_layout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_to_cart:
		case R.id.buy_now:
			Intent intent = new Intent(this, SelectInfo.class);
			intent.putExtra("model", model);
			// info is still null if a button is tapped before detailResult has run.
			intent.putExtra("info", info);
			intent.putExtra("type", v.getId() == R.id.add_to_cart ? 0 : 1);
			startActivity(intent);
			break;
		}
	}
}
