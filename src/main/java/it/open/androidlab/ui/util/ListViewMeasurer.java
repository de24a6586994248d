/*
 * Sums the measured heights of every row view the ListView's adapter builds, each measured with no
 * size limit, giving the height needed to show all rows at once.
 */
package it.open.androidlab.ui.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewMeasurer {

    public static int measureTotalHeight(final ListView listView){
        int totalHeight = 0;
        final ListAdapter adapter = listView.getAdapter();
        final int count = adapter.getCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            // No convertView is offered, so the adapter must build a view for each position.
            view = adapter.getView(i, null, listView);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
        }
        return totalHeight;
    }

}
