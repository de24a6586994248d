package it.lorravio.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.lorravio.data.HistoryBean;
import it.lorravio.truck.R;

import java.util.ArrayList;

/**
 * The slots of the path being built, first the start and last the end. An empty slot shows its
 * hint; the focused slot (the first empty one) is highlighted; a slot that is not valid is being
 * resolved (reverse geocoding of the current position) and shows a progress.
 */
public class CreatePathAdapter extends ArrayAdapter<HistoryBean> {

    public CreatePathAdapter(Context context, ArrayList<HistoryBean> destinations) {
        super(context, R.layout.item_list_create_path, destinations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_create_path, parent, false);
        }
        HistoryBean slot = getItem(position);
        boolean isStart = position == 0;
        boolean isEnd = position == getCount() - 1;

        ImageView icon = (ImageView) convertView.findViewById(R.id.create_path_item_icon);
        icon.setImageResource(isStart ? R.drawable.ic_position : isEnd ? R.drawable.ic_pin : R.drawable.ic_seek_end);

        TextView label = (TextView) convertView.findViewById(R.id.create_path_item_label);
        label.setText(slot.getDisplayName());
        label.setHint(isStart ? R.string.default_route_start_label : R.string.default_route_end_label);

        convertView.findViewById(R.id.create_path_item_progress).setVisibility(slot.isValid() ? View.GONE : View.VISIBLE);
        convertView.setBackgroundColor(ContextCompat.getColor(getContext(), slot.isFocused() ? R.color.main_color_light_grey : R.color.white));
        return convertView;
    }
}
