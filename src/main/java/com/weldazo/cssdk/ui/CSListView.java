package com.weldazo.cssdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The chat's message list: pulling down from its top loads older messages through the
 * OnRefreshListener; the header row says what a pull does.
 */
public class CSListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int IDLE = 0, READY = 1, LOADING = 2, NO_DATA = 3;

	private final TextView header;
	private final int pullDistance;
	private OnRefreshListener refreshListener;
	private int state = IDLE;
	private float downY = -1;

	public CSListView(Context context) {
		super(context);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		header.setPadding(0, pad, 0, pad);
		pullDistance = pad * 8;
		addHeaderView(header, null, false);
		show(IDLE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Ends a load started by a pull; the next pull may load again. */
	public void onRefreshComplete() {
		if (state != NO_DATA)
			show(IDLE);
	}

	/** true: nothing older remains, so pulls stop loading. */
	public void setHasNoData(boolean noData) {
		show(noData ? NO_DATA : IDLE);
	}

	private void show(int s) {
		state = s;
		header.setText(s == READY ? "松开加载更早的消息" : s == LOADING ? "正在加载..." : s == NO_DATA ? "没有更早的消息了"
				: "下拉加载更早的消息");
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0 && atTop())
				downY = ev.getY();
			if (downY >= 0 && (state == IDLE || state == READY))
				show(ev.getY() - downY >= pullDistance ? READY : IDLE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (state == READY) {
				show(LOADING);
				if (refreshListener != null)
					refreshListener.onRefresh();
				else
					show(IDLE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
