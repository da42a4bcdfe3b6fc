package cn.ixritia.mmi.online.apk4346.base;

import android.app.Activity;

/**
 * 主要功能:全屏页面 (不在 Tab 中) 的基类
 */
public class BaseActivityFull extends Activity {
}
