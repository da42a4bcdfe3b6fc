/*
 * Parses company information from JSON into a Serializable model whose name is the company name,
 * so it can also serve as a page model.
 */
package cn.ixritia.mmi.online.apk4346.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要功能:公司信息 (/site/info.view)
 */
public class CompanyInfoModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public String company_name;
	public String description;
	public String weburl;
	public String company_address;
	public String telphone;
	public String mobile;
	public String email;
	/** 图片路径, 相对图片前缀 */
	public String[] logos;

	/**
	 * company_name is required and throws JSONException when missing. Every other text key falls
	 * back to an empty string, and a missing logos array gives an empty array.
	 */
	public static CompanyInfoModel jsonToModel(JSONObject j) throws JSONException {
		CompanyInfoModel m = new CompanyInfoModel();
		m.company_name = j.getString("company_name");
		m.name = m.company_name;
		m.description = j.optString("description");
		m.weburl = j.optString("weburl");
		m.company_address = j.optString("company_address");
		m.telphone = j.optString("telphone");
		m.mobile = j.optString("mobile");
		m.email = j.optString("email");
		m.logos = SystemModel.toArray(j.optJSONArray("logos"));
		return m;
	}
}
