/*
 * Binds a list of HighwayDirection to a spinner and shows each item's description in both the
 * closed view and the drop-down, each with its own layout. The adapter is typed, so getItem
 * returns HighwayDirection with no cast. Each layout's label is looked up once and kept in a
 * LabelHolder tag for reuse.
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

import it.lorravio.data.HighwayDirection;
import it.lorravio.truck.R;

import java.util.List;

public class SosSpinnerAdapter extends ArrayAdapter<HighwayDirection> {

    private final LayoutInflater inflater;

    public SosSpinnerAdapter(@NonNull Context context, @NonNull List<HighwayDirection> objects) {
        super(context, R.layout.view_item_sos_spinner, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled view is reused as is, which relies on its tag being a LabelHolder. Both
        // create methods set one.
        if (convertView == null) {
            convertView = createView();
        }

        HighwayDirection item = getItem(position);
        LabelHolder v = (LabelHolder) convertView.getTag();
        v.label.setText(item.getDescription());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The drop-down rows use a separate layout but the same label id, so the binding code is
        // identical to getView.
        if (convertView == null) {
            convertView = createDropDownView();
        }

        HighwayDirection item = getItem(position);
        LabelHolder v = (LabelHolder) convertView.getTag();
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

    /**
     * Differs from createView only in the inflated layout.
     */
    private View createDropDownView() {
        View v = inflater.inflate(R.layout.view_item_sos_spinner_drop_down, null);
        LabelHolder holder = new LabelHolder();
        holder.label = (TextView) v.findViewById(R.id.sos_spinner_item_label);
        v.setTag(holder);
        return v;
    }

    private static class LabelHolder {
        private TextView label;
    }

}
