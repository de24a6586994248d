/*
 * Shows a long-duration toast using an inflated custom layout. The message goes into the layout's
 * toast_text view, and the toast sits at the bottom of the screen, raised by a vertical offset.
 */
package it.obtazo.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import it.obtazo.R;

public class ToastUtils {
    /**
     * Used as the offset only when positive; otherwise the dimension resource is read on every
     * call.
     */
    private static int yOffset;

    public static final String TAG = ToastUtils.class.getSimpleName();

    public static final int LAYOUT_NORMAL = R.layout.view_custom_toast;
    public static final int LAYOUT_DARK = R.layout.view_custom_toast_dark;

    public static void mkTextAndShow(Context context, int msgRes) {
        // Resolves the string resource, then shows it with the normal layout.
        mkTextAndShow(context, context.getResources().getString(msgRes));
    }

    public static void mkTextAndShow(Context context, String msg) {
        mkTextAndShow(context, msg, LAYOUT_NORMAL);
    }

    public static void mkTextAndShow(Context context, String msg, int layoutId) {
        View layout = LayoutInflater.from(context).inflate(
                layoutId, null);

        // set the text in the view
        TextView tv = (TextView) layout.findViewById(R.id.toast_text);
        // The layout passed in must contain a TextView with id toast_text; otherwise tv is null
        // and this line throws.
        tv.setText(msg);

        //set custom view,gravity and duration
        Toast toast = new Toast(context);
        toast.setView(layout);

        // The offset lifts the toast up from the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, getYOffset(context));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    private static int getYOffset(Context context) {
        if(yOffset > 0)
            return yOffset;
        else {
            return context.getResources().getDimensionPixelSize(R.dimen.toast_y_offset);
        }


    }
}
