/*
 * One delivery address, filled either from a JSON object sent by the shop server or from a Parcel.
 * writeToParcel and CREATOR must write and read the same fields in the same order and with the
 * same types, so adding a field means changing both.
 */
package cn.ixritia.mmi.online.apk4346.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 主要功能:收货地址 (以 "address_model" 在页面间传递; PropertyManager 保存默认地址)
 */
public class AddressModel implements Parcelable {

	public int id;
	public int is_default;
	public int user_id;
	public String address;
	public String area;
	public String linker;
	public String phone;
	public String postcode;

	public AddressModel() {
	}

	/** 商城服务器返回的一个地址 */
	public AddressModel(JSONObject j) {
		id = j.optInt("id");
		is_default = j.optInt("is_default");
		user_id = j.optInt("user_id");
		address = j.optString("address");
		area = j.optString("area");
		linker = j.optString("linker");
		phone = j.optString("phone");
		postcode = j.optString("postcode");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeInt(is_default);
		out.writeInt(user_id);
		out.writeString(address);
		out.writeString(area);
		out.writeString(linker);
		out.writeString(phone);
		out.writeString(postcode);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
	 * every later value.
	 */
	public static final Parcelable.Creator<AddressModel> CREATOR = new Parcelable.Creator<AddressModel>() {
		@Override
		public AddressModel createFromParcel(Parcel in) {
			// Uses the empty constructor and then fills the public fields directly.
			AddressModel m = new AddressModel();
			m.id = in.readInt();
			m.is_default = in.readInt();
			m.user_id = in.readInt();
			m.address = in.readString();
			m.area = in.readString();
			m.linker = in.readString();
			m.phone = in.readString();
			m.postcode = in.readString();
			return m;
		}

		@Override
		public AddressModel[] newArray(int size) {
			return new AddressModel[size];
		}
	};
}
