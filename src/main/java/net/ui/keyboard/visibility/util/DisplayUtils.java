/*
 * Converts dp to pixels by the context's display density; at density 2.0, 10 dp gives 20.
 */
package net.ui.keyboard.visibility.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
