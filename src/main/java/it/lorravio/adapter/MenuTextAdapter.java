/*
 * Text-only counterpart of MenuIconAdapter that shows each menu entry from the POI configuration
 * as a single title row. createView inflates the row and keeps its TextView in a MenuTextHolder
 * tag. getView on a recycled view then only has to set the title.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.lorravio.truck.R;
import it.openreply.qmaplibrary.net.model.POIConfig;

import java.util.List;

public class MenuTextAdapter extends ArrayAdapter<POIConfig.MenuItem> {
    private LayoutInflater inflater;

    public MenuTextAdapter(Context context, List<POIConfig.MenuItem> menuItems) {
        super(context, R.layout.item_list_main_menu_no_icon, menuItems);
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }
        POIConfig.MenuItem menuItem = getItem(position);
        MenuTextHolder holder = (MenuTextHolder) convertView.getTag();
        holder.titleView.setText(menuItem.getTitle());
        return convertView;
    }

    private View createView(ViewGroup parent) {
        // Passing the parent with attach set to false gives the row the parent's layout params
        // while leaving the list to add the row itself.
        View convertView = inflater.inflate(R.layout.item_list_main_menu_no_icon, parent, false);
        MenuTextHolder holder = new MenuTextHolder();
        holder.titleView = (TextView) convertView.findViewById(R.id.item_main_menu_text);
        convertView.setTag(holder);
        return convertView;
    }

    public static class MenuTextHolder {
        TextView titleView;
    }
}
