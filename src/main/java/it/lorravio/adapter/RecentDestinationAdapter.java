/*
 * Binds Destination suggestions to rows and bolds the first case-insensitive match of the filter
 * text in each display name. setFilter stores the query and rebinds the visible rows. The items
 * come from the list given to the constructor.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.lorravio.truck.R;
import it.openreply.qmaplibrary.net.model.Destination;

import java.util.List;
import java.util.Locale;

/**
 * Geocoder suggestions of the destination search. The list is the caller's, which fills it; the
 * filter is the typed query, shown in bold where it occurs in a suggestion.
 */
public class RecentDestinationAdapter extends ArrayAdapter<Destination> {

    /**
     * A null or empty filter disables highlighting.
     */
    private String filter;

    public RecentDestinationAdapter(Context context, List<Destination> destinations) {
        super(context, R.layout.item_list_recent_destination, destinations);
    }

    public void setFilter(String filter) {
        this.filter = filter;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_recent_destination, parent, false);
        }
        String name = getItem(position).getDisplayName();
        // A null display name is shown as an empty row text, so the search below never runs on
        // null.
        SpannableString text = new SpannableString(name == null ? "" : name);
        // Both strings are lowercased with the default locale before searching, and only the first
        // occurrence is found. For example, filter "ro" in "Via Roma" matches at index 4, so the
        // span [4, 6) bolds "Ro".
        int start = filter == null || filter.isEmpty() ? -1
                : text.toString().toLowerCase(Locale.getDefault()).indexOf(filter.toLowerCase(Locale.getDefault()));
        if (start >= 0) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) convertView.findViewById(R.id.tv_recent_destination)).setText(text);
        ((ImageView) convertView.findViewById(R.id.ico_recent_destination)).setImageResource(R.drawable.ic_pin);
        return convertView;
    }
}
