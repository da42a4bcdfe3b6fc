/*
 * Builds a screen about one company: a background task fetches the company record as JSON, then
 * the activity fills a logo gallery and a list of contact rows from it. onCreate starts the task
 * and builds an empty title bar and scroll container; onPostExecute later collects the logo URLs
 * into data and calls initContent to lay out the gallery, its index dots and the rows. Which rows
 * exist is recorded in roundAngle and decides each row's rounded background. Rows get generated
 * view ids from BASE_ID plus the running index, and each row and separator is placed below the
 * previous id. Tapping a row opens a browser, dialer, map screen or mail app.
 */
package cn.ixritia.mmi.online.apk4346.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.Contact;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.base.BaseActivity;
import cn.ixritia.mmi.online.apk4346.model.CompanyInfoModel;
import cn.ixritia.mmi.online.apk4346.ui.view.GalleryIndexView;
import cn.ixritia.mmi.online.apk4346.ui.view.UGallery;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;
import cn.ixritia.mmi.online.framework.manager.DisplayManager;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;
import cn.ixritia.mmi.online.framework.util.BitmapUtil;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;
import cn.ixritia.mmi.online.framework.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutComActivity extends BaseActivity{

	private CompanyInfoModel mCompanyInfoModel;
	private ScrollView scrollView;
	private RelativeLayout layout;
	private DisplayManager dm;
	private List<String> data;
	private int galleryWidth;
	private int galleryHeight;
	/**
	 * Reference width and height for the fallback picture, a 16:9 ratio, used when no logo bitmap
	 * is returned.
	 */
	private final int oWidth = 640;
	private final int oHeight = 360;
	/**
	 * First generated row id: the description row gets 32, and each later row gets the next
	 * number.
	 */
	private final static int BASE_ID = 32;
	private RelativeLayout container;

	private LayoutInflater inflater;

	private Button btnLeft;
	private Button btnRight;

	/**
	 * Keys web, address, telphone, mobile and email map to whether that field is non-empty, which
	 * means its row is shown.
	 */
	private Map<String, Boolean> roundAngle;
	private GalleryAdapter adapter;
	private UGallery mGallery;
	private GalleryIndexView indexView;
	
	/**
	 * Counter for generated ids. It is shared by initContent, setItemViewParams and addBreakLine,
	 * so the order of their calls fixes each row's id.
	 */
	private int index = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = new ArrayList<String>();
		// The task starts before the layout exists. That works because onPostExecute is posted to
		// the main thread and cannot run until onCreate has returned, by which point initView has
		// built container.
		new CompanyInfoTask(this).execute(new String[] { "/site/info.view?site_id=" + Contact.CID });
		dm = DisplayManager.getInstance(this);
		layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_about_com, null);
		setContentView(layout);
		initView();
	}

	private void initView() {

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(model.name);

		btnLeft = (Button) findViewById(R.id.btn_left);
		if (showBackBtn == View.VISIBLE) {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(mOnClickListener);
		} else {
			btnLeft.setVisibility(View.GONE);
		}

		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.start_sdk_up);
		btnRight.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext.getInstance().startCs();
			}
		});
		findViewById(R.id.right_btn_split_line).setVisibility(View.VISIBLE);

		// The scroll view is added in code below the view with id include1 and fills the rest of
		// the screen. Everything built later goes into container inside it.
		scrollView = new ScrollView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, R.id.include1);
		layout.addView(scrollView, lp);

		container = new RelativeLayout(this);
		container.setPadding(0, 0, 0, dm.convertDpToPx(15));

		RelativeLayout.LayoutParams container_lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollView.addView(container, container_lp);
	}

	RelativeLayout listLayout;

	private void initContent() {
		// Clears any earlier content so a rebuild starts empty. The gallery and its adapter are
		// created only once and then re-added.
		container.removeAllViews();
		if (mGallery == null) {
			mGallery = new UGallery(this);
			mGallery.setHorizontalFadingEdgeEnabled(false);
			mGallery.setSpacing(1);
			// Id 1 is the anchor that the index dots (ALIGN_BOTTOM) and the row list (BELOW) refer
			// to.
			mGallery.setId(1);
			mGallery.setUnselectedAlpha(100);
			adapter = new GalleryAdapter(this);
			mGallery.setAdapter(adapter);
			mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					indexView.setCurrentIndex(position);
				}
			});
		}
		galleryWidth = AppContext.getInstance().metrics.widthPixels;
		// Height is 9/16 of the screen width. For example, 1080 px wide gives 1080 × 0.5625 =
		// 607.5, truncated to 607.
		galleryHeight = (int) (galleryWidth * 0.5625F);

		RelativeLayout.LayoutParams mGalleryParams = new RelativeLayout.LayoutParams(galleryWidth,
				galleryHeight);
        mGalleryParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mGalleryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		
		indexView = new GalleryIndexView(this);
		// With zero or one logo there is nothing to page through, so the dots stay hidden but
		// still take their place.
		if (data.size() < 2) {
			indexView.setVisibility(View.INVISIBLE);
		}else{
			indexView.setVisibility(View.VISIBLE);
			indexView.setCount(data.size());
		}
		indexView.setPadding(0, 0, 0, ((int) (AppContext.getInstance().metrics.density * 10)));
		RelativeLayout.LayoutParams indexParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		indexParams.addRule(RelativeLayout.ALIGN_BOTTOM, mGallery.getId());
		indexParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		listLayout = new RelativeLayout(this);
		// Style 0 and style 1 each give the list a frame with a 1 px inset. Any other style leaves
		// it without background or padding.
		if (Contact.style == 0) {
			listLayout.setBackgroundResource(R.drawable.list_separator);
			listLayout.setPadding(1, 1, 1, 1);
		} else if (Contact.style == 1) {
			listLayout.setBackgroundResource(R.drawable.round_input);
			listLayout.setPadding(1, 1, 1, 1);
		}
		
		LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp3.leftMargin = lp3.rightMargin = dm.convertDpToPx(8);
		lp3.topMargin = lp3.bottomMargin = dm.convertDpToPx(15);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp3.addRule(RelativeLayout.BELOW, mGallery.getId());
		
		// This must run before the getXBgType calls below, because they read roundAngle.
		initItemWithRoundAngle();
		View descView = getComDetailView(mCompanyInfoModel.company_name,
				mCompanyInfoModel.description);
		// The description row takes id 32, and index becomes 1, so the first contact row will be
		// placed below 32.
		descView.setId(index++ + BASE_ID);
		LayoutParams dvLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dvLP.topMargin = 1;
		dvLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setSelector(descView, getDescBgType());
		listLayout.addView(descView, dvLP);

		// Rows are added in a fixed order: web, address, telephone, mobile, email. Each bg-type
		// method only checks whether any later row exists. For example, with only web and email
		// set, the description gets -1 (top rounded), web gets 1 (center) and email gets 0 (bottom
		// rounded).
		if (roundAngle.get("web")) {
			View webView = getItemView("网站地址", mCompanyInfoModel.weburl, R.drawable.ic_right_web);
			setSelector(webView, getWebBgType());
			webView.setTag("web");
			setItemViewParams(listLayout, webView);
		}
		if (roundAngle.get("address")) {
			View addressView = getItemView("公司地址", mCompanyInfoModel.company_address,
					R.drawable.ic_right_address);
			setSelector(addressView, getAddressBgType());
			addressView.setTag("address");
			setItemViewParams(listLayout, addressView);
		}
		if (roundAngle.get("telphone")) {
			View telphoneView = getItemView("联系电话", mCompanyInfoModel.telphone,
					R.drawable.ic_right_tel);
			telphoneView.setTag("tel");
			setSelector(telphoneView, getTelBgType());
			setItemViewParams(listLayout, telphoneView);
		}
		if (roundAngle.get("mobile")) {
			View mobileView = getItemView("手机号码", mCompanyInfoModel.mobile,
					R.drawable.ic_right_mobile);
			mobileView.setTag("mobile");
			setSelector(mobileView, getMobileBgType());
			setItemViewParams(listLayout, mobileView);
		}
		if (roundAngle.get("email")) {
			View emailView = getItemView("电子邮件", mCompanyInfoModel.email, R.drawable.ic_right_email);
			// Email is always last when present, so it always gets the bottom-rounded type 0.
			setSelector(emailView, 0);
			emailView.setTag("email");
			setItemViewParams(listLayout, emailView);
		}
		// The gallery is added first so that the id 1 anchor used by the other two layouts is
		// already in the container.
		container.addView(mGallery, mGalleryParams);
		container.addView(indexView, indexParams);
		container.addView(listLayout, lp3);
	}
	
	private void initItemWithRoundAngle() {
		if (roundAngle != null) {
			roundAngle.clear();
		} else {
			roundAngle = new HashMap<String, Boolean>();
		}
		// If the model is null, the map is left empty.
		if (mCompanyInfoModel != null) {
			if (StringUtil.notNullAndEmpty(mCompanyInfoModel.weburl)) {
				roundAngle.put("web", true);
			} else {
				roundAngle.put("web", false);
			}
			if (StringUtil.notNullAndEmpty(mCompanyInfoModel.company_address)) {
				roundAngle.put("address", true);
			} else {
				roundAngle.put("address", false);
			}
			if (StringUtil.notNullAndEmpty(mCompanyInfoModel.telphone)) {
				roundAngle.put("telphone", true);
			} else {
				roundAngle.put("telphone", false);
			}
			if (StringUtil.notNullAndEmpty(mCompanyInfoModel.mobile)) {
				roundAngle.put("mobile", true);
			} else {
				roundAngle.put("mobile", false);
			}
			if (StringUtil.notNullAndEmpty(mCompanyInfoModel.email)) {
				roundAngle.put("email", true);
			} else {
				roundAngle.put("email", false);
			}
		}
	}

	
	/**
	 * Returns 1 (middle piece) if any row follows web, and 0 (bottom piece) if web is the last
	 * row.
	 */
	private int getWebBgType() {
		int bgType = 0;
		if (roundAngle.get("address") || roundAngle.get("telphone") || roundAngle.get("mobile")
				|| roundAngle.get("email")) {
			// 上中间+list
			bgType = 1;
		} else {
			bgType = 0;
		}
		return bgType;
	}

	/**
	 * Returns -1 (rounded top only) when at least one contact row follows the description,
	 * otherwise -2 (rounded on all sides).
	 */
	private int getDescBgType() {
		int bgType = -2;
		if (roundAngle.get("web") || roundAngle.get("address") || roundAngle.get("telphone")
				|| roundAngle.get("mobile") || roundAngle.get("email")) {
			// 上圆角
			bgType = -1;
		} else {
			// shape+view
			bgType = -2;
		}
		return bgType;
	}

	private int getAddressBgType() {
		int bgType = 0;
		if (roundAngle.get("telphone") || roundAngle.get("mobile") || roundAngle.get("email")) {
			// 中间+list
			bgType = 1;
		} else {
			bgType = 0;
		}
		return bgType;
	}

	private int getTelBgType() {
		int bgType = 0;
		if (roundAngle.get("mobile") || roundAngle.get("email")) {
			// 中间+list
			bgType = 1;
		} else {
			bgType = 0;
		}
		return bgType;
	}

	private int getMobileBgType() {
		int bgType = 0;
		if (roundAngle.get("email")) {
			// 中间+list
			bgType = 1;
		} else {
			bgType = 0;
		}
		return bgType;
	}

	private int getWebboBgType() {
		int bgType = 0;
		if (roundAngle.get("web") || roundAngle.get("address") || roundAngle.get("telphone")
				|| roundAngle.get("mobile") || roundAngle.get("email")) {
			// 圆角
			bgType = 1;
		} else {
			// list
			bgType = 0;
		}
		return bgType;
	}

	/**
	 * The row takes id index + BASE_ID, then index is increased, so index + BASE_ID - 2 is the id
	 * handed out just before. For example, with index at 1, the web row gets 33, index becomes 2,
	 * and the rule points BELOW 32, the description.
	 */
	private void setItemViewParams(RelativeLayout parent, View itemView) {
		if (itemView != null) {
			itemView.setId(index++ + BASE_ID);
			LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.topMargin = 1;
			// place below the previously added item
			lp.addRule(RelativeLayout.BELOW, index + BASE_ID - 2);
			parent.addView(itemView, lp);
		}
	}

	/**
	 * 
	 * @param view
	 * @param bgType
	 *            -1,-2 round; 0 end; >0 mid;
	 */
	private void setSelector(View view, int bgType) {
		// Backgrounds and separators are applied only for style 1. Types 0 and above first add a 1
		// px separator, which sits in the 1 px top margin that each row leaves.
		if (Contact.style == 1) {
			if (bgType == -1) {
				int resourceID = ResourceUtil.getDrableResourceID(this, "about_item_top_round");
				view.setBackgroundDrawable(getResources().getDrawable(resourceID));
			} else if (bgType == -2) {
				int resourceID = ResourceUtil.getDrableResourceID(this, "about_item_all_white_round");
				view.setBackgroundDrawable(getResources().getDrawable(resourceID));
			} else if (bgType == 0) {
				int resourceID = ResourceUtil.getDrableResourceID(this, "about_item_bottom_round");
				addBreakLine();
				view.setBackgroundDrawable(getResources().getDrawable(resourceID));
			} else {
				int resourceID = ResourceUtil.getDrableResourceID(this, "about_item_center");
				addBreakLine();
				view.setBackgroundDrawable(getResources().getDrawable(resourceID));
			}
		}
	}

	private void addBreakLine() {
		ImageView item = new ImageView(this);
		item.setBackgroundResource(R.drawable.list_separator);
		LayoutParams dvLP2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				1);
		// This runs from setSelector before setItemViewParams increases index, so index + BASE_ID
		// - 1 is the id of the row already placed. For example, with index at 1 the separator goes
		// below 32.
		dvLP2.addRule(RelativeLayout.BELOW, index + BASE_ID - 1);
		listLayout.addView(item, dvLP2);
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The back button is the only listener target with that id. Every other caller is a
			// contact row identified by its tag.
			if (v.getId() == R.id.btn_left) {
				closeSoftKeyboard();
				AppContext.getInstance().getTab(TAB_INDEX).backProgress();
			} else {
				String tag = (String) v.getTag();
				Uri uri = null;
				Intent it = null;
				if ("web".equals(tag)) {
					// an address kept without a scheme (shop.example.com) gets http://, else nothing can view it
					uri = Uri.parse(mCompanyInfoModel.weburl.contains("://") ? mCompanyInfoModel.weburl
							: "http://" + mCompanyInfoModel.weburl);
					it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else if ("tel".equals(tag)) {
					uri = Uri.parse("tel:" + mCompanyInfoModel.telphone);
					it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				} else if ("mobile".equals(tag)) {
					uri = Uri.parse("tel:" + mCompanyInfoModel.mobile);
					it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				} else if ("address".equals(tag)) {
					// The address opens the in-app map screen and passes the whole company model
					// along with the tab index and type 0.
					it = new Intent(AboutComActivity.this, MyMapActivity.class)
							.putExtra("tab_index", TAB_INDEX).putExtra("type", 0)
							.putExtra("baseModel", mCompanyInfoModel).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				} else if ("email".equals(tag)) {
					// ACTION_SENDTO with a mailto URI opens a new message addressed to the company
					// email.
					uri = Uri.parse("mailto:" + mCompanyInfoModel.email);
					it = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(it);
				}
			}
		}
	};

	/**
	 * A null title or description leaves that text view with whatever text the layout defines.
	 */
	private View getComDetailView(String title, String desc) {
		if (inflater == null){
			inflater = getLayoutInflater();
		}
		View detailView = inflater.inflate(R.layout.item_list_about_com_description,null);
		TextView titleTV = (TextView) detailView.findViewById(R.id.title);
		TextView descriptionTV = (TextView) detailView.findViewById(R.id.content);
		if (title != null) {
			titleTV.setText(title);
		}
		if (desc != null) {
			descriptionTV.setText(desc);
		}
		return detailView;
	}

	private View getItemView(String title, String content, int rightImg) {
		if (inflater == null){
			inflater = getLayoutInflater();
		}
		View itemView = inflater.inflate(R.layout.item_list_about_com,null);
		TextView titleTV = (TextView) itemView.findViewById(R.id.title);
		TextView contentTV = (TextView) itemView.findViewById(R.id.content);
		ImageView right = (ImageView) itemView.findViewById(R.id.img_right);
		if (title != null) {
			titleTV.setText(title);
		}
		if (rightImg != 0) {
			right.setImageResource(rightImg);
		}
		// Only rows with non-empty content become clickable and get the shared listener. Rows are
		// only built when their field is non-empty.
		if (content != null && !content.equals("")) {
			contentTV.setText(content);
			itemView.setClickable(true);
			itemView.setOnClickListener(mOnClickListener);
		} else {
			itemView.setClickable(false);
		}
		return itemView;
	}

	/**
	 * Loads the company record off the main thread. The model it sets is read on the main thread
	 * in onPostExecute.
	 */
	private class CompanyInfoTask extends AsyncTask<String, Void, Boolean> {

		private Context context;

		public CompanyInfoTask(Context context) {
			this.context = context;
		}

		@Override
		public void onPreExecute() {
			showProgressDialog();
		}

		@Override
		public Boolean doInBackground(String... params) {
			try {
				HttpProxy proxy = new HttpProxy();
				// Sends an HTTP POST to ROOT_URL plus the path given to execute. For this screen
				// that is the site info path with Contact.CID.
				String content = proxy.httpPostContent(UrlHold.ROOT_URL + params[0]);
				JSONObject j = new JSONObject(content);
				mCompanyInfoModel = CompanyInfoModel.jsonToModel(j);
				return true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				// publishProgress makes onProgressUpdate show the no-data toast on the main
				// thread, since Toast cannot be shown from this worker thread.
				publishProgress();
				e.printStackTrace();
				return false;
			} catch (JSONException e) {
				publishProgress();
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Toast.makeText(context, R.string.no_data, Toast.LENGTH_SHORT).show();
			super.onProgressUpdate(values);
		}

		@Override
		public void onPostExecute(Boolean result) {
			// The progress dialog is dismissed whether the load worked or not. On failure the
			// screen keeps only the title bar and the empty scroll area.
			AboutComActivity.this.dismiss();
			if (result) {
				// Logos are collected first so that initContent sees the right data size for the
				// index dots.
				initLogoData();
				initContent();
			}
		}
		private void initLogoData(){
			if(mCompanyInfoModel!=null&&mCompanyInfoModel.logos!=null){
				for (String logo : mCompanyInfoModel.logos) {
					addToList(logo);
				}
			}
		}
		private void addToList(String url){
			// Blank or whitespace-only logo URLs are dropped, so they never produce an empty
			// gallery page.
			if (url.trim().length() != 0) {
				data.add(url);
			}
		}
	}

	/**
	 * Feeds the gallery from the data list. It falls back to a bundled picture whenever the loader
	 * returns no bitmap.
	 */
	private class GalleryAdapter extends BaseAdapter {
		ImageLoader loader;

		private Context context;

		public GalleryAdapter(Context context) {
			this.context = context;
			String pre = PropertyManager.getInstance().getImagePre();
			loader = new ImageLoader(pre, Contact.getListImgSavePath());
		}

		@Override
		public int getCount() {
			// An empty list still reports one item, so the gallery shows a single placeholder page
			// instead of nothing.
			return data.size() == 0 ? 1 : data.size();
		}

		@Override
		public String getItem(int position) {
			// In the empty case, position 0 maps to "", which goes to the loader like any other
			// URL.
			return data.size() == 0 ? "" : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			// Recycled views are always ImageViews, because this adapter creates no other kind.
			if (convertView == null) {
				img = new ImageView(context);
				img.setAdjustViewBounds(true);
				convertView = img;
			} else {
				img = (ImageView) convertView;
			}
			String url = getItem(position);
			Bitmap bmp = loader.loadImage(url, this);
			if (bmp != null) {
				// A loaded logo is passed through BitmapUtil.big with the gallery width and height
				// computed in initContent.
				bmp = BitmapUtil.big(bmp, galleryWidth, galleryHeight);
			} else {
				// The fallback is the raw resource img_about_com, decoded at screen width with a
				// height that BitmapUtil.calculateViewHeight derives from the 640×360 reference
				// size.
				int w = AppContext.getInstance().metrics.widthPixels;
				int h = BitmapUtil.calculateViewHeight(oWidth, oHeight, w);
				bmp = BitmapUtil.decodeSampledBitmapFromStream(context.getResources().openRawResource(R.raw.img_about_com), w, h);
			}
			img.setImageBitmap(bmp);
			return convertView;
		}

	}
}
