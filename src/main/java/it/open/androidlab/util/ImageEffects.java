package it.open.androidlab.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * The grey-out effect: a view drawn without colour while its data is unavailable.
 */
public final class ImageEffects {

    private ImageEffects() {
    }

    /** Draws the view (and its children) in greys until restore is called. */
    public static void grayOut(View view) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /** Undoes grayOut. */
    public static void restore(View view) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
