/*
 * Stand-in for kyleduo's SwitchButton (com.kyleduo.switchbutton), a UI library not served by any
 * registry: a CompoundButton that draws a rounded track and a round thumb, on the right and
 * coloured when checked; a tap toggles it and calls the checked-change listener.
 */
package com.kyleduo.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

    private static final int TRACK_ON = 0xFF4CAF50;
    private static final int TRACK_OFF = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        // Only CompoundButton's own XML attributes apply; the library's own attributes for track
        // and thumb styling are not read here.
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        setButtonDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        paint.setColor(isChecked() ? TRACK_ON : TRACK_OFF);
        paint.setAlpha(isEnabled() ? 255 : 110);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The thumb jumps between the two ends, unlike the library's SwitchButton, which animates
        // it across.
        float cx = isChecked() ? right - radius : left + radius;
        paint.setColor(Color.WHITE);
        paint.setAlpha(isEnabled() ? 255 : 160);
        canvas.drawCircle(cx, top + radius, radius * 0.8f, paint);
    }
}
