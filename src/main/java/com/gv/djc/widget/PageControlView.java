package com.gv.djc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gv.app.R;

/**
 * A row of page dots, centred, with the current page's dot highlighted.
 */
public class PageControlView extends View {

	private int count = 0;
	private int currentPage = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageControlView(Context context) {
		super(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = Math.max(0, count);
		if (currentPage >= this.count)
			currentPage = 0;
		invalidate();
	}

	public int getCount() {
		return count;
	}

	public void setCurrentPage(int page) {
		if (page < 0 || page >= count)
			return;
		currentPage = page;
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 1)
			return;
		float density = getResources().getDisplayMetrics().density;
		float radius = 3 * density;
		float gap = 8 * density;
		float total = count * radius * 2 + (count - 1) * gap;
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(getResources().getColor(i == currentPage
					? R.color.widget_page_dot_selected : R.color.widget_page_dot));
			canvas.drawCircle(x, y, radius, paint);
			x += radius * 2 + gap;
		}
	}
}
