/*
 * Draws a page indicator for a ViewFlow. ViewFlow reports its absolute horizontal scroll through
 * onScrolled, and onDraw turns that into a fraction of the full scroll range, sliding a
 * highlighted segment along a faint track.
 */
package com.wellaren.mobile.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wellaren.mobile.util.DensityUtils;

// A thin bar whose lit segment shows which page of the ViewFlow is on screen
public class LineFlowIndicator extends View {
	private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTrackPaint = new Paint();
	private final float mMinWidth;
	private ViewFlow mViewFlow;
	private int mScrollX;

	public LineFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSelectedPaint.setColor(0xFF33B5E5);
		mTrackPaint.setColor(0x33888888);
		mMinWidth = DensityUtils.dipToPx(context, 6);
	}

	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		invalidate();
	}

	// h is the absolute horizontal scroll position of the ViewFlow: page index * page width + offset
	void onScrolled(int h) {
		mScrollX = h;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), mTrackPaint);
		if (mViewFlow == null || mViewFlow.getAdapter() == null) {
			return;
		}
		int count = mViewFlow.getAdapter().getCount();
		int pageWidth = mViewFlow.getWidth();
		if (count <= 0 || pageWidth <= 0) {
			return;
		}
		// Each page gets an equal share of the bar, but the segment is kept at least 6 dip wide so
		// that it stays visible with many pages.
		float segment = Math.max((float) getWidth() / count, mMinWidth);
		// For example, with 3 pages 1000 px wide and mScrollX 1000, the fraction is 1000 / 2000 =
		// 0.5; on a 300 px bar with a 100 px segment, left = 0.5 * 200 = 100. A single page gives
		// fraction 0, and its segment fills the bar.
		float fraction = count > 1 ? (float) mScrollX / (pageWidth * (count - 1)) : 0f;
		// The clamp keeps the segment on the bar while ViewFlow is dragged past its first or last
		// page.
		fraction = Math.max(0f, Math.min(1f, fraction));
		float left = fraction * (getWidth() - segment);
		canvas.drawRect(left, 0, left + segment, getHeight(), mSelectedPaint);
	}
}
