/*
 * Builds a themed dialog with a title, a message and two buttons. Both buttons close the dialog
 * until a caller replaces their listeners.
 */
package cn.ixritia.mmi.online.apk4346.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk4346.R;

/**
 * 主要功能:确认对话框: 标题, 内容, 确定/取消两个按钮及其监听
 */
public class SimpleCommonDialog extends Dialog {

	private final TextView title;
	private final TextView message;
	private final Button positive;
	private final Button negative;

	public SimpleCommonDialog(Context context) {
		super(context, R.style.DialogTheme);
		setContentView(R.layout.dialog_simple_common);
		title = (TextView) findViewById(R.id.dialog_title);
		message = (TextView) findViewById(R.id.dialog_message);
		positive = (Button) findViewById(R.id.dialog_positive);
		negative = (Button) findViewById(R.id.dialog_negative);
		// One shared listener makes either button dismiss the dialog by default.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		positive.setOnClickListener(close);
		negative.setOnClickListener(close);
	}

	/**
	 * Overrides Dialog.setTitle to write into the layout's own title view instead of the window
	 * title.
	 */
	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setPositive(String text) {
		positive.setText(text);
	}

	public void setNegative(String text) {
		negative.setText(text);
	}

	/**
	 * Replaces the default close listener, so the positive button no longer dismisses the dialog
	 * unless l does so itself.
	 */
	public void setPosListener(View.OnClickListener l) {
		positive.setOnClickListener(l);
	}

	/**
	 * Same for the negative button: once replaced, its default dismiss is lost.
	 */
	public void setNegListener(View.OnClickListener l) {
		negative.setOnClickListener(l);
	}
}
