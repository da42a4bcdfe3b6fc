/*
 * Posts a cart-item deletion for the model's id, then reports the server result code to the cart
 * screen together with that same model.
 */
package cn.ixritia.mmi.online.apk4346.module.task;

import cn.ixritia.mmi.online.apk4346.model.ShoppingCarModel;
import cn.ixritia.mmi.online.apk4346.ui.activity.ShoppingCartActivity;

import org.json.JSONObject;

/**
 * 从购物车删除一项; 结果码交给 deleteResult
 */
public class DeleteShoppingCarTask extends ShopTask {

	private final ShoppingCartActivity activity;
	private final ShoppingCarModel model;

	public DeleteShoppingCarTask(ShoppingCartActivity activity, ShoppingCarModel model) {
		this.activity = activity;
		this.model = model;
	}

	@Override
	protected String[] request(String... args) {
		// Execution arguments are ignored; the id comes from the model given to the constructor.
		return new String[] { "/cart/delete.view", "id", String.valueOf(model.id) };
	}

	@Override
	protected void onResult(JSONObject result) {
		// code is 0 on network failure, 1 on success and -1 on expired login, so the screen can
		// distinguish these cases.
		activity.deleteResult(code(result), model);
	}
}
