/*
 * Draws a colour swatch. onDraw first fills the padded area with the grey border paint, then
 * paints the current colour over it, inset by mBorderWidth on each side, so a one-dip grey ring
 * stays visible. setColor only stores the value and invalidates.
 */
package com.wellaren.mobile.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wellaren.mobile.util.DensityUtils;

// A swatch showing one ARGB colour inside a thin border
public class ColorPickerPanelView extends View {
	private int mColor = 0xFF000000;
	private final Paint mBorderPaint = new Paint();
	private final Paint mColorPaint = new Paint();
	private final float mBorderWidth;

	public ColorPickerPanelView(Context context) {
		this(context, null);
	}

	public ColorPickerPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderWidth = DensityUtils.dipToPx(context, 1);
		mBorderPaint.setColor(0xFF6E6E6E);
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	public int getColor() {
		return mColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		canvas.drawRect(left, top, right, bottom, mBorderPaint);
		// The colour is copied into the paint at draw time, so setColor needs no paint update of
		// its own.
		mColorPaint.setColor(mColor);
		canvas.drawRect(left + mBorderWidth, top + mBorderWidth, right - mBorderWidth, bottom - mBorderWidth, mColorPaint);
	}
}
