/*
 * Holds one goods item or coupon read from server JSON, and lets it pass between Android
 * components as a Parcelable. jsonToModel fills every field from the key of the same name.
 * writeToParcel and the private Parcel constructor mirror each other field by field, and CREATOR
 * rebuilds instances from a Parcel.
 */
package cn.ixritia.mmi.online.apk4346.module.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 商品(或优惠券): type 0 只有一个价格 oldPrice; 其它 type 为折扣商品, oldPrice 为原价, price 为现价
 */
public class GoodsModel implements Parcelable {

	public long id;
	public String name;
	public String detailImg;
	public int type;
	public String oldPrice;
	public String price;
	public String endTime;
	public String desc;
	/** 1 已过期 */
	public int isOver;
	/** 限购数量 */
	public int limit;

	public GoodsModel() {
	}

	/**
	 * The optX calls never throw for a missing key. An absent number becomes 0 and an absent
	 * string becomes "", so a partial object still yields a model.
	 */
	public static GoodsModel jsonToModel(JSONObject j) {
		GoodsModel m = new GoodsModel();
		m.id = j.optLong("id");
		m.name = j.optString("name");
		m.detailImg = j.optString("detailImg");
		m.type = j.optInt("type");
		m.oldPrice = j.optString("oldPrice");
		m.price = j.optString("price");
		m.endTime = j.optString("endTime");
		m.desc = j.optString("desc");
		m.isOver = j.optInt("isOver");
		m.limit = j.optInt("limit");
		return m;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
	 * the same position in both methods, or every later value is read into the wrong field.
	 */
	private GoodsModel(Parcel in) {
		id = in.readLong();
		name = in.readString();
		detailImg = in.readString();
		type = in.readInt();
		oldPrice = in.readString();
		price = in.readString();
		endTime = in.readString();
		desc = in.readString();
		isOver = in.readInt();
		limit = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(name);
		out.writeString(detailImg);
		out.writeInt(type);
		out.writeString(oldPrice);
		out.writeString(price);
		out.writeString(endTime);
		out.writeString(desc);
		out.writeInt(isOver);
		out.writeInt(limit);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<GoodsModel> CREATOR = new Creator<GoodsModel>() {
		public GoodsModel createFromParcel(Parcel in) {
			return new GoodsModel(in);
		}

		public GoodsModel[] newArray(int size) {
			return new GoodsModel[size];
		}
	};
}
