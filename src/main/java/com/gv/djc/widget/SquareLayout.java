/*
 * A relative layout that forces itself and its children into a square whose side is the width its
 * parent offers.
 */
package com.gv.djc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// A minimum of 0 means the size comes from the spec, or 0 when the spec is UNSPECIFIED.
		this.setMeasuredDimension(this.getDefaultSize(0, widthMeasureSpec),
				this.getDefaultSize(0, heightMeasureSpec));
		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();
		
		int childWidthSize = width;
		
		// 宽高都使用宽度，保持正方形
	    widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
	    // Both specs use the width as an exact size. Example: width 360 and height 600 offered
	    // give a 360 by 360 square.
	    heightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
