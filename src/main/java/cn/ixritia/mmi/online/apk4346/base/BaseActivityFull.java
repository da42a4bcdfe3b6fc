package cn.ixritia.mmi.online.apk4346.base;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;

/**
 * 主要功能:全屏页面 (不在 Tab 中) 的基类
 */
public class BaseActivityFull extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
