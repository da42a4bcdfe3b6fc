package cn.ixritia.mmi.online.apk4346.ui.main;

import android.os.Bundle;

import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk4346.module.goods.GoodsListActivity;

/**
 * 主要功能:第 1 个 Tab (首页, 由购物模块放入商品列表)
 */
public class TabFirst extends BaseActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().tabFirst = this;
		startActivityInLayout(GoodsListActivity.class, 0);
	}
}
