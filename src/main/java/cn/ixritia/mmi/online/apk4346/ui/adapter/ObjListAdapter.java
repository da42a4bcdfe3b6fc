/*
 * Binds goods to list rows with a remotely loaded icon, name and prices. A type of 0 means a plain
 * item with one price; any other type means a discounted item, showing the old price struck
 * through, the current price, a coupon marker and the end date. getView reuses row views through a
 * holder in the tag and passes all text and visibility work to setPriceText. The adapter keeps the
 * caller's list itself, so clear() empties that same list and getData returns it.
 */
package cn.ixritia.mmi.online.apk4346.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.Contact;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.module.model.GoodsModel;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

import java.util.List;

/**
 * 产品列表
 */
public class ObjListAdapter extends BaseAdapter {

	private Context context;

	private List<GoodsModel> data;

	private ImageLoader imgLoader;

	public ObjListAdapter(Context context, List<GoodsModel> list) {
		this.context = context;
		this.data = list;
		String imgPrePath = PropertyManager.getInstance().getImagePre();
		imgLoader = new ImageLoader(imgPrePath, Contact.getListImgSavePath());
	}

	/**
	 * Empties the list passed in by the caller, not a copy, then redraws.
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public List<GoodsModel> getData() {
		return data;
	}

	public GoodsModel getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_obj_list_item_layout, null);
			hold = new ViewHold();
			hold.iconBgLayout = (LinearLayout) convertView.findViewById(R.id.item_icon_bg_layout);
			hold.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			hold.tipIcon = (ImageView) convertView.findViewById(R.id.tip_icon);
			hold.itemText = (TextView) convertView.findViewById(R.id.item_text);
			hold.firstPriceText = (TextView) convertView.findViewById(R.id.first_price_text);
			hold.firstPriceValue = (TextView) convertView.findViewById(R.id.first_price_value);
			hold.nowPriceText = (TextView) convertView.findViewById(R.id.now_price_text);
			hold.nowPriceValue = (TextView) convertView.findViewById(R.id.now_price_value);
			hold.timeTip = (TextView) convertView.findViewById(R.id.timp_tip);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		hold.iconBgLayout.setBackgroundResource(R.drawable.module_obj_list_item_icon_bg);
		final GoodsModel model = getItem(position);
		// A null bitmap shows the loading drawable, so a recycled row never keeps another item's
		// image.
		Bitmap b = imgLoader.loadImage(model.detailImg, this);
		if (b == null) {
			hold.icon.setImageResource(R.drawable.loading);
		} else {
			hold.icon.setImageBitmap(b);
		}
		setPriceText(hold, model);
		return convertView;
	}

	public void setData(List<GoodsModel> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Fills the price area by type. Every view that one branch hides, the other branch shows
	 * again; this is needed because a recycled row may come from the other type.
	 */
	private void setPriceText(ViewHold hold, GoodsModel model) {
		if (model.type == 0) {
			// A plain item shows its oldPrice under the current-price label, with no
			// strikethrough.
			hold.firstPriceText.setText("现价:");
			hold.firstPriceValue.setText(model.oldPrice + context.getString(R.string.RMB));
			hold.nowPriceText.setVisibility(View.GONE);
			hold.nowPriceValue.setVisibility(View.GONE);
			hold.timeTip.setVisibility(View.GONE);
			hold.tipIcon.setVisibility(View.GONE);
		} else {
			hold.nowPriceText.setVisibility(View.VISIBLE);
			hold.nowPriceValue.setVisibility(View.VISIBLE);
			hold.timeTip.setVisibility(View.VISIBLE);
			hold.tipIcon.setVisibility(View.VISIBLE);
			hold.firstPriceText.setText("原价:");
			// The strikethrough runs from 0 to oldPrice.length(), so it covers only the number.
			// With oldPrice "99", characters 0 to 2 are struck and the currency suffix after them
			// is not.
			SpannableString ss = new SpannableString(model.oldPrice + context.getString(R.string.RMB));
			ss.setSpan(new StrikethroughSpan(), 0, model.oldPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			hold.firstPriceValue.setText(ss);
			hold.tipIcon.setBackgroundResource(R.drawable.coupon_price);
			// Trims first, so leading spaces do not yield an empty date; "day time" shows
			// "截止日期:day".
			String endTime = "截止日期:" + model.endTime.trim().split(" ")[0];
			hold.timeTip.setText(endTime);
		}
		// Set for both types; for type 0 these views are already hidden.
		hold.nowPriceText.setText("现价:");
		hold.nowPriceValue.setText(model.price + context.getString(R.string.RMB));
		hold.itemText.setText(model.name);
	}

	/**
	 * Holds one row's child views, stored in the row's tag.
	 */
	class ViewHold {
		LinearLayout iconBgLayout;
		ImageView icon;
		ImageView tipIcon;
		TextView itemText;
		TextView firstPriceText;
		TextView firstPriceValue;
		TextView nowPriceText;
		TextView nowPriceValue;
		TextView timeTip;
	}

}
