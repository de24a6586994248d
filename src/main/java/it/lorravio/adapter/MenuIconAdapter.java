/*
 * Shows menu entries from the POI configuration as rows with a title and an icon fetched by URL.
 * createView builds each row once and stores its two views in a MenuIconHolder tag. getView then
 * fills that holder on every call, whether the row is new or recycled.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.lorravio.truck.R;
import it.openreply.qmaplibrary.net.model.POIConfig;

import java.util.List;

public class MenuIconAdapter extends ArrayAdapter<POIConfig.MenuItem> {
    private LayoutInflater inflater;

    public MenuIconAdapter(Context context, List<POIConfig.MenuItem> menuItems) {
        super(context, R.layout.item_list_main_menu_with_icon, menuItems);
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }
        POIConfig.MenuItem menuItem = getItem(position);
        MenuIconHolder holder = (MenuIconHolder) convertView.getTag();
        holder.titleView.setText(menuItem.getTitle());
        // The shared ImageLoader fetches the icon URL into the ImageView. Calling it on every bind
        // also replaces whatever image a recycled row was showing before.
        ImageLoader.getInstance().displayImage(menuItem.getIconOnUrl(), holder.iconView);
        return convertView;
    }

    private View createView(ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.item_list_main_menu_with_icon, parent, false);
        MenuIconHolder holder = new MenuIconHolder();
        holder.titleView = (TextView) convertView.findViewById(R.id.item_main_menu_text);
        holder.iconView = (ImageView) convertView.findViewById(R.id.item_main_menu_icon);
        convertView.setTag(holder);
        return convertView;
    }

    public static class MenuIconHolder {
        TextView titleView;
        ImageView iconView;
    }
}
