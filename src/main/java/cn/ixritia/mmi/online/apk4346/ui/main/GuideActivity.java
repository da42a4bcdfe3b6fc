package cn.ixritia.mmi.online.apk4346.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;

/**
 * 主要功能:引导页, AppContext.guideCount 页; 看完后 saveGuideinit()
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	private int page;
	private TextView pageText;
	private Button next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		pageText = (TextView) findViewById(R.id.guide_page);
		next = (Button) findViewById(R.id.guide_next);
		next.setOnClickListener(this);
		showPage();
	}

	private void showPage() {
		int count = AppContext.getInstance().guideCount;
		pageText.setText(getString(R.string.guide_page, page + 1, count));
		next.setText(page + 1 < count ? R.string.guide_next : R.string.guide_start);
	}

	@Override
	public void onClick(View v) {
		if (++page < AppContext.getInstance().guideCount) {
			showPage();
		} else {
			PropertyManager.getInstance().saveGuideinit();
			finish();
		}
	}
}
