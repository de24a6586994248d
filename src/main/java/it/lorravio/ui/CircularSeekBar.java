package it.lorravio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress bar with a pointer at the end of the progress arc (the members of the
 * devadvance CircularSeekBar the app uses). The arc starts at the top and runs clockwise.
 */
public class CircularSeekBar extends View {

    private static final float STROKE_DP = 8f;
    private static final float POINTER_DP = 8f;
    private static final float HALO_DP = 14f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float density;

    private int max = 100;
    private int progress;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(STROKE_DP * density);
        circlePaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE_DP * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.BLUE);
        pointerPaint.setColor(Color.BLUE);
        haloPaint.setColor(Color.BLUE);
        haloPaint.setAlpha(100);
    }

    public int getMax() {
        return max;
    }

    /** A new maximum below the progress brings the progress down to it. */
    public void setMax(int max) {
        if (max <= 0) return;
        this.max = max;
        if (progress > max) progress = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    /** The halo keeps its translucency whatever the colour's alpha. */
    public void setPointerHaloColor(int color) {
        haloPaint.setColor(color);
        haloPaint.setAlpha(100);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = HALO_DP * density;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (bounds.width() <= 0 || bounds.height() <= 0) return;
        float sweep = 360f * progress / max;
        canvas.drawOval(bounds, circlePaint);
        canvas.drawArc(bounds, 270f, sweep, false, progressPaint);
        double angle = Math.toRadians(270f + sweep);
        float x = (float) (bounds.centerX() + bounds.width() / 2 * Math.cos(angle));
        float y = (float) (bounds.centerY() + bounds.height() / 2 * Math.sin(angle));
        canvas.drawCircle(x, y, HALO_DP * density, haloPaint);
        canvas.drawCircle(x, y, POINTER_DP * density, pointerPaint);
    }
}
