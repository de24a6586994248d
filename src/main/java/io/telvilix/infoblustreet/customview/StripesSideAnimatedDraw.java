package io.telvilix.infoblustreet.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Draws horizontal stripes whose edges follow y = x², so each stripe is taller than the one above
 * it. mSideOffset shifts every edge for animation, and colorIndex picks each stripe's paint.
 */
public class StripesSideAnimatedDraw extends View {


    private static final int DEFAULT_VERTICAL_SPACING = 5;
    private static final float MIN_DELTA_SIDE_OFFSET = 0.0f;


    private static final float DEFAULT_DELTA_SIDE_OFFSET = 0.1f;
    private static final int DEFAULT_MAX_NUM_STEP = 20;
    private Paint paintDefault, paintLevel0, paintLevel10, paintLevel30, paintLevel50, paintLevel70;


    private float mSideOffset;

    private float mDeltaSideOffset;
    private float mSecondaryMeasure;
    private float mMainMeasure;
    private int mIndex;
    private float mSideNext;
    private float mScaleFactor;
    private float mSideCurr;
    private int mMaxNumStep;
    private float mVerticalSpacingHalf;
    private float mVerticalSpacing;

    // #########################

    private List<Integer> colorIndex = new ArrayList<>(60);

    public static final String TAG = StripesSideAnimatedDraw.class.getSimpleName();

    public StripesSideAnimatedDraw(Context context) {
        this(context, null);
    }


    public StripesSideAnimatedDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        // reset() runs before the Paints exist; it only needs the context's display metrics.
        init();
    }

    private void init() {


        reset();


        paintDefault = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDefault.setColor(Color.TRANSPARENT);
        paintDefault.setStrokeWidth(3);

        paintLevel0 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLevel0.setColor(Color.rgb(204, 204, 204));
        paintLevel0.setStrokeWidth(3);

        paintLevel10 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLevel10.setColor(Color.rgb(0, 208, 0));
        paintLevel10.setStrokeWidth(3);

        paintLevel30 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLevel30.setColor(Color.rgb(248, 200, 0));
        paintLevel30.setStrokeWidth(3);

        paintLevel50 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLevel50.setColor(Color.rgb(248, 72, 0));
        paintLevel50.setStrokeWidth(3);

        paintLevel70 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLevel70.setColor(Color.rgb(0, 0, 0));
        paintLevel70.setStrokeWidth(3);
    }


    public void reset() {
        mMaxNumStep = DEFAULT_MAX_NUM_STEP;
        // Converts 5 dp to pixels and truncates. At density 3.0 this gives 15 px, so the half
        // spacing is 7.5 px.
        mVerticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_VERTICAL_SPACING, getContext().getResources().getDisplayMetrics());
        mVerticalSpacingHalf = mVerticalSpacing / 2.0f;
        setDeltaSideOffset(DEFAULT_DELTA_SIDE_OFFSET);
    }


    public void setDeltaSideOffset(float deltaSideOffset) {
        // Negative deltas are clamped to 0.
        mDeltaSideOffset = deltaSideOffset < MIN_DELTA_SIDE_OFFSET ? MIN_DELTA_SIDE_OFFSET : deltaSideOffset;
    }

    public float getDeltaSideOffset() {
        return mDeltaSideOffset;
    }

    public void flushColorElements() {
        // Replaces the list rather than clearing it, so later additions start from empty.
        colorIndex = new LinkedList<>();
    }

    public void addColorElements(Integer... integers) {
        colorIndex.addAll(Arrays.asList(integers));
    }

    public void setSideOffSet(float sideOffset) {
        // Schedules a redraw on the next animation frame instead of drawing right away.
        this.mSideOffset = sideOffset;
        ViewCompat.postInvalidateOnAnimation(this);


    }

    /**
     * Sets the same field as setSideOffSet, with the same effect.
     */
    public void setMiddleOffSet(float sideOffset) {
        this.mSideOffset = sideOffset;
        ViewCompat.postInvalidateOnAnimation(this);


    }

    /**
     * Empty because this view has no children to place.
     */
    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Width/height of the available space without padding
        float widthWithoutPadding = w - getPaddingLeft() - getPaddingRight();
        float heightWithoutPadding = h - getPaddingTop() - getPaddingBottom();

        // Depending on the current orientation, assign variables to "mMainMeasure" and "mSecondaryMeasure"
        int orientation = getResources().getConfiguration().orientation;
        // The stripes stack along the height in every orientation.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mMainMeasure = heightWithoutPadding;
            mSecondaryMeasure = widthWithoutPadding;
        } else {
            mMainMeasure = heightWithoutPadding;
            mSecondaryMeasure = widthWithoutPadding;
        }

        // The maximum number of steps will span mMainMeasure, so scale up mMainMeasure
        // so that it is equivalent to the total number of steps in the animation
        mScaleFactor = mMainMeasure / calculatePerspective(mMaxNumStep);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /*
         * We iterate over each block, so we iterate from 1 to mMaxNumStep.
         * Each block represents 1/(mMaxNumStep) of the total animation.
         * The calculatePerspective(float x) function is applied which allows
         * each block to get smaller as the block gets closer to the top and offsets
         * each block correctly.
         */
        int colorSize = colorIndex.size();
        // Edge k maps to k²·mScaleFactor, so with no offset, step 20 lands at the far end of
        // mMainMeasure (20² = 400).
        for (mIndex = 1; mIndex <= mMaxNumStep; mIndex++) {

            // Calculate mSideCurr, which represents the current side for the perspective
            // and mSideNext, which represents the next side for the perspective
            // Each one is the perspective applied to the mIndex offset by mSideOffset
            mSideCurr = calculatePerspective(mIndex + mSideOffset) * mScaleFactor;
            mSideNext = calculatePerspective(mIndex + 1 + mSideOffset) * mScaleFactor;

            // Check if the current block is smaller than the space defined by mVerticalSpacing,
            // if true then don't draw the block since it's too small
            if ((mSideNext - mSideCurr) < mVerticalSpacing) continue;

            // Offset mSideCurr and mSideNext to fit the vertical spacing
            mSideCurr += mVerticalSpacingHalf;
            mSideNext -= mVerticalSpacingHalf;

            // The last step reads colorIndex[0]; lower steps read later entries.
            int posIndex = mMaxNumStep - mIndex;
            // An index at or beyond size is drawn transparent.
            if (posIndex < colorSize) {
                // Any value other than 0, 10, 30, 50 or 70 uses the transparent paint.
                switch (colorIndex.get(posIndex)) {
                    case 0:
                        canvas.drawRect(0, mSideCurr, mSecondaryMeasure, mSideNext, paintLevel0);
                        break;
                    case 10:
                        canvas.drawRect(0, mSideCurr, mSecondaryMeasure, mSideNext, paintLevel10);
                        break;
                    case 30:
                        canvas.drawRect(0, mSideCurr, mSecondaryMeasure, mSideNext, paintLevel30);
                        break;
                    case 50:
                        canvas.drawRect(0, mSideCurr, mSecondaryMeasure, mSideNext, paintLevel50);
                        break;
                    case 70:
                        canvas.drawRect(0, mSideCurr, mSecondaryMeasure, mSideNext, paintLevel70);
                        break;
                    default:
                        canvas.drawRect(0, mSideCurr, mSecondaryMeasure, mSideNext, paintDefault);
                        break;

                }
            } else {
                canvas.drawRect(0, mSideCurr, mSecondaryMeasure, mSideNext, paintDefault);
                // Appends -1 on every draw that reaches this branch. -1 later selects the
                // transparent default.
                colorIndex.add(-1);
            }

        }


    }


    /**
     * Calculate 2D perspective applied to x
     * Currently it's just a y=x^2
     *
     * @param x The value to apply perspective to
     * @return float The value with perspective applied
     */
    private static float calculatePerspective(float x) {
        return x * x;


    }


}
