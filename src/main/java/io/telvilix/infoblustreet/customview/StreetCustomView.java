/*
 * Stacks three sibling drawers in one FrameLayout so the street is drawn in layers: side stripes
 * at the bottom, a perspective mask over them, and the moving dashed middle stripe on top. The
 * public methods forward to one or two of these children, so the container keeps no drawing state
 * of its own. The mask takes its colour from this frame's background when that background is a
 * plain colour. Motion runs only between start() and stop(), driven by the middle stripe's own
 * handler loop.
 */
package io.telvilix.infoblustreet.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StreetCustomView extends FrameLayout {

    public static final String TAG = StreetCustomView.class.getSimpleName();

    protected final StripesSideAnimatedDraw mStreetAnimatedDraw;
    protected final StripeMiddleAnimatedDraw mMiddleAnimatedDraw;
    protected final StreetMaskDraw mStreetMaskDraw;


    public StreetCustomView(Context context) {
        this(context, null);
    }

    public StreetCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStreetAnimatedDraw    = new StripesSideAnimatedDraw(context);
        mMiddleAnimatedDraw    = new StripeMiddleAnimatedDraw(context);
        mStreetMaskDraw        = new StreetMaskDraw(context);

        // The super constructor has already applied the background from attrs; if it is not a
        // ColorDrawable the mask paint keeps its default colour.
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            int maskColor = ((ColorDrawable) background).getColor();
            mStreetMaskDraw.setMaskColor(maskColor);
        }

        // FrameLayout draws children in the order they are added, so this order is the z-order;
        // adding the mask first would let the side stripes paint over it.
        addView(mStreetAnimatedDraw);
        addView(mStreetMaskDraw);
        addView(mMiddleAnimatedDraw);
    }

    public void start() {
        if (!isMiddleStripeRunning()) {
            mMiddleAnimatedDraw.startRepeatingTask();
        }
    }

    public void stop() {
        if (isMiddleStripeRunning()) {
            mMiddleAnimatedDraw.stopRepeatingTask();
        }
    }

    public void setSideOffSet(int offset) {
        mStreetAnimatedDraw.setSideOffSet(offset);
    }

    public void setMiddleOffSet(int offset) {
        mStreetAnimatedDraw.setMiddleOffSet(offset);
    }

    public boolean isMiddleStripeRunning() {
        return mMiddleAnimatedDraw.isRunning();
    }

    public void reset() {
        mStreetAnimatedDraw.reset();
        mMiddleAnimatedDraw.reset();
        mStreetMaskDraw.reset();
    }

    public void flushColorElements() {
        mStreetAnimatedDraw.flushColorElements();
    }

    public void addColorElements(Integer ...colorElement) {
        mStreetAnimatedDraw.addColorElements(colorElement);
    }

    public void hideSideStripes() {
        mStreetAnimatedDraw.setVisibility(GONE);
    }

    public void showSideStripes() {
        mStreetAnimatedDraw.setVisibility(VISIBLE);
    }

    public void setDeltaSideOffset(float deltaSideOffset) {
        mStreetAnimatedDraw.setDeltaSideOffset(deltaSideOffset);
    }

    public void setDeltaMiddleOffset(float deltaMiddleOffset) {
        mMiddleAnimatedDraw.setDeltaMiddleOffset(deltaMiddleOffset);
    }

    /**
     * Both children convert the weight to pixels at once, but each uses it only in its
     * onSizeChanged, so a new width appears after the next size change.
     */
    public void setMiddleStripeWeight(int middleStripeWeight) {
        mMiddleAnimatedDraw.setMiddleStripeWeight(middleStripeWeight);
        mStreetMaskDraw.setMiddleStripeWeight(middleStripeWeight);
    }

    /**
     * The mask reads this weight only in onSizeChanged, so the change shows after the next size
     * change.
     */
    public void setSideStripesWeight(int sideStripesWeight) {
        mStreetMaskDraw.setSideStripesWeight(sideStripesWeight);
    }

    public float getDeltaSideOffset() {
        return mStreetAnimatedDraw.getDeltaSideOffset();
    }

    public float getDeltaMiddleOffset() {
        return mMiddleAnimatedDraw.getDeltaMiddleOffset();
    }

    public int getMiddleStripeWeight() {
        return mMiddleAnimatedDraw.getMiddleStripeWeight();
    }

}
