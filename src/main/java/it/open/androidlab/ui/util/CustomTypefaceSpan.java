package it.open.androidlab.ui.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * <p>
 * This span changes the {@link android.graphics.Typeface} of a span of text. It
 * lets you give it a typeface object to use for the font
 */

public class CustomTypefaceSpan extends TypefaceSpan {
    /**
     * Drawing and measuring both apply this typeface, so layout widths match the drawn glyphs.
     */
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyStyledTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyStyledTypeface(paint, typeface);
    }

    private static void applyStyledTypeface(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            // A paint with no typeface counts as plain style 0, so nothing is faked.
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // styles the old typeface had but the new one lacks are faked on the paint
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew leans glyphs to the right, imitating italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
