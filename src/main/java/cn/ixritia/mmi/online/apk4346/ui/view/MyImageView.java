package cn.ixritia.mmi.online.apk4346.ui.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 主要功能:画廊中的图片, 居中显示整张图
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
