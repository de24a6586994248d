/*
 * Reports the soft keyboard showing and hiding by watching global layouts of the activity's
 * content view. The attached listener compares the root view height with the visible window frame
 * and calls back only when the inferred state changes; the returned KeyboardListenerRemover
 * detaches it.
 */
package net.altevik;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import net.ui.keyboard.visibility.util.DisplayUtils;

public class KeyboardVisibilityUtils {

    /**
     * @param activity can not be null
     * @param listener can not be null
     * @return a {@link KeyboardListenerHandle} that removes the registered layout listener.
     */
    public static KeyboardListenerHandle registerListener(final Activity activity, final KeyboardVisibilityListener listener) {

        if (activity == null)
            throw new NullPointerException("Parameter:activity must not be null");
        if (listener == null)
            throw new NullPointerException("Parameter:listener must not be null");

        final View activityRoot = getContentView(activity);

        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect r = new Rect();
            // Converted to pixels once per registration. A height gap must exceed it to count as
            // the keyboard being shown.
            private final int visibleThreshold = Math.round(DisplayUtils.dpToPx(activity, 100.0F));
            private boolean wasVisible = false;

            @Override
            public void onGlobalLayout() {
                activityRoot.getWindowVisibleDisplayFrame(r);

                // Example: a root height of 1920 and a visible frame height of 1100 give a gap of
                // 820, which exceeds 300 px (100 dp at 3 px per dp), so isVisible is true.
                int heightDiff = activityRoot.getRootView().getHeight() - r.height();
                boolean isVisible = heightDiff > visibleThreshold;

                // wasVisible starts false, so no callback fires until the keyboard first appears.
                if (isVisible != wasVisible) {
                    wasVisible = isVisible;
                    listener.onVisibilityChanged(isVisible);
                }
            }
        };
        activityRoot.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
        return new KeyboardListenerRemover(activity, layoutListener);
    }

    static View getContentView(Activity activity) {
        // Returns the first child of android.R.id.content, which is the root of the layout the
        // activity set.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return content.getChildAt(0);
    }

}
