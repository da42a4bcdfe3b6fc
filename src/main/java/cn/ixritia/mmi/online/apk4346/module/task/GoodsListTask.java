/*
 * Requests the goods or coupon list for the kind fixed at construction, then passes the parsed
 * list to the list screen.
 */
package cn.ixritia.mmi.online.apk4346.module.task;

import cn.ixritia.mmi.online.apk4346.module.goods.GoodsListActivity;
import cn.ixritia.mmi.online.apk4346.module.model.GoodsModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表(kind 0)或优惠券列表(kind 1); 网络错误时回调 null
 */
public class GoodsListTask extends ShopTask {

	private final GoodsListActivity activity;
	private final int kind;

	public GoodsListTask(GoodsListActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	protected String[] request(String... args) {
		// Execution arguments are ignored; only kind varies the request.
		return new String[] { "/goods/list.view", "kind", String.valueOf(kind) };
	}

	@Override
	protected void onResult(JSONObject result) {
		// The list stays null unless the code is 1 and a list array is present. Null therefore
		// covers network errors, expired login and server failures alike, while an empty array
		// gives an empty list.
		List<GoodsModel> list = null;
		JSONArray a = code(result) == 1 ? result.optJSONArray("list") : null;
		if (a != null) {
			list = new ArrayList<GoodsModel>();
			for (int i = 0; i < a.length(); i++) {
				list.add(GoodsModel.jsonToModel(a.optJSONObject(i)));
			}
		}
		activity.listResult(list);
	}
}
