/*
 * Stand-in for the SlidingLayer library (com.slidinglayer), a UI library not served by any
 * registry: a panel stuck to the bottom of its parent that shows only its top offsetWidth pixels
 * when closed (never sliding lower than bottomLimit) and all of itself when opened. A tap or a
 * vertical drag opens or closes it; the listener hears onOpen/onOpened and onClose/onClosed.
 */
package com.slidinglayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public static final int STICK_TO_AUTO = 0;
    public static final int STICK_TO_BOTTOM = -5;

    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();
    }

    private OnInteractListener listener;
    private boolean opened;
    private int offsetWidth;
    private int bottomLimit = -1;
    private int stickTo = STICK_TO_AUTO;
    private int shadowWidth;
    private Drawable shadowDrawable;

    private final int touchSlop;
    private float downY;
    private boolean dragged;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public void setShadowWidth(int shadowWidth) {
        // Shadow width and drawable are only stored, never drawn, unlike the library, which paints
        // the shadow along the layer's edge.
        this.shadowWidth = shadowWidth;
    }

    public void setShadowDrawable(Drawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
    }

    public void setStickTo(int stickTo) {
        // Only stored: the layer always sits at the bottom, unlike the library, where this value
        // picks the side it sticks to.
        this.stickTo = stickTo;
        updatePosition();
    }

    public void setOffsetWidth(int offsetWidth) {
        this.offsetWidth = offsetWidth;
        updatePosition();
    }

    public void setBottomLimit(int bottomLimit) {
        this.bottomLimit = bottomLimit;
        updatePosition();
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smoothAnimation) {
        if (opened) {
            return;
        }
        // smoothAnimation is ignored: the layer jumps into place and onOpened comes right after
        // onOpen, unlike the library, which slides it when the flag is true.
        opened = true;
        if (listener != null) {
            listener.onOpen();
        }
        updatePosition();
        if (listener != null) {
            listener.onOpened();
        }
    }

    public void closeLayer(boolean smoothAnimation) {
        if (!opened) {
            return;
        }
        opened = false;
        if (listener != null) {
            listener.onClose();
        }
        updatePosition();
        if (listener != null) {
            listener.onClosed();
        }
    }

    private void updatePosition() {
        float closed = Math.max(0, getHeight() - offsetWidth);
        if (bottomLimit >= 0) {
            closed = Math.min(closed, bottomLimit);
        }
        setTranslationY(opened ? 0 : closed);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePosition();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
            dragged = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getRawY() - downY) > touchSlop) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The layer does not follow the finger during a drag, unlike the library; only the
                // lift decides open or closed.
                dragged |= Math.abs(event.getRawY() - downY) > touchSlop;
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getRawY() - downY;
                if (!dragged) {
                    if (opened) {
                        closeLayer(true);
                    } else {
                        openLayer(true);
                    }
                } else if (dy < 0) {
                    openLayer(true);
                } else {
                    closeLayer(true);
                }
                return true;
            default:
                return true;
        }
    }
}
