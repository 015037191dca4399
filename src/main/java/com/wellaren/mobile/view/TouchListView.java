/*
 * Lets rows be reordered by dragging. onInterceptTouchEvent starts a drag on a touch-down near the
 * grip and snapshots the row into a bitmap. While that bitmap exists, onTouchEvent owns the
 * gesture, tracks Y and scrolls near the edges, and dispatchDraw paints an insertion line at the
 * target row and the floating bitmap. On ACTION_UP the header-adjusted source and target go to the
 * DropListener, and up or cancel end the drag and recycle the bitmap.
 */
package com.wellaren.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import com.wellaren.mobile.util.DensityUtils;
import com.wellaren.mobile.util.ErrorLogger;

// A ListView whose rows can be dragged to a new place by their grip (the first child of the row, at its left edge)
public class TouchListView extends ListView {

	/**
	 * Both indices count items only, not header views; to is where the dragged item should end up.
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private Bitmap mDragBitmap;
	/**
	 * A list position that includes headers, or INVALID_POSITION when no drag is running.
	 */
	private int mDragPos = INVALID_POSITION;
	private int mDragY;
	/**
	 * Distance from the row's top to the touch point, so the bitmap stays in the same place under
	 * the finger.
	 */
	private int mDragPointOffset;
	private int mDragLeft;
	private final Paint mBitmapPaint = new Paint();
	private final Paint mLinePaint = new Paint();
	/**
	 * 12 dip right of the grip that still count as grabbing it.
	 */
	private final int mGrabSlack;
	private final int mScrollStep;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGrabSlack = DensityUtils.dipToPx(context, 12);
		mScrollStep = DensityUtils.dipToPx(context, 8);
		mBitmapPaint.setAlpha(200);
		mLinePaint.setColor(0xFF0099CC);
		mLinePaint.setStrokeWidth(DensityUtils.dipToPx(context, 2));
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true on the down event sends the rest of the gesture to onTouchEvent; without
		// a listener nothing can be dragged.
		if (mDropListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y;
			int height = getHeight();
			// The top and bottom sixths scroll by 8 dip on each move: in a 600 px list, above 100
			// px or below 500 px.
			if (y < height / 6) {
				scrollListBy(-mScrollStep);
			} else if (y > height * 5 / 6) {
				scrollListBy(mScrollStep);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			mDragY = y;
			// Read before stopDrag, which resets mDragPos.
			int from = mDragPos - getHeaderViewsCount();
			int to = getTargetPosition();
			stopDrag();
			if (to >= 0 && from >= 0 && from != to) {
				try {
					mDropListener.drop(from, to);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		// Consuming every event during a drag keeps the list from scrolling or clicking on its
		// own.
		return true;
	}

	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		// Headers and footers cannot be dragged.
		if (position == INVALID_POSITION || position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount()) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() == 0) {
			return false;
		}
		View grip = ((ViewGroup) row).getChildAt(0);
		// grip.getRight() is relative to the row, so adding row.getLeft() puts it in list
		// coordinates; a touch further right is an ordinary touch.
		if (grip.getVisibility() != View.VISIBLE || x > row.getLeft() + grip.getRight() + mGrabSlack) {
			return false;
		}
		if (row.getWidth() <= 0 || row.getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The translucent grey goes under the row's own drawing and shows through its transparent
		// parts.
		canvas.drawColor(Color.argb(96, 128, 128, 128));
		row.draw(canvas);
		mDragBitmap = bitmap;
		mDragPos = position;
		mDragY = y;
		mDragPointOffset = y - row.getTop();
		mDragLeft = row.getLeft();
		ViewParent parent = getParent();
		if (parent != null) {
			// Keeps enclosing views such as a pager or scroll view from taking over the gesture.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	private void stopDrag() {
		if (mDragBitmap != null) {
			// Recycling frees the pixels; a null bitmap returns onTouchEvent and dispatchDraw to
			// normal behaviour.
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		mDragPos = INVALID_POSITION;
		invalidate();
	}

	// The adapter position the dragged row would take if dropped now
	private int getTargetPosition() {
		int itemCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (itemCount <= 0 || getChildCount() == 0) {
			return -1;
		}
		// The finger's Y is clamped into the view, so dragging past an edge still maps to a row.
		// When no row is at that point, above the first child means the first visible position,
		// anything else the last position, and the final clamp pulls a footer or header position
		// back into the item range.
		int y = Math.max(0, Math.min(mDragY, getHeight() - 1));
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION) {
			position = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getCount() - 1;
		}
		position -= getHeaderViewsCount();
		return Math.max(0, Math.min(position, itemCount - 1));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap == null) {
			return;
		}
		int target = getTargetPosition();
		if (target >= 0) {
			View targetRow = getChildAt(target + getHeaderViewsCount() - getFirstVisiblePosition());
			if (targetRow != null) {
				int from = mDragPos - getHeaderViewsCount();
				// Moving down draws the line under the target row, moving up above it, showing
				// which side the item will land on.
				float lineY = target > from ? targetRow.getBottom() : targetRow.getTop();
				canvas.drawLine(0, lineY, getWidth(), lineY, mLinePaint);
			}
		}
		// The snapshot follows the finger at the row's original left edge.
		canvas.drawBitmap(mDragBitmap, mDragLeft, mDragY - mDragPointOffset, mBitmapPaint);
	}
}
