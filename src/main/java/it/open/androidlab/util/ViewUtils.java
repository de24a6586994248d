package it.open.androidlab.util;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The method was renamed in API 16; older versions only have the older name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /** Rows are removed by a sideways fling that starts the drag on the move, so a tap stays a tap (the list's remove listener hears it); no reordering. */
    public static void setupDragList(DragSortListView list) {
        DragSortController controller = new DragSortController(list);
        controller.setSortEnabled(false);
        controller.setRemoveEnabled(true);
        controller.setRemoveMode(DragSortController.FLING_REMOVE);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        list.setDragEnabled(true);
    }

    /** A list over a transparent background: no cache colour, no scrolling cache, no selector. */
    public static void setupListView(ListView list) {
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setScrollingCacheEnabled(false);
        list.setSelector(android.R.color.transparent);
    }

    /** Makes the view visible after the delay (ms). */
    public static void showWithDelay(final View view, int delay) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        }, delay);
    }
}
