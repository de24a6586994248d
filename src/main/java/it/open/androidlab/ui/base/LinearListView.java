/*
 * Builds one child view per adapter item inside a linear layout. All children are rebuilt on
 * setAdapter, on a weight change, and whenever the adapter reports changed or invalidated data
 * through the shared observer. XML attributes set the divider thickness, the weight mode and
 * static entries at construction. Clicks on enabled items go to the optional listener with the
 * position and item id.
 */
package it.open.androidlab.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import it.open.androidlab.Resources2;
import it.open.androidlab.ui.base.internal.IcsLinearLayout;

/**
 * A LinearLayout filled from a ListAdapter: one child per item, rebuilt when the data changes. For
 * short lists inside scrolling screens, where a ListView would scroll on its own.
 */
public class LinearListView extends IcsLinearLayout {

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private boolean weightEnabled;

    /**
     * Registered only on the current adapter; both callbacks drop every child and rebuild, so no
     * view is reused.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Resources2.Styleable.LinearListView);
        int thickness = a.getDimensionPixelSize(Resources2.Styleable.LinearListView_dividerThickness, 0);
        // A thickness of 0, the default, keeps the superclass divider size; otherwise it applies
        // along the orientation: height when vertical, width when horizontal.
        if (thickness != 0) {
            if (getOrientation() == VERTICAL) {
                dividerHeight = thickness;
            } else {
                dividerWidth = thickness;
            }
        }
        weightEnabled = a.getBoolean(Resources2.Styleable.LinearListView_isWeightEnabled, false);
        // android:entries become an ArrayAdapter of simple text rows, so the list fills without
        // code.
        CharSequence[] entries = a.getTextArray(Resources2.Styleable.LinearListView_android_entries);
        if (entries != null) {
            setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, entries));
        }
        a.recycle();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregister from the old adapter first, so its later changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        setupChildren();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * With weight enabled every item gets an equal share of the length (weight 1).
     */
    public void setWeightEnabled(boolean enabled) {
        // Rebuild only on a real change, since the layout params are set on children only when
        // they are created.
        if (weightEnabled != enabled) {
            weightEnabled = enabled;
            setupChildren();
        }
    }

    private void setupChildren() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // No convertView is passed, so the adapter makes a new view for each item on every
            // rebuild.
            View child = adapter.getView(i, null, this);
            if (weightEnabled) {
                // Weight 1 with zero length along the orientation splits the space equally; for
                // example, three items in 300 px of vertical space get 100 px each.
                LinearLayout.LayoutParams params = getOrientation() == VERTICAL
                        ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
                        : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                child.setLayoutParams(params);
            }
            // Disabled items get no click listener. The listener field is read at click time, so a
            // listener set later still works.
            if (adapter.isEnabled(i)) {
                final int position = i;
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(LinearListView.this, v, position, adapter.getItemId(position));
                        }
                    }
                });
            }
            addView(child);
        }
    }
}
