package cn.ixritia.mmi.online.apk4346.ui.main;

import android.os.Bundle;

import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk4346.ui.activity.ShoppingCartActivity;

/**
 * 主要功能:第 3 个 Tab (购物车, 由购物模块放入购物车)
 */
public class TabThrid extends BaseActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().tabThrid = this;
		startActivityInLayout(ShoppingCartActivity.class, 2);
	}
}
