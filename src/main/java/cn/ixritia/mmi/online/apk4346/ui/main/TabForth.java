package cn.ixritia.mmi.online.apk4346.ui.main;

import android.os.Bundle;

import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk4346.ui.activity.AboutComActivity;

/**
 * 主要功能:第 4 个 Tab (关于我们)
 */
public class TabForth extends BaseActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().tabForth = this;
		startActivityInLayout(AboutComActivity.class, 3);
	}
}
