package io.telvilix.infoblustreet.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Filled polygons for the street views.
 */
public class CanvasUtils {

    public static void drawTriangle(Canvas canvas, Paint paint,
                                    float ax, float ay, float bx, float by, float cx, float cy) {
        Path path = new Path();
        path.moveTo(ax, ay);
        path.lineTo(bx, by);
        path.lineTo(cx, cy);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * A trapezium given its two parallel sides, each from its left end to its right end: (a, b)
     * then (c, d). The outline runs a, b, d, c.
     */
    public static void drawTrapetius(Canvas canvas, Paint paint,
                                     float ax, float ay, float bx, float by,
                                     float cx, float cy, float dx, float dy) {
        Path path = new Path();
        path.moveTo(ax, ay);
        path.lineTo(bx, by);
        path.lineTo(dx, dy);
        path.lineTo(cx, cy);
        path.close();
        canvas.drawPath(path, paint);
    }
}
