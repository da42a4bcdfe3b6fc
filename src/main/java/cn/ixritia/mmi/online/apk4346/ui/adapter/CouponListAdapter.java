/*
 * Shows coupon goods as rows with a remotely loaded icon, name, description, cut-down end date and
 * an "ended" marker. The constructor builds an ImageLoader from the configured image prefix and
 * the list-image save path. getView asks that loader for each row's image and falls back to a
 * loading drawable when no bitmap comes back. setData replaces the list and triggers a redraw; the
 * list must not be null, because getCount and getItem read it directly.
 */
package cn.ixritia.mmi.online.apk4346.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
 * @Description:优惠券列表adapter
 */
public class CouponListAdapter extends BaseAdapter {

	private Context context;

	private List<GoodsModel> data;

	ImageLoader imgLoader;

	public CouponListAdapter(Context context, List<GoodsModel> list) {
		this.context = context;
		this.data = list;
		String imgPrePath = PropertyManager.getInstance().getImagePre();
		// One loader per adapter, shared by all rows.
		imgLoader = new ImageLoader(imgPrePath, Contact.getListImgSavePath());
	}

	public int getCount() {
		return data.size();
	}

	public GoodsModel getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_coupon_list_item_layout, null);
			hold = new ViewHold();
			hold.iconBgLayout = (LinearLayout) convertView.findViewById(R.id.item_icon_bg_layout);
			hold.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			hold.endTimeIcon = (ImageView) convertView.findViewById(R.id.end_time_icon);
			hold.tipIcon = (ImageView) convertView.findViewById(R.id.tip_icon);
			hold.itemText = (TextView) convertView.findViewById(R.id.item_text);
			hold.desc = (TextView) convertView.findViewById(R.id.item_desc);
			hold.timeTip = (TextView) convertView.findViewById(R.id.timp_tip);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// Reset on every bind, so recycled and new rows look the same.
		hold.iconBgLayout.setBackgroundResource(R.drawable.module_obj_list_item_icon_bg);
		final GoodsModel model = getItem(position);
		// Always hidden in this list, even if a recycled row had it visible.
		hold.tipIcon.setVisibility(View.GONE);
		// The adapter itself goes to the loader; a null result means no bitmap yet, so the loading
		// drawable is set instead and no previous row's image stays on a reused view.
		Bitmap b = imgLoader.loadImage(model.detailImg, this);
		if (b != null) {
			hold.icon.setBackgroundDrawable(new BitmapDrawable(b));
		} else {
			hold.icon.setBackgroundResource(R.drawable.loading);
		}
		hold.itemText.setText(model.name);
		hold.desc.setText(model.desc);
		// Only the part before the first space is kept, e.g. "day time" becomes "截止日期:day";
		// endTime must not be null.
		String endTime = "截止日期:" + model.endTime.split(" ")[0];
		hold.timeTip.setText(endTime);

		// 0 hides the end icon; any other value shows it. Both branches are set because views are
		// recycled.
		if (model.isOver == 0) {
			hold.endTimeIcon.setVisibility(View.GONE);
		} else {
			hold.endTimeIcon.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public void setData(List<GoodsModel> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Holds one row's child views, stored in the row's tag.
	 */
	class ViewHold {
		LinearLayout iconBgLayout;
		ImageView icon;
		ImageView endTimeIcon;
		ImageView tipIcon;
		TextView itemText;
		TextView desc;
		TextView timeTip;
	}

}
