/*
 * Loads a goods item's details by id. On success it returns three parts to the detail screen: the
 * goods, a DetialModel built from the whole response, and the consultation questions.
 */
package cn.ixritia.mmi.online.apk4346.module.task;

import cn.ixritia.mmi.online.apk4346.model.BaseModel;
import cn.ixritia.mmi.online.apk4346.model.ConsultModel;
import cn.ixritia.mmi.online.apk4346.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk4346.module.model.DetialModel;
import cn.ixritia.mmi.online.apk4346.module.model.GoodsModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情: 商品本身、属性/图片/描述(DetialModel)和咨询; execute(商品 id); 读不到时回调 null
 */
public class GoodsDetialTask extends ShopTask {

	private final Goods_Detial activity;

	public GoodsDetialTask(Goods_Detial activity) {
		this.activity = activity;
	}

	@Override
	protected String[] request(String... args) {
		return new String[] { "/goods/detail.view", "id", args[0] };
	}

	@Override
	protected void onResult(JSONObject result) {
		// Any non-success code yields three nulls, including network failure and expired login, so
		// the screen cannot tell these cases apart.
		if (code(result) != 1) {
			activity.detailResult(null, null, null);
			return;
		}
		List<BaseModel> questions = new ArrayList<BaseModel>();
		// A missing questions array leaves the list empty rather than null.
		JSONArray a = result.optJSONArray("questions");
		for (int i = 0; a != null && i < a.length(); i++) {
			questions.add(new ConsultModel(a.optJSONObject(i)));
		}
		// DetialModel is given the whole response object, while GoodsModel gets only the "goods"
		// sub-object.
		activity.detailResult(GoodsModel.jsonToModel(result.optJSONObject("goods")), new DetialModel(result), questions);
	}
}
