/*
 * Parses a product's attributes, picture paths and description from JSON and carries them between
 * screens as a Parcelable. A missing array gives an empty list or array, and missing content gives
 * an empty string. The Parcel constructor reads attr, pics and content in the order writeToParcel
 * writes them.
 */
package cn.ixritia.mmi.online.apk4346.module.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情: 属性、图片和描述
 */
public class DetialModel implements Parcelable {

	public List<OrderInfoModel> attr = new ArrayList<OrderInfoModel>();
	public String[] pics;
	public String content;

	public DetialModel(JSONObject j) {
		JSONArray a = j.optJSONArray("attr");
		// The null check is part of the loop condition, so a missing array adds nothing.
		for (int i = 0; a != null && i < a.length(); i++) {
			attr.add(new OrderInfoModel(a.optJSONObject(i)));
		}
		a = j.optJSONArray("pics");
		pics = new String[a == null ? 0 : a.length()];
		for (int i = 0; i < pics.length; i++) {
			pics[i] = a.optString(i);
		}
		content = j.optString("content");
	}

	private DetialModel(Parcel in) {
		// Reads into the empty list the field already holds, so attr is never null after
		// unparceling.
		in.readTypedList(attr, OrderInfoModel.CREATOR);
		pics = in.createStringArray();
		content = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(attr);
		// The JSON constructor always creates pics, so the array written here is never null when
		// the model came from JSON.
		out.writeStringArray(pics);
		out.writeString(content);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<DetialModel> CREATOR = new Creator<DetialModel>() {
		public DetialModel createFromParcel(Parcel in) {
			return new DetialModel(in);
		}

		public DetialModel[] newArray(int size) {
			return new DetialModel[size];
		}
	};
}
