/*
 * Lets the user pan and pinch-zoom the drawable inside an image view by editing one Matrix that is
 * pushed to the view after every touch event. Each event goes to the scale detector first, so a
 * pinch switches touchMode to ZOOM before the drag branch looks at it. onMeasure fits the image to
 * the view and records the fitted size in origWidth and origHeight, which every later drag and
 * zoom limit multiplies by saveScale. After any translate or scale, fixTrans pulls the translation
 * back into range, so the image never drifts past its edges.
 */
package it.lorravio.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    Context context;

    Matrix matrix;

    /**
     * Holds NONE, DRAG or ZOOM. Once a pinch sets ZOOM, ACTION_MOVE stops panning until the next
     * ACTION_DOWN.
     */
    int touchMode = 0;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();

    float minScale = 1f;
    float maxScale = 3f;
    /**
     * Reused 9-slot buffer, so fixTrans does not allocate on each call.
     */
    float[] matrixValues;

    int viewWidth, viewHeight;
    int oldMeasuredWidth, oldMeasuredHeight;

    ScaleGestureDetector scaleDetector;

    /**
     * Zoom relative to the fitted size, so 1 means fitted. onMeasure refits the image only while
     * this is exactly 1.
     */
    float saveScale = 1f;
    /**
     * Size in pixels of the fitted image at saveScale 1. It stays 0 until onMeasure has fitted a
     * drawable.
     */
    protected float origWidth, origHeight;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // With any other scale type, ImageView ignores the matrix set by setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event, including the ones the switch ignores, so it can
                // track both pointers of a pinch.
                scaleDetector.onTouchEvent(event);
                PointF currentTouch = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(currentTouch);
                        startTouch.set(lastTouch);
                        // Any first finger down starts a drag and records startTouch for the tap
                        // test on ACTION_UP.
                        touchMode = DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == DRAG) {
                            float deltaX = currentTouch.x - lastTouch.x;
                            float deltaY = currentTouch.y - lastTouch.y;
                            // On an axis where the scaled image fits in the view, the delta is
                            // dropped. For example, viewWidth 1080, origWidth 1080 and saveScale 1
                            // give 1080 <= 1080, so there is no horizontal pan.
                            float fixTransX = getFixDragTrans(deltaX, viewWidth, origWidth * saveScale);
                            float fixTransY = getFixDragTrans(deltaY, viewHeight, origHeight * saveScale);
                            matrix.postTranslate(fixTransX, fixTransY);
                            fixTrans();
                            // Moving the reference point makes each move apply only the step since
                            // the previous event, not the total since the finger went down.
                            lastTouch.set(currentTouch.x, currentTouch.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = NONE;
                        // The (int) cast truncates, so a movement of 2.9 px still counts as 2 and
                        // passes the tap test below.
                        int xDiff = (int) Math.abs(currentTouch.x - startTouch.x);
                        int yDiff = (int) Math.abs(currentTouch.y - startTouch.y);
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one finger of a pinch ends both modes, so the finger left on
                        // screen does not pan until a new down.
                        touchMode = NONE;
                        break;
                }

                // Pushes the changed matrix to the view and requests a redraw after every event,
                // even ones that changed nothing.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Sets ZOOM so that moves during the pinch are not also applied as drags.
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            float origScale = saveScale;

            // Example of the clamp below: saveScale 2.5 and factor 1.4 give 3.5, which is above
            // the max of 3. saveScale becomes 3 and the factor becomes 3 / 2.5 = 1.2, so the
            // matrix grows exactly to the limit.
            saveScale *= mScaleFactor;

            if (saveScale > maxScale) {
                saveScale = maxScale;
                mScaleFactor = maxScale / origScale;
            } else if (saveScale < minScale) {
                saveScale = minScale;
                mScaleFactor = minScale / origScale;
            }

            // While the scaled image still fits the view on either axis, it zooms around the view
            // centre so it stays centred. Otherwise it zooms around the fingers.
            if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
            }

            // Scaling about a point moves the translation, so the edges are clamped again
            // afterwards.
            fixTrans();
            return true;
        }
    }

    /**
     * Reads the current translation from the matrix, asks getFixTrans for a correction on each
     * axis, and posts the correction only if one is nonzero.
     */
    void fixTrans() {
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, viewWidth, origWidth * saveScale);
        float fixTransY = getFixTrans(transY, viewHeight, origHeight * saveScale);

        if (fixTransX != 0f || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Returns the offset that moves trans into the allowed range. Content smaller than the view
     * may sit anywhere in [0, view - content]. Larger content must stay in [view - content, 0], so
     * no gap shows at an edge. For example, view 1000 and content 1500 give the range [-500, 0]:
     * trans 100 returns -100, and trans -700 returns 200.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans = 0f;
        float maxTrans = 0f;

        if (contentSize <= viewSize) {
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0f;
    }

    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0f;
        }
        return delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the sizes from the measure specs, not from getMeasuredWidth/Height.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Skips the refit when the size has not changed, and while either side is 0, so the matrix
        // is not reset on every layout pass.
        if (oldMeasuredWidth == viewWidth && oldMeasuredHeight == viewHeight
                || viewWidth == 0 || viewHeight == 0)
            return;

        oldMeasuredHeight = viewHeight;
        oldMeasuredWidth = viewWidth;

        // Refits only when not zoomed. A zoomed image keeps its matrix and is only clamped by
        // fixTrans below.
        if (saveScale == 1f) {
            // Fit to screen.
            float scale;

            Drawable drawable = getDrawable();
            // Returns before fixTrans when there is nothing to fit. The new size is already stored
            // in oldMeasured* at this point.
            if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
                return;

            int bmWidth = drawable.getIntrinsicWidth();
            int bmHeight = drawable.getIntrinsicHeight();

            Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

            float scaleX = (float) viewWidth / (float) bmWidth;
            float scaleY = (float) viewHeight / (float) bmHeight;
            // The smaller ratio fits the whole image. For example, view 1080x1920 and bitmap
            // 2000x1000 give scaleX 0.54 and scaleY 1.92, so the scale is 0.54 and the image is
            // drawn at 1080x540.
            scale = Math.min(scaleX, scaleY);

            matrix.setScale(scale, scale);

            // Center the image
            float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
            float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
            float translationX = redundantXSpace / 2f;
            float translationY = redundantYSpace / 2f;
            matrix.postTranslate(translationX, translationY);
            // Continuing the example: redundantYSpace is 1380, so translationY is 690 and
            // origHeight is 1920 - 1380 = 540, which is the fitted height. origWidth is 1080.
            origWidth = viewWidth - 2 * translationX;
            origHeight = viewHeight - 2 * translationY;

            setImageMatrix(matrix);
        }

        fixTrans();
    }

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    /**
     * Takes effect on the next pinch step. A saveScale already above the new limit is not clamped
     * until then.
     */
    public void setMaxZoom(float maxZoom) {
        maxScale = maxZoom;
    }
}
