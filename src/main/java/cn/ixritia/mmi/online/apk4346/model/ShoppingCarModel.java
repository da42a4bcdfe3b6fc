/*
 * Builds one cart line from JSON, including the nested goods object parsed through GoodsModel, and
 * carries it between screens as a Parcelable. The private Parcel constructor reads the fields in
 * the exact order writeToParcel writes them.
 */
package cn.ixritia.mmi.online.apk4346.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ixritia.mmi.online.apk4346.module.model.GoodsModel;

import org.json.JSONObject;

/**
 * 购物车中的一项: 商品、数量和所选属性
 */
public class ShoppingCarModel implements Parcelable {

	public long id;
	public int count;
	public String name;
	public String atts_name;
	public GoodsModel prodcut;

	public ShoppingCarModel(JSONObject j) {
		id = j.optLong("id");
		count = j.optInt("count");
		name = j.optString("name");
		atts_name = j.optString("atts_name");
		prodcut = GoodsModel.jsonToModel(j.optJSONObject("goods"));
	}

	private ShoppingCarModel(Parcel in) {
		id = in.readLong();
		count = in.readInt();
		name = in.readString();
		atts_name = in.readString();
		// writeParcelable records the class of the goods object, so reading it back needs a class
		// loader that can find GoodsModel.
		prodcut = in.readParcelable(GoodsModel.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeInt(count);
		out.writeString(name);
		out.writeString(atts_name);
		// A null product is also written, and it is read back as null.
		out.writeParcelable(prodcut, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ShoppingCarModel> CREATOR = new Creator<ShoppingCarModel>() {
		public ShoppingCarModel createFromParcel(Parcel in) {
			return new ShoppingCarModel(in);
		}

		public ShoppingCarModel[] newArray(int size) {
			return new ShoppingCarModel[size];
		}
	};
}
