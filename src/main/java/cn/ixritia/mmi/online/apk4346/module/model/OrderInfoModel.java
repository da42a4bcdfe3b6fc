/*
 * Holds one product attribute name with its selectable values, built from JSON and passed between
 * components as a Parcelable.
 */
package cn.ixritia.mmi.online.apk4346.module.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品的一个属性(如颜色、尺寸)及其可选值
 */
public class OrderInfoModel implements Parcelable {

	public String name;
	public String[] values;

	public OrderInfoModel(JSONObject j) {
		name = j.optString("name");
		JSONArray a = j.optJSONArray("values");
		// A missing or non-array "values" gives an empty array rather than null, so callers can
		// loop without a null check.
		values = new String[a == null ? 0 : a.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = a.optString(i);
		}
	}

	/**
	 * Reads the name and then the string array, the same order writeToParcel writes them.
	 */
	private OrderInfoModel(Parcel in) {
		name = in.readString();
		values = in.createStringArray();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeStringArray(values);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<OrderInfoModel> CREATOR = new Creator<OrderInfoModel>() {
		public OrderInfoModel createFromParcel(Parcel in) {
			return new OrderInfoModel(in);
		}

		public OrderInfoModel[] newArray(int size) {
			return new OrderInfoModel[size];
		}
	};
}
