/*
 * Hosts a horizontal strip of pages inside the view_high_container child and lets the user drag it
 * sideways with a ViewDragHelper, snapping to a page on release. A move anywhere in the layout is
 * intercepted once it is mainly horizontal, measured in local coordinates, and exceptions from the
 * helper are swallowed. onLayout places the container at mLeft, the drag callback updates mLeft as
 * the container moves, and smoothSlide maps mLeft to a page, notifies the listener and starts the
 * settle that computeScroll drives.
 */
package io.telvilix.gesture.swipeview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.telvilix.gesture.swipeview.R;

public class _DragLayout extends LinearLayout {
	/** 当hover到最左边没有子视图时 */
	public static final int LIMIT_LEFT = -1;

	private ViewDragHelper mDragHelper;

	/**
	 * Strip of pages found in onFinishInflate; layout, touch handling and getCount dereference it
	 * without null checks.
	 */
	private ViewGroup mDragViewHighContainer;

	private int mDragRange;
	/**
	 * Left edge of the container, kept current by onViewPositionChanged and preset by
	 * smoothSlideToPage.
	 */
	private int mLeft;
	private int mScreenWidth;
	private float mDragOffset;
	/** 可滑动子view 间距 */
	private int mSideOffSet;
	/** 可滑动子view 是否可以一直滑出屏幕  */
	private boolean mEnableRightOutSwiping;

	private float mInitialMotionX;
	private float mInitialMotionY;
	private OnSideSlidingListener mOnSideSlidingListener;
	/**
	 * Page stored by smoothSlide, used to stop leftward moves on page count - 1 when right-out
	 * swiping is off.
	 */
	private int mCurrentPosition;

	public _DragLayout(Context context) {
		this(context, null);
	}

	public _DragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public _DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		// 使自己和子view都可以focus
		setFocusable(true);

		// Uses the Activity's display when the context is one, otherwise the resource display
		// metrics. The width is read only once.
		mScreenWidth = getContext() instanceof Activity ? getScreenWidth((Activity) getContext())
				: context.getResources().getDisplayMetrics().widthPixels;
		mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragLayout);
			Resources res = context.getResources();
			int dimenId = a.getResourceId(R.styleable.DragLayout_sideOffSet, 0);
			// Only a resource reference is read, so an offset not given as a dimension resource
			// leaves the offset at 0.
			if (dimenId > 0)
				mSideOffSet = res.getDimensionPixelSize(dimenId);
			mEnableRightOutSwiping = a.getBoolean(R.styleable.DragLayout_enableRightOutSwiping, true);
			a.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mDragViewHighContainer = (ViewGroup) findViewById(io.telvilix.gesture.swipeview.R.id.view_high_container);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(resolveSizeAndState(widthSize, widthMeasureSpec, 0),
				resolveSizeAndState(heightSize, heightMeasureSpec, 0));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// One screen width per page serves as both the helper's drag range and the snap step.
		mDragRange = mScreenWidth;
		int count = getCount();
		// The container spans count screens less count - 1 gaps, e.g. 1000 wide, offset 100 and
		// three pages give 2800.
		mDragViewHighContainer.layout(mLeft, 0, mLeft + mScreenWidth * count - (count - 1) * mSideOffSet, b - t);

		for (int i = 0; i < count; i++) {
			View child = mDragViewHighContainer.getChildAt(i);
			// Child i runs from screenWidth * i less max(i - 1, 0) offsets to screenWidth * (i +
			// 1) less i offsets: with 1000 and 100 the children cover 0-1000, 1000-1900 and
			// 1900-2800.
			child.layout(0 + mScreenWidth * i - (0 < (i - 1) ? (i - 1) * mSideOffSet : 0), 0, 0 + mScreenWidth * (i + 1)
					- mSideOffSet * i, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		boolean result = false;

		// Start and current points are both relative to this layout.
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// The helper sees the down so it can capture later; any exception it throws is
			// ignored.
			try {
				mDragHelper.shouldInterceptTouchEvent(ev);
			} catch (Exception e) {
			}
			mInitialMotionX = x;
			mInitialMotionY = y;
		}
			break;

		case MotionEvent.ACTION_MOVE: {
			final float adx = Math.abs(x - mInitialMotionX);
			final float ady = Math.abs(y - mInitialMotionY);
			final int slop = mDragHelper.getTouchSlop();
			// A move is taken over once it is mainly horizontal and longer than three touch slops.
			if (adx > slop * 3 && adx > ady) result = true;
		}
			break;
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		// The event is consumed only when it lands on the container; a vertical move overrides
		// this below.
		boolean result = mDragHelper.isViewUnder(mDragViewHighContainer, (int) x, (int) y);

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			try {
				mDragHelper.processTouchEvent(ev);
			} catch (Exception e) {
			}
			mInitialMotionX = x;
			mInitialMotionY = y;
		}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			try {
				mDragHelper.processTouchEvent(ev);
			} catch (Exception e) {
			}
			// Snapping runs only for a release over the container.
			if (result) {
				smoothSlide();
			}
		}
			break;

		case MotionEvent.ACTION_MOVE: {
			final float adx = Math.abs(x - mInitialMotionX);
			final float ady = Math.abs(y - mInitialMotionY);
			final int slop = mDragHelper.getTouchSlop();

			// A mainly vertical move beyond the slop is neither consumed nor passed to the helper.
			if (ady > slop && ady > adx) {
				result = false;
				break;
			}

			// Leftward moves on page count - 1 are not forwarded when right-out swiping is off, so
			// the container stays put.
			if (!mEnableRightOutSwiping && mCurrentPosition == getCount()-1 && x - mInitialMotionX < 0) {
				break;
			}

			try {
				mDragHelper.processTouchEvent(ev);
			} catch (Exception e) {
			}
		}
			break;

		default:
			break;
		}

		return result;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// Continues the settle started in smoothSlide, posting frames until it ends.
		if (mDragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * Snaps by half-page steps w = width / (2 * count): for three pages over 2800 pixels, w = 466,
	 * and -mLeft above 2330, 1398 or 466 picks page 3, 2 or 1, while no match gives page 0 and res
	 * 0. The target is -(page * mDragRange + paddingLeft) + page * mSideOffSet, e.g. -1800 for
	 * page 2 with range 1000 and offset 100. A left above w targets mDragRange + paddingLeft -
	 * mSideOffSet. Returns true only if a settle began.
	 */
	private boolean smoothSlide() {
		boolean smoothSlide = false;
		// 采固定一格
		final int count = getCount();
		int res = 0;
		final int paddingLeft = getPaddingLeft();
		// With no visible children 2 * count is zero and the division throws ArithmeticException.
		if (mLeft <= mDragViewHighContainer.getWidth() / (2 * count)) {
			final int w = mDragViewHighContainer.getWidth() / (2 * count);
			for (int i = 0; i < count; i++) {
				final boolean test = -mLeft > (2 * count - 1 - 2 * i) * w;
				if (test) {
					res = -((count - i) * mDragRange + paddingLeft) + (count - i) * mSideOffSet;
					if (mOnSideSlidingListener != null) {
						mOnSideSlidingListener.onMiddleSliding(count - i);
						// i equals 0 here only for page count, the right limit, so onEndRightSliding
						// fires with that page.
						if (i == 0) mOnSideSlidingListener.onEndRightSliding();
					}
					break;
				}
			}
		} else {
			res = 1 * mDragRange + paddingLeft - mSideOffSet;
			// left edge
			if (mOnSideSlidingListener != null) {
				mOnSideSlidingListener.onMiddleSliding(LIMIT_LEFT);
				mOnSideSlidingListener.onEndLeftSliding();
			}
		}

		if (res == 0 && mOnSideSlidingListener != null) mOnSideSlidingListener.onMiddleSliding(0);

		mCurrentPosition = getItemByLeftMeasure(mLeft);
		Log.i("View", "current position CHANGED: " + mCurrentPosition);
		// Frames are posted only when the helper has distance left to cover.
		if (mDragHelper.smoothSlideViewTo(mDragViewHighContainer, res, mDragViewHighContainer.getTop())) {
			smoothSlide = true;
			ViewCompat.postInvalidateOnAnimation(this);
		}
		return smoothSlide;
	}

	/**
	 * @return this widget own view count (VISIBLE only)
	 */
	public int getCount() {
		int count = 0;
		for (int i = 0; i < mDragViewHighContainer.getChildCount(); i++) {
			View child = mDragViewHighContainer.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) count++;
		}
		return count;
	}

	public void setOnSideSlidingListener(OnSideSlidingListener l) {
		mOnSideSlidingListener = l;
	}

	public void smoothSlideToRightLimit() {
		smoothSlideToPage(getCount());
	}
	public void smoothSlideToLeftLimit() {
		smoothSlideToPage(LIMIT_LEFT);
	}
	/**
	 * Clamps position to -1..count and sets mLeft one pixel past the matching threshold so
	 * smoothSlide picks that page: with three pages and w = 466, page 1 gives -(466 + 1) = -467,
	 * and LIMIT_LEFT gives w + 1. If nothing animates, mLeft returns to the container's real left.
	 */
	public void smoothSlideToPage(int position) {
		final int count = getCount();
		if (position < -1) {
			position = -1;
		} else if (position > count) {
			position = count;
		}

		// 坐标的对称 move to boundary
		final int w = mDragViewHighContainer.getWidth() / (2 * count);
		if (position == -1) {
			mLeft = w + 1;
		} else {
			mLeft = -((2 * count - 1 - (count - position) * 2) * w + 1);
		}
		if (!smoothSlide()) mLeft = mDragViewHighContainer.getLeft();
	}

	/**
	 * Same thresholds as smoothSlide; beyond the left threshold LIMIT_LEFT is returned only when a
	 * listener is set, else 0.
	 */
	private int getItemByLeftMeasure(int leftMeasure) {
		// 采固定一格
		final int count = getCount();

		if (leftMeasure <= mDragViewHighContainer.getWidth() / (2 * count)) {
			final int w = mDragViewHighContainer.getWidth() / (2 * count);
			for (int i = 0; i < count; i++) {
				final boolean test = -leftMeasure > (2 * count - 1 - 2 * i) * w;
				if (test) return count - i;
			}
		} else {
			return mOnSideSlidingListener != null ? LIMIT_LEFT : 0;
		}
		return 0;
	}

	public int getCurrentItem() {
		return getItemByLeftMeasure(mLeft);
	}

	/**
	 * Get screen width in pixels
	 * */
	private static int getScreenWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = 0;

		Point size;
		// Display.getSize is used from API 13 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			size = new Point();
			display.getSize(size);
		} else {
			// deprecated
			size = new Point(display.getWidth(), display.getHeight());
		}
		width = size.x;

		return width;
	}

	/**
	 * Page arguments are snap pages from 0 to count, or LIMIT_LEFT.
	 */
	public interface OnSideSlidingListener {
		public void onMiddleSliding(int itemOfTop);
		public void onEndRightSliding();
		/** over left limit */
		public void onEndLeftSliding();

		public void onViewCaptured(int items);
		public void onViewReleased(int items);
		/** called before real slide */
		public void onInterceptSliding(int oldLeft, int left);
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the container can be captured, so the pages move as one.
			return mDragViewHighContainer == child;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mLeft = left;
			mDragOffset = left / (float)mDragRange;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// The move is reported before it happens and never clamped, so the strip can pass
			// either end.
			if (mOnSideSlidingListener != null) mOnSideSlidingListener.onInterceptSliding(mLeft, left);

			return left;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return mDragRange;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			// Zero vertical range keeps drags horizontal.
			return 0;
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			// Capture and release both report the page for the current mLeft.
			if (mOnSideSlidingListener != null) mOnSideSlidingListener.onViewCaptured(getCurrentItem());
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			if (mOnSideSlidingListener != null) mOnSideSlidingListener.onViewReleased(getCurrentItem());
		}
	}
}
