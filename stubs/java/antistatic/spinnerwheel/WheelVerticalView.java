/*
 * Stand-in for android-spinnerwheel's WheelVerticalView (antistatic.spinnerwheel): the vertical
 * wheel that layouts declare; all its behaviour is in the AbstractWheel stand-in.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
