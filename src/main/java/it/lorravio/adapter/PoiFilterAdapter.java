/*
 * Lists point-of-interest filters as labelled switches whose checked state is read from and saved
 * to PoiFilterPreferences by filter id. getView binds each row's label and switch. When the user
 * flips a switch, the new state is saved and then the optional PoiFilterListener is notified.
 */
package it.lorravio.adapter;

import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import it.lorravio.preferences.PoiFilterPreferences;
import it.lorravio.truck.R;
import it.openreply.qmaplibrary.net.model.POIConfig;

import java.util.List;

public class PoiFilterAdapter extends ArrayAdapter<POIConfig.Filter> {
    private final LayoutInflater inflater;
    private final PoiFilterListener listener;

    public PoiFilterAdapter(Context context, List<POIConfig.Filter> filters, PoiFilterListener listener) {
        super(context, R.layout.view_poi_filter, filters);
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = createRow();
        }
        PoiFilterViewHolder vh = (PoiFilterViewHolder) convertView.getTag();
        final POIConfig.Filter filter = getItem(position);
        // StringUtils.defaultString turns a null title into an empty label.
        vh.label.setText(StringUtils.defaultString(filter.getTitle()));
        // The old listener is removed before setChecked. Otherwise, restoring the saved state on a
        // recycled row would fire the previous row's listener and write that state under the other
        // filter's id.
        vh.filterSwitch.setOnCheckedChangeListener(null);
        vh.filterSwitch.setChecked(PoiFilterPreferences.isFilterEnabled(getContext(), filter.getId()));
        vh.filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Preferences are written first, so the listener already sees the stored state. A
                // null listener only skips the callback; the state is still saved.
                PoiFilterPreferences.setFilterEnabled(getContext(), filter.getId(), isChecked);
                if (listener != null) {
                    listener.onFilterToggled(filter, isChecked);
                }
            }
        });
        return convertView;
    }

    private View createRow() {
        View view = inflater.inflate(R.layout.view_poi_filter, null);
        PoiFilterViewHolder vh = new PoiFilterViewHolder();
        vh.label = (TextView) view.findViewById(R.id.label_switch);
        vh.filterSwitch = (SwitchButton) view.findViewById(R.id.switch_poi);
        view.setTag(vh);
        return view;
    }

    private static class PoiFilterViewHolder {
        private TextView label;
        private SwitchButton filterSwitch;
    }

    /**
     * Receives each user toggle after it has been saved, together with the filter and its new
     * state.
     */
    public interface PoiFilterListener {
        void onFilterToggled(POIConfig.Filter filter, boolean isEnabled);
    }
}
