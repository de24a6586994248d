/*
 * Hosts a horizontal strip of pages inside the view_high_container child and lets the user drag
 * that container sideways with a ViewDragHelper, snapping to a page on release. Touches are taken
 * only when they land on the handle view or on a page after the first, judged in screen
 * coordinates, or while a drag opened on ACTION_DOWN is still running. onLayout places the
 * container at mLeft, the drag callback keeps mLeft current as the container moves, and
 * smoothSlide turns mLeft into a target page and starts the settle that computeScroll drives. An
 * OnSideSlidingListener hears the chosen page, the edge reached, and each capture, release and
 * proposed move.
 */
package io.telvilix.gesture.swipeview.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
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

/**
 * 可滑动其中多个子view 的 ViewGroup
 */
public class DragLayout extends LinearLayout {
	/** 当hover到最左边没有子视图时 */
	public static final int LIMIT_LEFT = -1;

	/**
	 * Drives capture, dragging and settling of the container; created in the constructor with
	 * DragHelperCallback.
	 */
	private ViewDragHelper mDragHelper;

	/**
	 * The dragged strip of pages; looked up in onFinishInflate, and layout, touch handling and
	 * getCount all dereference it without null checks.
	 */
	private ViewGroup mDragViewHighContainer;

	/**
	 * Copied from mScreenWidth in onLayout, so it stays 0 until the first layout; it is both the
	 * helper's horizontal range and the snap step.
	 */
	private int mDragRange;
	/**
	 * Left edge of the container, updated by onViewPositionChanged during drags and settles and
	 * preset by smoothSlideToPage; negative values mean later pages are showing.
	 */
	private int mLeft;
	private int mScreenWidth;
	private float mDragOffset;
	/** 可滑动子view 间距 */
	private int mSideOffSet;
	/** 可滑动子view 是否可以一直滑出屏幕  */
	private boolean mEnableRightOutSwiping;

	/** 滑动触点位于标题栏视图，则可滑动 */
	private View mHandleView;

	/**
	 * Raw screen coordinates of the last ACTION_DOWN, used by both touch handlers to measure how
	 * far and which way the finger moved.
	 */
	private float mInitialMotionX;
	private float mInitialMotionY;
	private OnSideSlidingListener mOnSideSlidingListener;
	/**
	 * Page stored by smoothSlide; onTouchEvent uses it to drop leftward moves on page count - 1
	 * when mEnableRightOutSwiping is false.
	 */
	private int mCurrentPosition;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		// 使自己和子view都可以focus
		setFocusable(true);

		// Uses the Activity's display when the context is one, otherwise the resource display
		// metrics. The width is read once here and is never refreshed.
		mScreenWidth = getContext() instanceof Activity ? getScreenWidth((Activity) getContext())
				: context.getResources().getDisplayMetrics().widthPixels;
		// Sensitivity 1.0 keeps the helper's default touch slop.
		mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragLayout);
			Resources res = context.getResources();
			int dimenId = a.getResourceId(R.styleable.DragLayout_sideOffSet, 0);
			// Only a resource reference is read, so an offset not given as a dimension resource
			// leaves mSideOffSet at 0.
			if (dimenId > 0)
				mSideOffSet = res.getDimensionPixelSize(dimenId);
			mEnableRightOutSwiping = a.getBoolean(R.styleable.DragLayout_enableRightOutSwiping, true);
			a.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both views must exist in the inflated content; the container is used by layout and
		// counting, the handle by every hit test.
		mDragViewHighContainer = (ViewGroup) findViewById(R.id.view_high_container);
		mHandleView = findViewById(R.id.handle_view);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured against this layout's own specs, and the layout takes the full
		// size of its specs rather than its children's size.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(resolveSizeAndState(widthSize, widthMeasureSpec, 0),
				resolveSizeAndState(heightSize, heightMeasureSpec, 0));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		mDragRange = mScreenWidth;
		int count = getCount();
		// The container starts at mLeft, so a relayout keeps the dragged position, and spans count
		// screens less count - 1 gaps: width 1000, offset 100 and three pages give 3000 - 200 =
		// 2800.
		mDragViewHighContainer.layout(mLeft, 0, mLeft + mScreenWidth * count - (count - 1) * mSideOffSet, b - t);

		for (int i = 0; i < count; i++) {
			View child = mDragViewHighContainer.getChildAt(i);
			// The first child is right-aligned to the first screen width; child i >= 1 runs from
			// screenWidth * i less (i - 1) offsets to screenWidth * (i + 1) less i offsets, so
			// with 1000 and 100 child 1 covers 1000-1900 and child 2 covers 1900-2800.
			if (i == 0)
				child.layout(0 + mScreenWidth - child.getWidth(), 0, 0 + mScreenWidth, b - t);
			else child.layout(0 + mScreenWidth * i - ((i - 1 > 0) ? (i - 1) * mSideOffSet : 0), 0, 0 + mScreenWidth * (i + 1)
					- mSideOffSet * i, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		boolean result = false;

		// Raw coordinates are needed because inChildView compares against bounds in screen space.
		final float x = ev.getRawX();
		final float y = ev.getRawY();

		if (inChildView(x, y)) {
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mInitialMotionX = x;
				mInitialMotionY = y;
				// The helper sees the down so it can capture later; its return value is ignored
				// and a down is never intercepted.
				mDragHelper.shouldInterceptTouchEvent(ev);
			}
				break;

			case MotionEvent.ACTION_MOVE: {
				final float adx = Math.abs(x - mInitialMotionX);
				final float ady = Math.abs(y - mInitialMotionY);
				final int slop = mDragHelper.getTouchSlop();
				// Interception starts only for a mainly horizontal move longer than three touch
				// slops, e.g. more than 24 pixels with a slop of 8.
				if (adx > slop * 3 && adx > ady) result = true;
			}
				break;
			}
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		boolean result = false;
		final float x = ev.getRawX();
		final float y = ev.getRawY();

		// 触点位于子view内||移动事件要连贯的话。。。
		if (inChildView(x, y) || mDragingFlag) {
			// isViewUnder takes local coordinates, unlike the raw ones used for distances; an
			// event is consumed only when it lands on the container.
			final boolean isDragViewUnder = mDragHelper.isViewUnder(mDragViewHighContainer, (int) ev.getX(), (int) ev.getY());
			result = isDragViewUnder;

			// up也要消费才能拖曳下去
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// The flag is set in finally, so the drag opens even if the helper throws.
				try {
					mDragHelper.processTouchEvent(ev);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDragingFlag = true;
				}

				mInitialMotionX = x;
				mInitialMotionY = y;
			}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// The flag is cleared in finally, so the drag ends even if the helper throws.
				try {
					mDragHelper.processTouchEvent(ev);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDragingFlag = false;
				}

				// Snapping happens only for a release over the container; otherwise the container
				// stays where the drag left it.
				if (isDragViewUnder) smoothSlide();
			}
				break;

			case MotionEvent.ACTION_MOVE: {
				final float adx = Math.abs(x - mInitialMotionX);
				final float ady = Math.abs(y - mInitialMotionY);
				final int slop = mDragHelper.getTouchSlop();
				// A mainly vertical move beyond the slop is refused without reaching the helper.
				if (ady > slop && ady > adx) return false;

				// On page count - 1 with right-out swiping off, leftward moves are not forwarded,
				// so the container does not move further.
				if (!mEnableRightOutSwiping && mCurrentPosition == getCount()-1 && x - mInitialMotionX < 0)
					break;

				try {
					mDragHelper.processTouchEvent(ev);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;

			default:
				break;
			}
		}

		return result;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// Advances the settle started by smoothSlideViewTo and keeps requesting frames until it
		// finishes.
		if (mDragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * Splits the container width into half-page steps w = width / (2 * count): width 2800 and
	 * three pages give w = 466, and -mLeft above 2330, 1398 or 466 picks page 3, 2 or 1. The
	 * target is -(page * mDragRange + paddingLeft) + page * mSideOffSet, e.g. -1800 for page 2
	 * with range 1000, offset 100 and no padding. No match leaves res 0 and reports page 0; mLeft
	 * above w targets mDragRange + paddingLeft - mSideOffSet. Returns whether a settle began.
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
			if (mOnSideSlidingListener != null) {
				mOnSideSlidingListener.onMiddleSliding(LIMIT_LEFT);
				mOnSideSlidingListener.onEndLeftSliding();
			}
		}

		if (res == 0 && mOnSideSlidingListener != null) mOnSideSlidingListener.onMiddleSliding(0);

		// The stored page comes from the same thresholds applied to the same mLeft, so it matches
		// the page chosen above.
		mCurrentPosition = getItemByLeftMeasure(mLeft);
		Log.i("View", "current position CHANGED: " + mCurrentPosition);
		// smoothSlideViewTo returns false when the container already sits at res; only otherwise
		// is a frame posted so computeScroll runs.
		if (mDragHelper.smoothSlideViewTo(mDragViewHighContainer, res, mDragViewHighContainer.getTop())) {
			smoothSlide = true;
			ViewCompat.postInvalidateOnAnimation(this);
		}
		return smoothSlide;
	}

	/**
	 * @return this widget own view count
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
	 * Clamps position to LIMIT_LEFT..count, then sets mLeft one pixel past the threshold
	 * smoothSlide uses for that page: with w = 466, page 2 gives -(3 * 466 + 1) = -1399, just
	 * beyond 1398, and page 0 gives w - 1 = 465, which passes no threshold. If no settle starts,
	 * mLeft is reset to the container's actual left.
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
	 * Uses the same half-page thresholds as smoothSlide; a position past the left threshold yields
	 * LIMIT_LEFT only when a listener is set, else 0, which is also the result when no threshold
	 * passes.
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
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private static int getScreenWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = 0;

		Point size;
		// Display.getSize exists from API 13; older releases fall back to the deprecated getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			size = new Point();
			display.getSize(size);
		} else {
			size = new Point(display.getWidth(), display.getHeight());
		}
		width = size.x;

		return width;
	}

	/**
	 * Scratch rectangle and location array reused by inViewBounds, so hit tests allocate nothing.
	 */
	Rect outRect = new Rect();
	int[] location = new int[2];
	/**
	 * True from a down handled by onTouchEvent until the next up or cancel.
	 */
	private boolean mDragingFlag;

	private boolean inViewBounds(View view, float x, float y) {
		// The drawing rect is shifted by the view's on-screen location so it can be compared with
		// raw event coordinates.
		view.getDrawingRect(outRect);
		view.getLocationOnScreen(location);
		outRect.offset(location[0], location[1]);
		return outRect.contains((int) x, (int) y);
	}
	private boolean inChildView(float x, float y) {
		// 1. 滑动触点位于标题栏视图，则可滑动
		if (inViewBounds(mHandleView, x, y)) {
			Log.d("DragLayout", "mHandleView inViewBounds: true");
			return true;
		} else {
			Log.d("DragLayout", "mHandleView inViewBounds: false");
			for (int i = 1; i < getCount(); i++) {
				// 第一个子视图只有标题栏区域可滑动，排除
				if (inViewBounds(mDragViewHighContainer.getChildAt(i), x, y)) return true;
			}
		}

		return false;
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
			// Only the container can be captured, so all pages move together.
			return mDragViewHighContainer == child;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mLeft = left;
			// The position as a fraction of one screen, e.g. -1800 / 1000 = -1.8.
			mDragOffset = left / (float)mDragRange;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// No clamping: the proposed left is reported with the old one and returned unchanged,
			// so the container can pass either end.
			if (mOnSideSlidingListener != null) mOnSideSlidingListener.onInterceptSliding(mLeft, left);

			return left;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return mDragRange;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			// Zero vertical range keeps every drag horizontal.
			return 0;
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			// Capture and release both report the page for the current mLeft, not a snapped one.
			if (mOnSideSlidingListener != null) mOnSideSlidingListener.onViewCaptured(getCurrentItem());
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			if (mOnSideSlidingListener != null) mOnSideSlidingListener.onViewReleased(getCurrentItem());
		}
	}
}
