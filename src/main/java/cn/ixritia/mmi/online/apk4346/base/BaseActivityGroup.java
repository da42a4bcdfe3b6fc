/*
 * Hosts a stack of child pages inside one Tab and shows only the top page's window, in a single
 * FrameLayout. Each page is started through the LocalActivityManager under its own id. The id and
 * its intent are stored together so that going back can destroy the top page and start the one
 * beneath it again with its original intent. The back key pops a page while more than one is
 * stacked; otherwise the default behaviour applies.
 */
package cn.ixritia.mmi.online.apk4346.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要功能:Tab 页的基类, 在自己的内容区里放一叠页面 (BaseActivity); startActivityInLayout 压入, backProgress 弹出
 */
public class BaseActivityGroup extends ActivityGroup {

	private FrameLayout container;
	/**
	 * Page ids in push order; the last entry is the page on screen.
	 */
	private final List<String> stack = new ArrayList<String>();
	/**
	 * Intent for each live id, used to bring a page back once the page above it is popped.
	 */
	private final Map<String, Intent> intents = new HashMap<String, Intent>();
	/**
	 * Appended to the class name so that repeated pages get distinct ids; the same class pushed
	 * twice gets ids ending in "#0" and "#1". It is never reset.
	 */
	private int counter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = new FrameLayout(this);
		setContentView(container);
	}

	/** 在本 Tab 中打开一页 (标题为 Tab 名称) */
	public void startActivityInLayout(Class<?> clazz, int tabIndex) {
		Intent intent = new Intent(this, clazz);
		// The title comes from the main_tabs array at tabIndex, so tabIndex must be inside that
		// array.
		intent.putExtra(BaseActivity.EXTRA_MODEL, new BaseModel(getResources().getStringArray(R.array.main_tabs)[tabIndex]));
		startActivityInLayout(intent, tabIndex);
	}

	/** 在本 Tab 中打开一页; 除第一页外显示返回按钮 */
	public void startActivityInLayout(Intent intent, int tabIndex) {
		intent.putExtra(BaseActivity.EXTRA_TAB_INDEX, tabIndex);
		if (!intent.hasExtra(BaseActivity.EXTRA_SHOW_BACK)) {
			// An extra set by the caller wins; otherwise the first page of the stack hides Back
			// and every later page shows it.
			intent.putExtra(BaseActivity.EXTRA_SHOW_BACK, stack.isEmpty() ? View.GONE : View.VISIBLE);
		}
		// Requires an intent with an explicit component, as the Class overload above builds.
		String id = intent.getComponent().getClassName() + "#" + counter++;
		intents.put(id, intent);
		stack.add(id);
		show(getLocalActivityManager().startActivity(id, intent));
	}

	/** 返回本 Tab 的上一页; 已是第一页时不动 */
	public void backProgress() {
		if (stack.size() < 2) {
			return;
		}
		String id = stack.remove(stack.size() - 1);
		// The popped page is destroyed, with finishing set, before the page below is shown again.
		getLocalActivityManager().destroyActivity(id, true);
		intents.remove(id);
		String top = stack.get(stack.size() - 1);
		// Starts the page below again with the intent it was pushed with and puts its window back
		// on screen.
		show(getLocalActivityManager().startActivity(top, intents.get(top)));
	}

	/** 本 Tab 中第 position 页 (0 为第一页), 没有时为 null */
	public Activity getScreen(int position) {
		return position < stack.size() ? getLocalActivityManager().getActivity(stack.get(position)) : null;
	}

	@Override
	public void onBackPressed() {
		if (stack.size() > 1) {
			backProgress();
		} else {
			super.onBackPressed();
		}
	}

	private void show(Window window) {
		View view = window.getDecorView();
		// The decor view is first detached from any earlier parent, because addView throws for a
		// view that still has a parent.
		container.removeAllViews();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
