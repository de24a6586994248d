/*
 * Shows service entries, each a text label with an optional icon that is hidden when the resource
 * id is not positive. The inflater is created once in the constructor. Views are recycled through
 * a ServiceHolder stored in the view tag, so getView only rebinds text and icon.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.obtazo.R;

import java.util.List;

public class ServiceAreaAdapter extends ArrayAdapter<ServiceAreaAdapter.ServiceItem> {
    private final LayoutInflater inflater;

    public ServiceAreaAdapter(Context context, List<ServiceItem> items) {
        super(context, R.layout.item_service_area_services, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView();
        }

        ServiceHolder holder = (ServiceHolder) convertView.getTag();
        ServiceItem item = getItem(position);

        holder.label.setText(item.text);
        // Any id of 0 or below hides the icon. Because recycled views may have it hidden, it is
        // set visible again for positive ids.
        if (item.iconResource > 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.iconResource);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        return convertView;
    }

    private View createView() {
        // The layout and the image id come from the imported R class, while the label id comes
        // from the truck R class.
        View view = inflater.inflate(R.layout.item_service_area_services, null);
        ServiceHolder holder = new ServiceHolder();

        holder.label = (TextView) view.findViewById(it.lorravio.truck.R.id.label);
        holder.icon = (ImageView) view.findViewById(R.id.image);

        view.setTag(holder);
        return view;
    }

    private static class ServiceHolder {
        TextView label;
        ImageView icon;
    }

    /**
     * The outer adapter reads the private fields directly, which Java allows for nested classes.
     * No getters are needed.
     */
    public static class ServiceItem {

        private String text;
        private int iconResource;

        public ServiceItem(String text, int iconResource) {
            this.text = text;
            this.iconResource = iconResource;
        }

    }
}
