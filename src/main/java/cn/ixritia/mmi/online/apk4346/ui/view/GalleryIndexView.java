package cn.ixritia.mmi.online.apk4346.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 主要功能:画廊页码指示 (一排圆点, 当前页为白色)
 */
public class GalleryIndexView extends View {

	private int count;
	private int current;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	public GalleryIndexView(Context context) {
		super(context);
		radius = 4 * context.getResources().getDisplayMetrics().density;
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	public void setCurrentIndex(int index) {
		current = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) (count * radius * 4) + getPaddingLeft() + getPaddingRight(),
				(int) (radius * 2) + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(getPaddingLeft() + radius * (4 * i + 2), getPaddingTop() + radius, radius, paint);
		}
	}
}
