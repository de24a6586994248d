/*
 * A LinearLayout whose onTouchEvent always returns false, so it never consumes touches itself and
 * unhandled events go back to its parent.
 */
package it.lorravio.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearLayoutNoTouch extends LinearLayout {
    public LinearLayoutNoTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

}
