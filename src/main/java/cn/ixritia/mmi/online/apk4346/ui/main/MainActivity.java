package cn.ixritia.mmi.online.apk4346.ui.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;

/**
 * 主要功能:启动页面, 五个 Tab (TabFirst .. TabMore); 需要时先显示引导页
 */
public class MainActivity extends TabActivity {

	private static final Class<?>[] TABS = { TabFirst.class, TabSecond.class, TabThrid.class, TabForth.class,
			TabMore.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().mainActivity = this;
		setContentView(R.layout.layout_main);
		TabHost host = getTabHost();
		String[] names = getResources().getStringArray(R.array.main_tabs);
		for (int i = 0; i < TABS.length; i++) {
			host.addTab(host.newTabSpec("tab" + i).setIndicator(names[i]).setContent(new Intent(this, TABS[i])));
		}
		// 每个 Tab 都创建一次, 使 AppContext 中的 Tab 都可用
		for (int i = TABS.length - 1; i >= 0; i--) {
			host.setCurrentTab(i);
		}
		if (AppContext.getInstance().guideCount > 0 && PropertyManager.getInstance().canShowGuide()) {
			startActivity(new Intent(this, GuideActivity.class));
		}
	}
}
