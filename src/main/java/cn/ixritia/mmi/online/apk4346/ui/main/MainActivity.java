package cn.ixritia.mmi.online.apk4346.ui.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;

/**
 * 主要功能:启动页面, 底部五个 Tab (TabFirst .. TabMore), 每个 Tab 是一个 BaseActivityGroup; 需要时先显示引导页
 */
public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	private static final Class<?>[] TABS = { TabFirst.class, TabSecond.class, TabThrid.class, TabForth.class,
			TabMore.class };

	private FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().mainActivity = this;
		setContentView(R.layout.layout_main);
		content = (FrameLayout) findViewById(R.id.main_content);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		String[] names = getResources().getStringArray(R.array.main_tabs);
		for (int i = 0; i < TABS.length; i++) {
			RadioButton b = (RadioButton) getLayoutInflater().inflate(R.layout.item_main_tab, tabs, false);
			b.setId(i + 1);
			b.setText(names[i]);
			tabs.addView(b);
		}
		// 每个 Tab 都创建一次, 使 AppContext 中的 Tab 都可用; 最后显示第一个
		for (int i = TABS.length - 1; i > 0; i--) {
			showTab(i);
		}
		tabs.setOnCheckedChangeListener(this);
		tabs.check(1);
		showTab(0);
		if (AppContext.getInstance().guideCount > 0 && PropertyManager.getInstance().canShowGuide()) {
			startActivity(new Intent(this, GuideActivity.class));
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showTab(checkedId - 1);
	}

	/** 显示第 index 个 Tab */
	public void showTab(int index) {
		View view = getLocalActivityManager().startActivity("tab" + index, new Intent(this, TABS[index]))
				.getDecorView();
		content.removeAllViews();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
