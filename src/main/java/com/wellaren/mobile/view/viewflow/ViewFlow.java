/*
 * Holds at most three children: the current adapter page and one neighbour on each side.
 * mFirstPosition is the adapter position of child 0, child i is laid out at i * width, and scrollX
 * chooses which child is on screen. A swipe goes through onInterceptTouchEvent and onTouchEvent to
 * snapToPage, which animates a Scroller; computeScroll drives the animation, and finishSwitch then
 * calls shiftTo to rebuild the window around the new page and re-align the scroll. The indicator
 * is kept told of the absolute scroll position.
 */
package com.wellaren.mobile.view.viewflow;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

// A horizontal pager over an Adapter: it keeps the selected page and its neighbours as children side by side,
// and switches pages by swiping or by setSelection
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	// Called when a swipe goes past the first or the last page
	public interface ViewOutOfBoundListener {
		void onOutOfBound();
	}

	// Called for each page view taken from the adapter
	public interface ViewAddListener {
		void onAdded(View view);
	}

	// Called when setSelection asks for a position outside the adapter: direction 1 past the last, -1 before the first
	public interface OutOfBoundListener {
		void onOutOfBound(int direction);
	}

	/**
	 * One page is kept on each side. For example, position 5 of 10 keeps children for 4, 5 and 6,
	 * and position 0 keeps only 0 and 1.
	 */
	private static final int SIDE_BUFFER = 1;
	/**
	 * The fling speed in pixels per second (computeCurrentVelocity uses 1000), compared with the
	 * raw tracker velocity and not scaled for density.
	 */
	private static final int SNAP_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Adapter mAdapter;
	/**
	 * Any data change re-selects the current page through reload, rebuilding every child.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}

		@Override
		public void onInvalidated() {
			reload();
		}
	};
	/**
	 * Adapter position p is child p - mFirstPosition.
	 */
	private int mFirstPosition;
	private int mCurrentPosition = INVALID_POSITION;
	/**
	 * The adapter position a running snap is heading to, set by snapToPage and consumed by
	 * finishSwitch; it is INVALID_POSITION when no snap is pending.
	 */
	private int mNextPosition = INVALID_POSITION;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMaximumVelocity;
	private int mTouchState = TOUCH_STATE_REST;
	private float mDownX;
	private float mDownY;
	private float mLastMotionX;

	private ViewSwitchListener mViewSwitchListener;
	private ViewOutOfBoundListener mViewOutOfBoundListener;
	private ViewAddListener mViewAddListener;
	private OutOfBoundListener mOutOfBoundListener;
	private LineFlowIndicator mIndicator;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	public void setOnViewSwitchOutOfBoundListener(ViewOutOfBoundListener listener) {
		mViewOutOfBoundListener = listener;
	}

	public void setOnViewAddListener(ViewAddListener listener) {
		mViewAddListener = listener;
	}

	public void setOnOutOfBoundListener(OutOfBoundListener listener) {
		mOutOfBoundListener = listener;
	}

	public void setFlowIndicator(LineFlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator must not be null; it receives this view so it can read the page count and
		// width.
		mIndicator.setViewFlow(this);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	// The pages are made by the first setSelection
	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter is unregistered, so its changes no longer reload this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		removeAllViewsInLayout();
		mCurrentPosition = INVALID_POSITION;
		mNextPosition = INVALID_POSITION;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		if (mCurrentPosition == INVALID_POSITION) {
			return null;
		}
		// getChildAt returns null for an index out of range.
		return getChildAt(mCurrentPosition - mFirstPosition);
	}

	// Shows the page at position (rebuilding the pages); outside the adapter it tells the OutOfBoundListener and stays
	@Override
	public void setSelection(int position) {
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		if (count == 0) {
			removeAllViewsInLayout();
			mCurrentPosition = INVALID_POSITION;
			requestLayout();
			invalidate();
			return;
		}
		if (position < 0 || position >= count) {
			if (mOutOfBoundListener != null) {
				// The listener gets -1 for a position before the first page and 1 for one past the
				// last.
				mOutOfBoundListener.onOutOfBound(position < 0 ? -1 : 1);
			}
			// If a valid page is already showing, it stays. Otherwise the position is clamped, so
			// with 5 pages and nothing shown, position 7 shows page 4.
			if (mCurrentPosition >= 0 && mCurrentPosition < count && getChildCount() > 0) {
				return;
			}
			position = position < 0 ? 0 : count - 1;
		}
		// Stopping the Scroller and clearing mNextPosition keeps a running snap from later calling
		// finishSwitch and overriding this selection.
		mScroller.forceFinished(true);
		mNextPosition = INVALID_POSITION;
		resetViews(position);
		notifySwitched();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		requestLayout();
	}

	private void reload() {
		if (mCurrentPosition != INVALID_POSITION) {
			// Clamping to the new last index keeps the page in range after the adapter shrinks,
			// and when it becomes empty, the count-0 branch of setSelection removes all pages.
			setSelection(Math.min(mCurrentPosition, mAdapter.getCount() - 1));
		}
	}

	// Takes every page again from the adapter, reusing the old views
	private void resetViews(int position) {
		// Old children are handed back to the adapter in order as convertView, so it may reuse
		// them.
		List<View> recycled = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter.getCount();
		mFirstPosition = Math.max(0, position - SIDE_BUFFER);
		int last = Math.min(count - 1, position + SIDE_BUFFER);
		for (int p = mFirstPosition; p <= last; p++) {
			View view = obtainView(p, recycled.isEmpty() ? null : recycled.remove(0));
			addPage(view, -1);
		}
		mCurrentPosition = position;
		positionChildren();
		// For example, position 3 gives mFirstPosition 2 and scrollX = width. Before the first
		// layout the width is 0, and onLayout corrects the scroll later.
		scrollTo((mCurrentPosition - mFirstPosition) * getWidth(), 0);
		updateIndicator();
		requestLayout();
		invalidate();
	}

	// Moves the window of pages to a neighbour, keeping the pages that stay
	private void shiftTo(int position) {
		// For example, with children for 2, 3 and 4 and a new position of 4 in 10 pages, the
		// window becomes 3 to 5: pages 3 and 4 are kept in slots 0 and 1, and the view for 2 is
		// reused as convertView for page 5.
		int count = mAdapter.getCount();
		int newFirst = Math.max(0, position - SIDE_BUFFER);
		int newLast = Math.min(count - 1, position + SIDE_BUFFER);
		View[] kept = new View[newLast - newFirst + 1];
		List<View> recycled = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			int p = mFirstPosition + i;
			if (p >= newFirst && p <= newLast) {
				kept[p - newFirst] = getChildAt(i);
			} else {
				recycled.add(getChildAt(i));
			}
		}
		removeAllViewsInLayout();
		for (int p = newFirst; p <= newLast; p++) {
			View view = kept[p - newFirst];
			if (view == null) {
				view = obtainView(p, recycled.isEmpty() ? null : recycled.remove(0));
			}
			addPage(view, -1);
		}
		mFirstPosition = newFirst;
		mCurrentPosition = position;
		positionChildren();
		// The current page moves from child 2 to child 1, so scrollX jumps from 2 * width to width
		// and the same page stays on screen.
		scrollTo((mCurrentPosition - mFirstPosition) * getWidth(), 0);
		updateIndicator();
		requestLayout();
		invalidate();
	}

	private View obtainView(int position, View convertView) {
		View view = mAdapter.getView(position, convertView, this);
		if (mViewAddListener != null) {
			mViewAddListener.onAdded(view);
		}
		return view;
	}

	private void addPage(View view, int index) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Passing true for preventRequestLayout avoids a layout request for each child; the
		// callers request layout once afterwards.
		addViewInLayout(view, index, params, true);
	}

	private void notifySwitched() {
		View view = getSelectedView();
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(view, mCurrentPosition);
		}
	}

	private void updateIndicator() {
		if (mIndicator != null) {
			// The absolute position is the pages before the window plus the scroll inside it.
			mIndicator.onScrolled(mFirstPosition * getWidth() + getScrollX());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every page is measured to exactly this view's size.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		positionChildren();
		// Re-aligning is skipped during an animation or a drag so that it does not cut them short;
		// otherwise it puts the current page back in view, for example after the width changes.
		if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST && mCurrentPosition != INVALID_POSITION) {
			scrollTo((mCurrentPosition - mFirstPosition) * getWidth(), 0);
		}
	}

	private void positionChildren() {
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are remeasured only when their size is off or they asked for layout,
			// because resetViews and shiftTo call this outside onMeasure.
			if (child.getMeasuredWidth() != width || child.getMeasuredHeight() != height || child.isLayoutRequested()) {
				child.measure(widthSpec, heightSpec);
			}
			child.layout(i * width, 0, (i + 1) * width, height);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(mFirstPosition * getWidth() + h);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			// A touch that lands during a running snap intercepts at once, so the moving pages
			// catch the finger.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			startScrollingIfNeeded(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture away from the children.
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a snap stops the animation and completes the switch at once, so the
			// target page becomes current before the new drag begins.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				finishSwitch();
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING) {
				startScrollingIfNeeded(ev);
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				float x = ev.getX();
				// deltaX is positive when the finger moves left, which scrolls toward the next
				// page.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int edge = getWidth() / 4;
				int newScroll = getScrollX() + deltaX;
				// The drag may go a quarter of the width beyond the first and last child. For
				// example, 3 children 800 px wide allow scrollX from -200 to 1800.
				newScroll = Math.max(-edge, Math.min(newScroll, (getChildCount() - 1) * getWidth() + edge));
				scrollTo(newScroll, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				int velocityX = 0;
				if (mVelocityTracker != null) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					velocityX = (int) mVelocityTracker.getXVelocity();
				}
				int width = getWidth();
				int current = mCurrentPosition - mFirstPosition;
				int offset = getScrollX() - current * width;
				int target = current;
				// A positive velocity (finger moving right) or more than half a page of rightward
				// drag goes back a page, and the opposite goes forward. For example, width 800,
				// current child 1 and scrollX 1300 give offset 500 > 400, so the target is child
				// 2.
				if (velocityX > SNAP_VELOCITY || offset < -width / 2) {
					target = current - 1;
				} else if (velocityX < -SNAP_VELOCITY || offset > width / 2) {
					target = current + 1;
				}
				// A target outside the children can only be past the first or last adapter page,
				// because the window holds both neighbours; the pages snap back and the listener
				// is told.
				if (target < 0 || target >= getChildCount()) {
					snapToPage(current);
					if (mViewOutOfBoundListener != null) {
						mViewOutOfBoundListener.onOutOfBound();
					}
				} else {
					snapToPage(target);
				}
			}
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				snapToPage(mCurrentPosition - mFirstPosition);
			}
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void startScrollingIfNeeded(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// The move must exceed the touch slop and be more horizontal than vertical, leaving
		// vertical gestures to the children or a parent; after that, the parent is told not to
		// intercept the rest.
		if (dx > mTouchSlop && dx > dy) {
			mTouchState = TOUCH_STATE_SCROLLING;
			mLastMotionX = ev.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void snapToPage(int childIndex) {
		// snapToPage converts the child index to an adapter position for finishSwitch.
		mNextPosition = mFirstPosition + childIndex;
		int delta = childIndex * getWidth() - getScrollX();
		// The duration is the distance plus 100 ms, capped at 400: 150 px takes 250 ms and 800 px
		// takes 400 ms.
		int duration = Math.min(400, Math.abs(delta) + 100);
		mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame scrolls and asks for another draw. Once it stops,
		// finishSwitch runs a single time, because it clears mNextPosition.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextPosition != INVALID_POSITION) {
			finishSwitch();
		}
	}

	private void finishSwitch() {
		int position = mNextPosition;
		mNextPosition = INVALID_POSITION;
		// The count check covers an adapter that shrank during the animation.
		if (position == INVALID_POSITION || mAdapter == null || position >= mAdapter.getCount()) {
			return;
		}
		if (position != mCurrentPosition) {
			shiftTo(position);
			notifySwitched();
		} else {
			// A snap back to the same page only re-aligns the scroll.
			scrollTo((mCurrentPosition - mFirstPosition) * getWidth(), 0);
		}
	}

	private void trackVelocity(MotionEvent ev) {
		// The tracker is obtained lazily, fed by both touch handlers, and recycled on up or
		// cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
