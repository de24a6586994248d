/*
 * Animates the road's dashed centre line by redrawing up to twenty perspective-spaced dashes whose
 * positions depend on a fractional offset. startRepeatingTask runs refresh() once at once and then
 * every 70 ms through a Handler tied to the thread that built the view. stopRepeatingTask removes
 * the pending post, and mIsRunning prevents a second chain from starting, which would double the
 * speed. onSizeChanged fixes the scale and dash width that onDraw uses, so weight changes appear
 * after the next size change.
 */
package io.telvilix.infoblustreet.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import io.telvilix.infoblustreet.util.CanvasUtils;

/**
 * Draws the dashed middle stripe in perspective. Dash i spans (i + offset)^2 * s to (i + 1 +
 * offset)^2 * s, and moving the offset animates the dashes.
 */
public class StripeMiddleAnimatedDraw extends View {

    public static final String TAG = StripeMiddleAnimatedDraw.class.getSimpleName();

    private static final int   DEFAULT_MAX_NUM_STEP              = 20;
    private static final int   DEFAULT_WEIGHT_MIDDLE_STRIPE      = 50;
    private static final int   DEFAULT_VERTICAL_SPACING          = 15;
    private static final long  DEFAULT_REFRESH_PERIOD            = 70;
    /**
     * Each tick adds 0.015 to the redraw counter and the threshold is 0.02: tick 1 gives 0.015 and
     * no redraw, tick 2 gives 0.03, a redraw and a reset, so the view redraws every second tick,
     * about every 140 ms.
     */
    private static final float DEFAULT_DELTA_OFFSET              = 0.015f;
    private static final float DEFAULT_MIN_OFFSET_SUM            = 0.02f;
    private static final float DEFAULT_DELTA_MIDDLE_OFFSET       = 0.02f;
    /**
     * Negative deltas are raised to this floor; a delta of 0 freezes the dashes while the loop
     * keeps ticking.
     */
    private static final float MIN_DELTA_MIDDLE_OFFSET           = 0f;


    private Handler mHandler;

    private float mCurrentOffsetSum;

    private float mDeltaMiddleOffset;

    private float mOffset;

    private Paint mPaint;


    private double mMiddleStripeProspectiveTanAngle;
    private float  mHeightMeasure;
    private float  mWidthMeasure;
    private float  mMinMeasure;
    private float  mMainMeasure;
    private float  mSecondaryMeasure;
    private Point  mCenter;
    private float  mScaleFactor;
    private float  mSecondaryMeasureHalf;

    private int mMiddleStripeWeight;
    private int mMiddleStripeWeightHalf;
    /**
     * Working values kept as fields; every onDraw pass overwrites them.
     */
    int mIndex;

    private boolean mIsRunning;

    float mVerticalSpacing;
    float mVerticalSpacingHalf;
    float mCurr;
    float mNext;

    /**
     * Each run posts itself again after refreshing, so the chain lasts until removeCallbacks
     * clears the pending post.
     */
    private Runnable mRoutineTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            mHandler.postDelayed(mRoutineTask, DEFAULT_REFRESH_PERIOD);
        }
    };

    public StripeMiddleAnimatedDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StripeMiddleAnimatedDraw(Context context) {
        this(context, null);
    }

    private void init() {
        setDeltaMiddleOffset(DEFAULT_DELTA_MIDDLE_OFFSET);
        setMiddleStripeWeight(DEFAULT_WEIGHT_MIDDLE_STRIPE);
        // The cast drops the fraction, so the gap is a whole number of pixels.
        mVerticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_VERTICAL_SPACING, getContext().getResources().getDisplayMetrics());
        mVerticalSpacingHalf = mVerticalSpacing / 2;

        mHandler = new Handler();
        mPaint = new Paint();
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);

    }

    public void setMiddleOffSet(float offset) {
        mOffset = offset;
    }

    public void setDeltaMiddleOffset(float deltaMiddleOffset) {
        mDeltaMiddleOffset = ((deltaMiddleOffset < MIN_DELTA_MIDDLE_OFFSET) ? MIN_DELTA_MIDDLE_OFFSET : deltaMiddleOffset);
    }

    public float getDeltaMiddleOffset() {
        return mDeltaMiddleOffset;
    }

    public void setMiddleStripeWeight(int middleStripeWeight) {
        mMiddleStripeWeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, middleStripeWeight, getContext().getResources().getDisplayMetrics());
        mMiddleStripeWeightHalf = mMiddleStripeWeight / 2;
    }

    public int getMiddleStripeWeight() {
        return mMiddleStripeWeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        /* do nothing */
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();

        final float width = w - horizontalPadding;
        final float height = h - verticalPadding;

        mCenter = new Point(w / 2, h/2);
        mMinMeasure = Math.min(width, height);
        mWidthMeasure = width;
        mHeightMeasure = height;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mMainMeasure = height;
            mSecondaryMeasure = width;
        } else {
            mMainMeasure = height;
            mSecondaryMeasure = width;
        }
        mSecondaryMeasureHalf = mSecondaryMeasure / 2;
        // For example, a main measure of 1600 gives s = 1600 / 400 = 4, so dash 1 spans 4 to 16
        // px.
        mScaleFactor = mMainMeasure / calculatePerspective(DEFAULT_MAX_NUM_STEP);
        // acos(H / sqrt(hw² + H²)) is the angle whose tangent is hw / H, so this equals the half
        // weight over the height. For example a 100 px weight (half 50) and a 1600 px height give
        // 0.03125, and onDraw makes a dash 0.03125 · y wide: 50 px at the bottom, 0 at the top. A
        // zero height makes the scale factor 0, so every dash is skipped.
        double hypotenuseMiddleStripe = Math.sqrt(Math.pow(mMiddleStripeWeightHalf, 2) + Math.pow(mMainMeasure, 2));
        mMiddleStripeProspectiveTanAngle = Math.tan(Math.acos(mMainMeasure / hypotenuseMiddleStripe));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dash i spans (2(i + offset) + 1) · s pixels, so dashes lengthen toward the bottom, and
        // the last may end below the view.
        for (mIndex = 1; mIndex <= DEFAULT_MAX_NUM_STEP; ++mIndex) {
            mCurr = calculatePerspective(mIndex + mOffset) * mScaleFactor;
            mNext = calculatePerspective(mIndex + 1 + mOffset) * mScaleFactor;

            // Dashes shorter than the spacing are skipped; the rest lose half the spacing at each
            // end, leaving a full gap between neighbours. With s = 4, a 30 px spacing and offset
            // 0, dash 3 spans 36 to 64 (28 px) and is skipped, while dash 4 spans 64 to 100 and is
            // drawn from 79 to 85.
            if (!(mNext - mCurr < mVerticalSpacing)){

                mCurr = mCurr + mVerticalSpacingHalf;
                mNext = mNext - mVerticalSpacingHalf;
                // Each edge sits at the centre line plus or minus tan · y / 2, so the dash narrows
                // toward the apex at y = 0.
                CanvasUtils.drawTrapetius(canvas, mPaint,
                        (float) (mSecondaryMeasureHalf - ((mMiddleStripeProspectiveTanAngle * mCurr) / 2)), mCurr,
                        (float) (mSecondaryMeasureHalf + ((mMiddleStripeProspectiveTanAngle * mCurr) / 2)), mCurr,
                        (float) (mSecondaryMeasureHalf - ((mMiddleStripeProspectiveTanAngle * mNext) / 2)), mNext,
                        (float) (mSecondaryMeasureHalf + ((mMiddleStripeProspectiveTanAngle * mNext) / 2)), mNext);
            }
        }
    }

    private void refresh() {
        // Dash i at offset 1 lies where dash i + 1 lies at offset 0, so wrapping continues the
        // pattern; the dash lost at the bottom starts at 21² · s, already below the 20² · s
        // height.
        mOffset +=  mDeltaMiddleOffset;
        mOffset %= 1;

        mCurrentOffsetSum += DEFAULT_DELTA_OFFSET;
        if (!(mCurrentOffsetSum < DEFAULT_MIN_OFFSET_SUM)) {
            mCurrentOffsetSum = 0;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void startRepeatingTask() {
        if (!mIsRunning) {
            mIsRunning = true;
            // The first tick runs on the caller's thread before the next one is posted.
            mRoutineTask.run();
        }
    }

    public void stopRepeatingTask() {
        if (mIsRunning) {
            mHandler.removeCallbacks(mRoutineTask);
            mIsRunning = false;
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Restores spacing and weight only; the offset, delta and running state are kept, and the dash
     * width follows the new weight only after the next onSizeChanged.
     */
    public void reset() {
        mVerticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_VERTICAL_SPACING, getContext().getResources().getDisplayMetrics());
        mVerticalSpacingHalf = mVerticalSpacing / 2;
        setMiddleStripeWeight(DEFAULT_WEIGHT_MIDDLE_STRIPE);
    }

    /**
     * Squaring spaces the dashes farther apart as they near the bottom: z = 2 gives 4, z = 3 gives
     * 9.
     */
    private static float calculatePerspective(float z) {
        return z * z;
    }

}
