package cn.ixritia.mmi.online.apk4346.ui.main;

import android.app.Activity;
import android.os.Bundle;

import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityGroup;

/**
 * 主要功能:第 5 个 Tab (更多), 放 MoreActivity
 */
public class TabMore extends BaseActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().tabMore = this;
		startActivityInLayout(MoreActivity.class, 4);
	}

	/** 登录后隐藏"登录", 显示"退出登录" */
	public void hideLoginOption() {
		Activity a = getScreen(0);
		if (a != null) {
			((MoreActivity) a).showLoginOption(false);
		}
	}
}
