/*
 * Binds a list of HighwayDataItem to a spinner. The closed spinner and its drop-down each show the
 * item's description, using two layouts that share one label id. The adapter is a raw
 * ArrayAdapter, so both getItem and the views go through getItemAt, which casts the superclass's
 * element to HighwayDataItem. Each view keeps a LabelHolder in its tag, so recycled views only
 * need their text set again.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.lorravio.data.HighwayDataItem;
import it.lorravio.truck.R;

import java.util.List;

public class SosItemAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;

    /**
     * Delegates to getItemAt, which calls super.getItem rather than this method, so there is no
     * recursion.
     */
    @Nullable
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public SosItemAdapter(@NonNull Context context, @NonNull List<HighwayDataItem> highways) {
        super(context, R.layout.view_item_sos_spinner, highways);
        inflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new view is inflated only when none is recycled. An existing view must carry a
        // LabelHolder tag, as both layouts set one.
        if (convertView == null) {
            convertView = createView();
        }

        HighwayDataItem item = getItemAt(position);
        LabelHolder v = (LabelHolder) convertView.getTag();
        v.label.setText(item.getDescription());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The drop-down uses its own layout, found through the same label id, so one holder type
        // serves both.
        if (convertView == null) {
            convertView = createDropDownView();
        }

        LabelHolder v = (LabelHolder) convertView.getTag();
        HighwayDataItem item = getItemAt(position);
        v.label.setText(item.getDescription());
        return convertView;
    }

    private View createView() {
        View v = inflater.inflate(R.layout.view_item_sos_spinner, null);
        LabelHolder holder = new LabelHolder();
        holder.label = (TextView) v.findViewById(R.id.sos_spinner_item_label);
        v.setTag(holder);
        return v;
    }

    private View createDropDownView() {
        View v = inflater.inflate(R.layout.view_item_sos_spinner_drop_down, null);
        LabelHolder holder = new LabelHolder();
        holder.label = (TextView) v.findViewById(R.id.sos_spinner_item_label);
        v.setTag(holder);
        return v;
    }

    @Nullable
    public HighwayDataItem getItemAt(int position) {
        // Calls the superclass directly to avoid looping back through the overridden getItem. An
        // element that is not a HighwayDataItem throws ClassCastException here.
        return (HighwayDataItem) super.getItem(position);
    }

    private static class LabelHolder {
        private TextView label;
    }
}
