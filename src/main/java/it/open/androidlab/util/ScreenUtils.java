/*
 * Reports the pixel width of the display that an activity's window is shown on.
 */
package it.open.androidlab.util;

import android.app.Activity;
import android.graphics.Point;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Width in pixels of the activity's display. */
    public static int getScreenWidth(Activity activity) {
        Point size = new Point();
        // getSize writes the display size into the Point passed in.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }
}
