package cn.ixritia.mmi.online.apk4346.ui.main;

import android.os.Bundle;

import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk4346.module.goods.GoodsListActivity;

/**
 * 主要功能:第 2 个 Tab (优惠, 由购物模块放入优惠列表)
 */
public class TabSecond extends BaseActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().tabSecond = this;
		startActivityInLayout(GoodsListActivity.class, 1);
	}
}
