/*
 * Binds a list of consultation entries to rows that show who asked, the question and its date,
 * plus a reply block that appears only once an answer exists. Rows are reused via a holder stored
 * in each view's tag, so getView looks the child views up once per inflated row. Every item in the
 * list must be a ConsultModel, because getView casts each one. setData only swaps the list
 * reference, so callers must refresh the list view themselves afterwards.
 */
package cn.ixritia.mmi.online.apk4346.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.model.BaseModel;
import cn.ixritia.mmi.online.apk4346.model.ConsultModel;

import java.util.List;

public class ConsultAdapter extends BaseAdapter {
	private List<BaseModel> data;
	private Context context;

	public ConsultAdapter(Context context, List<BaseModel> list) {
		this.context = context;
		this.data = list;
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return data == null ? 0 : data.size();
	}

	public List<BaseModel> getData() {
		return data;
	}

	public BaseModel getItem(int position) {
		return data == null ? null : data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A newly inflated row gets a fresh holder; a recycled row reuses the holder kept in its
		// tag.
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_consult, null);
			vh.nameView = (TextView) convertView.findViewById(R.id.usrname);
			vh.qTimeView = (TextView) convertView.findViewById(R.id.question_date);

			vh.questionView = (TextView) convertView.findViewById(R.id.question);
			vh.aTimeView = (TextView) convertView.findViewById(R.id.answer_date);
			vh.answerView = (TextView) convertView.findViewById(R.id.answer);
			vh.replyView = convertView.findViewById(R.id.reply);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Cast fails if the list holds any other BaseModel subtype.
		final ConsultModel model = (ConsultModel) getItem(position);

		vh.nameView.setText(model.userName);
		// Keeps only the text before the first space, so a value such as "day time" shows "day".
		vh.qTimeView.setText(model.questionTime.split(" ")[0]);

		vh.questionView.setText(model.question);
		// A missing time or one stored as text starting with "null" means no answer yet. The reply
		// block is hidden explicitly because a recycled row may still show a previous answer.
		if (model.answerTime == null || model.answerTime.startsWith("null")) {
			vh.replyView.setVisibility(View.GONE);
		} else {
			vh.replyView.setVisibility(View.VISIBLE);
			vh.aTimeView.setText(model.answerTime.split(" ")[0]);
			vh.answerView.setText(model.answer);
		}
		return convertView;
	}

	public void setData(List<BaseModel> data) {
		this.data = data;
	}

	/**
	 * Caches the child views of one inflated row so later binds skip findViewById.
	 */
	private class ViewHolder {
		TextView nameView;
		TextView questionView;
		TextView answerView;
		TextView qTimeView;
		TextView aTimeView;
		View replyView;
	}
}
