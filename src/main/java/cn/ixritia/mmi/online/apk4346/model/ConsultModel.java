/*
 * Builds one product question and its reply from a JSON object; every key is optional.
 */
package cn.ixritia.mmi.online.apk4346.model;

import org.json.JSONObject;

/**
 * 商品咨询: 用户的提问和商家的回复(未回复时 answerTime 为 null)
 */
public class ConsultModel extends BaseModel {

	public String userName;
	public String questionTime;
	public String question;
	public String answerTime;
	public String answer;

	public ConsultModel(JSONObject j) {
		userName = j.optString("userName");
		questionTime = j.optString("questionTime");
		question = j.optString("question");
		// The null fallback keeps a missing key as null, unlike the other fields, which fall back
		// to empty strings.
		answerTime = j.optString("answerTime", null);
		answer = j.optString("answer");
	}
}
