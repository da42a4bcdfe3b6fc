/*
 * Posts an add-to-cart request built from five execute arguments, then handles the outcome itself
 * with toasts and a login prompt instead of a callback.
 */
package cn.ixritia.mmi.online.apk4346.module.task;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialogFull;

import org.json.JSONObject;

/**
 * 加入购物车: execute(商品 id, 名称, 数量, 属性值 id, "属性:值,")。结果自己提示; 登录过期时请用户登录;
 * closeOnDone 为 1 时成功后关闭调用的页面(选择属性页).
 */
public class GoodsAddToShoppingCarTask extends ShopTask {

	private final Context context;
	private final int closeOnDone;

	public GoodsAddToShoppingCarTask(Context context, int closeOnDone) {
		this.context = context;
		this.closeOnDone = closeOnDone;
	}

	@Override
	protected String[] request(String... a) {
		// Position matters: a[0] goods id, a[1] name, a[2] count, a[3] attribute ids, a[4]
		// attribute text. execute needs at least five arguments.
		return new String[] { "/cart/add.view", "goods_id", a[0], "name", a[1], "count", a[2], "atts_ids", a[3],
				"atts", a[4] };
	}

	@Override
	protected void onResult(JSONObject result) {
		int code = code(result);
		if (code == 1) {
			Toast.makeText(context, context.getString(R.string.shop_added_to_cart), Toast.LENGTH_LONG).show();
			// With a non-Activity context the success toast still shows, but nothing is closed.
			if (closeOnDone == 1 && context instanceof Activity) {
				((Activity) context).finish();
			}
		} else if (code == -1) {
			Toast.makeText(context, context.getString(R.string.relogin), Toast.LENGTH_LONG).show();
			// This login dialog gets no success listener, so after logging in the user must tap
			// add again.
			new LoginDialogFull(context, R.style.DialogTheme).show();
		} else {
			// A null result means a network error; any other failure shows the server's msg.
			Toast.makeText(context, result == null ? context.getString(R.string.net_error) : result.optString("msg"),
					Toast.LENGTH_LONG).show();
		}
	}
}
