/*
 * Paints the parts of a perspective road that lie outside the side stripes, as flat shapes that
 * meet at one vanishing point at the top centre of the view. onSizeChanged works out every corner
 * from the view size, the side stripe weight and the street margin, and onDraw only replays those
 * corners, so the weight setters and reset() change the picture only after the next size change.
 * Two outer triangles and a masking shape use the mask paint, whose colour comes from
 * setMaskColor, and a narrower street shape in a fixed colour is drawn last on top. The bands left
 * unpainted between the outer triangles and the masking shape are where the layer below shows
 * through.
 */
package io.telvilix.infoblustreet.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import io.telvilix.infoblustreet.util.CanvasUtils;

public class StreetMaskDraw extends View {

    public static final String TAG = StreetMaskDraw.class.getSimpleName();

    private static final int   DEFAULT_WEIGHT_MIDDLE_STRIPE = 15;
    private static final int   DEFAULT_STREET_MARGIN        = 15;
    /**
     * The road's base is this many times the view width, centred on the view, so it reaches 20% of
     * the width past each side; a 1000 px wide view gives a base from -200 to 1200.
     */
    private static final float DEFAULT_WIDTH_MULTIPLIER     = 1.4f;
    private static final int   DEFAULT_SIDE_STRIPES_WEIGHT  = 40;


    /**
     * Corner coordinates in view pixels, filled only by onSizeChanged; until the first size change
     * they are all 0 and every shape has no area.
     */
    private float mLeftTriangle_A_x        = 0;
    private float mLeftTriangle_A_y        = 0;
    private float mLeftTriangle_B_x        = 0;
    private float mLeftTriangle_B_y        = 0;
    private float mLeftTriangle_C_x        = 0;
    private float mLeftTriangle_C_y        = 0;
    private float mRightTriangle_A_x       = 0;
    private float mRightTriangle_A_y       = 0;
    private float mRightTriangle_B_x       = 0;
    private float mRightTriangle_B_y       = 0;
    private float mRightTriangle_C_x       = 0;
    private float mRightTriangle_C_y       = 0;
    private float mMiddleLeftTriangle_A_x  = 0;
    private float mMiddleLeftTriangle_A_y  = 0;
    private float mMiddleLeftTriangle_B_x  = 0;
    private float mMiddleLeftTriangle_B_y  = 0;
    private float mMiddleLeftTriangle_C_x  = 0;
    private float mMiddleLeftTriangle_C_y  = 0;
    private float mMiddleRightTriangle_A_x = 0;
    private float mMiddleRightTriangle_A_y = 0;
    private float mMiddleRightTriangle_B_x = 0;
    private float mMiddleRightTriangle_B_y = 0;
    private float mMiddleRightTriangle_C_x = 0;
    private float mMiddleRightTriangle_C_y = 0;

    private float mMiddleLeftStreetTriangle_A_x  = 0;
    private float mMiddleLeftStreetTriangle_A_y  = 0;
    private float mMiddleLeftStreetTriangle_B_x  = 0;
    private float mMiddleLeftStreetTriangle_B_y  = 0;
    private float mMiddleLeftStreetTriangle_C_x  = 0;
    private float mMiddleLeftStreetTriangle_C_y  = 0;
    private float mMiddleRightStreetTriangle_A_x = 0;
    private float mMiddleRightStreetTriangle_A_y = 0;
    private float mMiddleRightStreetTriangle_B_x = 0;
    private float mMiddleRightStreetTriangle_B_y = 0;
    private float mMiddleRightStreetTriangle_C_x = 0;
    private float mMiddleRightStreetTriangle_C_y = 0;

    private Paint mPaintMask;
    private Paint mPaintStreetMask;

    /**
     * Main is the padded height, fixed is the padded width, and the unsuffixed secondary measure
     * is that width times the multiplier.
     */
    private float mMainMeasure;
    private float mSecondaryMeasureFixed;
    private float mSecondaryMeasure;
    private float mMiddleStripesSideMargin;

    private float mSecondaryMeasureHalf;
    private float mSecondaryMeasureFixedHalf;


    /**
     * Pixel values converted from dp by the setters and reset().
     */
    private int mMiddleStripesWeight;
    private int mMiddleStripesWeightHalf;

    private int mSideStripesWeight;
    private int mStreetMargin;

    public StreetMaskDraw(Context context) {
        this(context, null);
    }

    public StreetMaskDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // reset() touches no paint, so it can run before the paints exist.
        reset();
        mPaintMask = new Paint();
        // FILL_AND_STROKE with a 3 px stroke grows each shape about 1.5 px past its outline, so
        // shapes that share an edge overlap slightly.
        mPaintMask.setStrokeWidth(3);
        mPaintMask.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintMask.setAntiAlias(true);

        mPaintStreetMask = new Paint();
        mPaintStreetMask.setColor(Color.rgb(223, 227, 236));
        mPaintStreetMask.setStrokeWidth(3);
        mPaintStreetMask.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintStreetMask.setAntiAlias(true);
    }

    /**
     * Restores only the weights and the margin; the mask colour and the already computed corners
     * keep their values.
     */
    public void reset() {
        setMiddleStripeWeight(DEFAULT_WEIGHT_MIDDLE_STRIPE);
        setSideStripesWeight(DEFAULT_SIDE_STRIPES_WEIGHT);
        // applyDimension converts dp to px and the cast drops the fraction: 15 dp is 30 px at
        // density 2.0 and 22 px at 1.5.
        mStreetMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_STREET_MARGIN, getContext().getResources().getDisplayMetrics());
    }


    public void setMiddleStripeWeight(int middleStripeWeight) {
        mMiddleStripesWeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, middleStripeWeight, getContext().getResources().getDisplayMetrics());
        mMiddleStripesWeightHalf = mMiddleStripesWeight / 2;
    }

    public void setSideStripesWeight(int sideStripesWeight) {
        mSideStripesWeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideStripesWeight, getContext().getResources().getDisplayMetrics());
    }

    protected void setMaskColor(int color) {
        mPaintMask.setColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        /* do nothing*/
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding shrinks the measured size, but the corners are still laid out from x = 0 and y =
        // 0, so padding narrows the shapes without shifting them.
        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();

        float width = w - horizontalPadding;
        float height = h - verticalPadding;

        // The road's length runs along the height in every orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mMainMeasure = height;
            mSecondaryMeasure = width * DEFAULT_WIDTH_MULTIPLIER;
            mSecondaryMeasureFixed = width;
        } else {
            mMainMeasure = height;
            mSecondaryMeasure = width * DEFAULT_WIDTH_MULTIPLIER;
            mSecondaryMeasureFixed = width;
        }

        // the widened measure is centred on the fixed one, so shapes may start off-screen
        mSecondaryMeasureHalf = mSecondaryMeasure / 2;
        mSecondaryMeasureFixedHalf = mSecondaryMeasureFixed / 2;

        mMiddleStripesSideMargin = mSecondaryMeasureHalf - mMiddleStripesWeightHalf;

        // With a padded width of 1000 and height 2000, the fixed half is 500 and the widened half
        // 700, so the shared x offset is -200 and this triangle is (-200, 2000), (-200, 0), (500,
        // 0), covering everything left of the line from the bottom-left corner to the apex.
        mLeftTriangle_A_x = (mSecondaryMeasureFixedHalf - mSecondaryMeasureHalf);
        mLeftTriangle_A_y = mMainMeasure;
        mLeftTriangle_B_x = (mSecondaryMeasureFixedHalf - mSecondaryMeasureHalf);
        mLeftTriangle_B_y = 0;
        mLeftTriangle_C_x = mSecondaryMeasureFixedHalf;
        mLeftTriangle_C_y = 0;

        // The right edge sits at 1400 - 200 = 1200, so this triangle mirrors the left one: (1200,
        // 2000), (1200, 0), (500, 0).
        mRightTriangle_A_x = mSecondaryMeasure + (mSecondaryMeasureFixedHalf - mSecondaryMeasureHalf);
        mRightTriangle_A_y = mMainMeasure;
        mRightTriangle_B_x = mSecondaryMeasure + (mSecondaryMeasureFixedHalf - mSecondaryMeasureHalf);
        mRightTriangle_B_y = 0;
        // Fixed width minus its half is again the half, so C is the same apex as the left
        // triangle's C.
        mRightTriangle_C_x = mSecondaryMeasureFixed - mSecondaryMeasureFixedHalf;
        mRightTriangle_C_y = 0;

        // The street's base is inset from each outer edge by the side weight plus the margin; with
        // 80 px and 30 px it runs from -90 to 1090 at the bottom.
        mMiddleLeftStreetTriangle_A_x = (mSecondaryMeasureFixedHalf - mSecondaryMeasureHalf) + mSideStripesWeight + mStreetMargin;
        mMiddleLeftStreetTriangle_A_y = mMainMeasure;
        mMiddleLeftStreetTriangle_B_x = mMiddleStripesSideMargin;
        mMiddleLeftStreetTriangle_B_y = mMainMeasure;
        mMiddleLeftStreetTriangle_C_x = mSecondaryMeasureFixedHalf;
        mMiddleLeftStreetTriangle_C_y = 0;

        mMiddleRightStreetTriangle_A_x = mSecondaryMeasureFixedHalf + mMiddleStripesWeightHalf;
        mMiddleRightStreetTriangle_A_y = mMainMeasure;
        mMiddleRightStreetTriangle_B_x = mSecondaryMeasure + (mSecondaryMeasureFixedHalf - mSecondaryMeasureHalf) - mSideStripesWeight - mStreetMargin;
        mMiddleRightStreetTriangle_B_y = mMainMeasure;
        mMiddleRightStreetTriangle_C_x = mSecondaryMeasureFixedHalf;
        mMiddleRightStreetTriangle_C_y = 0;

        // The masking shape's base is inset by the side weight only, -120 to 1120 in the same
        // example, leaving an unpainted band 80 px wide at the bottom that tapers to nothing at
        // the apex.
        mMiddleLeftTriangle_A_x = (mSecondaryMeasureFixedHalf - mSecondaryMeasureHalf) + mSideStripesWeight;
        mMiddleLeftTriangle_A_y = mMainMeasure;
        mMiddleLeftTriangle_B_x = mMiddleStripesSideMargin;
        mMiddleLeftTriangle_B_y = mMainMeasure;
        mMiddleLeftTriangle_C_x = mSecondaryMeasureFixedHalf;
        mMiddleLeftTriangle_C_y = 0;

        mMiddleRightTriangle_A_x = mSecondaryMeasureFixedHalf + mMiddleStripesWeightHalf;
        mMiddleRightTriangle_A_y = mMainMeasure;
        mMiddleRightTriangle_B_x = mSecondaryMeasure + (mSecondaryMeasureFixedHalf - mSecondaryMeasureHalf) - mSideStripesWeight;
        mMiddleRightTriangle_B_y = mMainMeasure;
        mMiddleRightTriangle_C_x = mSecondaryMeasureFixedHalf;
        mMiddleRightTriangle_C_y = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Later shapes paint over earlier ones, so the street shape must come after the masking
        // shape.
        CanvasUtils.drawTriangle(canvas, mPaintMask,
                mLeftTriangle_A_x, mLeftTriangle_A_y,
                mLeftTriangle_B_x, mLeftTriangle_B_y,
                mLeftTriangle_C_x, mLeftTriangle_C_y);

        CanvasUtils.drawTriangle(canvas, mPaintMask,
                mRightTriangle_A_x, mRightTriangle_A_y,
                mRightTriangle_B_x, mRightTriangle_B_y,
                mRightTriangle_C_x, mRightTriangle_C_y);

        // The last two corners passed are both the apex, so the four-point shape closes to a
        // single top point.
        CanvasUtils.drawTrapetius(canvas, mPaintMask,
                mMiddleLeftTriangle_A_x, mMiddleLeftTriangle_A_y,
                mMiddleRightTriangle_B_x, mMiddleRightTriangle_B_y,
                mMiddleRightTriangle_C_x, mMiddleRightTriangle_C_y,
                mMiddleLeftTriangle_C_x, mMiddleLeftTriangle_C_y);

        // The street shape's base lies inside the masking shape's base by mStreetMargin on each
        // side and both share the apex, so a mask-coloured strip of that width stays visible along
        // each edge, narrowing toward the top.
        CanvasUtils.drawTrapetius(canvas, mPaintStreetMask,
                mMiddleLeftStreetTriangle_A_x, mMiddleLeftStreetTriangle_A_y,
                mMiddleRightStreetTriangle_B_x, mMiddleRightStreetTriangle_B_y,
                mMiddleRightStreetTriangle_C_x, mMiddleRightStreetTriangle_C_y,
                mMiddleLeftStreetTriangle_C_x, mMiddleLeftStreetTriangle_C_y);
    }

}
