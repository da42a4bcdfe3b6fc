package cn.ixritia.mmi.online.apk4346.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 收货地址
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

	private AddressModel(Parcel in) {
		id = in.readInt();
		is_default = in.readInt();
		user_id = in.readInt();
		address = in.readString();
		area = in.readString();
		linker = in.readString();
		phone = in.readString();
		postcode = in.readString();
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

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
		public AddressModel createFromParcel(Parcel in) {
			return new AddressModel(in);
		}

		public AddressModel[] newArray(int size) {
			return new AddressModel[size];
		}
	};
}
