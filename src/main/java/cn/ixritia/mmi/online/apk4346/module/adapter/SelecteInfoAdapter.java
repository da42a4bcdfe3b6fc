/*
 * Shows each attribute as an expandable group, with its values as children. The picked value is
 * written into the caller's selected map under the attribute name, so the caller reads the choice
 * from its own map. The constructor preselects the first value of every attribute that has values
 * and no choice yet. Rows are plain TextViews built in code; a click updates the map and redraws
 * so the mark moves.
 */
package cn.ixritia.mmi.online.apk4346.module.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk4346.module.model.OrderInfoModel;

import java.util.List;
import java.util.Map;

/**
 * 商品属性选择: 每个属性一组, 其可选值为子项; 点一个值即记入 selected(属性名 → 值), 每组先选第一个值
 */
public class SelecteInfoAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<OrderInfoModel> groups;
	private final Map<String, String> selected;

	public SelecteInfoAdapter(Context context, List<OrderInfoModel> groups, Map<String, String> selected) {
		this.context = context;
		this.groups = groups;
		this.selected = selected;
		for (OrderInfoModel m : groups) {
			// An existing choice is kept, so a map passed in again keeps earlier picks; an
			// attribute with no values gets no entry.
			if (m.values.length > 0 && !selected.containsKey(m.name)) {
				selected.put(m.name, m.values[0]);
			}
		}
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).values.length;
	}

	public OrderInfoModel getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public String getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).values[childPosition];
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private TextView text(View convertView, int leftPadding) {
		// A recycled view is reused only if it is a TextView, and its padding and colour are set
		// again on every bind.
		TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		t.setPadding(leftPadding, 12, 12, 12);
		t.setTextColor(0xFF222222);
		return t;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView t = text(convertView, 48);
		t.setTypeface(Typeface.DEFAULT_BOLD);
		t.setText(getGroup(groupPosition).name);
		return t;
	}

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView t = text(convertView, 72);
		final String name = getGroup(groupPosition).name;
		final String value = getChild(groupPosition, childPosition);
		// Matching is by value text, so two equal values in one group both show as chosen.
		boolean chosen = value.equals(selected.get(name));
		t.setText((chosen ? "● " : "○ ") + value);
		// The transparent background clears a highlight left on a recycled row.
		t.setBackgroundColor(chosen ? 0xFFFFE0B2 : 0x00000000);
		t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected.put(name, value);
				// Redraws every row so the previous choice loses its mark.
				notifyDataSetChanged();
			}
		});
		return t;
	}
}
