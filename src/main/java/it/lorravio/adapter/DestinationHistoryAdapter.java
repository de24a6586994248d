/*
 * Shows the history DAO's entries as a list of single-text rows, in the reverse of the order
 * findAll returns them. The constructor loads and reverses the entries before passing them to
 * ArrayAdapter. getView then either recycles a row or builds one through createRow, and fills the
 * cached text view with the entry's display name.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.data.HistoryBean;
import it.lorravio.truck.R;

import java.util.Collections;
import java.util.List;

public class DestinationHistoryAdapter extends ArrayAdapter<HistoryBean> {

    public static final String TAG = DestinationHistoryAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    public DestinationHistoryAdapter(Context context) {
        super(context, R.layout.item_list_recent_destination_fixed, loadRecentDestinations());
    }

    /**
     * Reverses the list from findAll in place, so the last entry in the DAO's order appears first.
     * For example, entries A, B and C display as C, B, A.
     */
    private static List<HistoryBean> loadRecentDestinations() {
        List<HistoryBean> items = LorraVioApplication.getInstance().getServiceManager().getHistoryDao().findAll();
        Collections.reverse(items);
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row lacks a holder. Recycled rows keep the holder that createRow set as
        // their tag, so the cast below depends on every row coming from createRow.
        if (convertView == null) {
            convertView = createRow();
        }
        HistoryBean item = getItem(position);

        RecentDestinationViewHolder viewHolder = (RecentDestinationViewHolder) convertView.getTag();
        viewHolder.destinationText.setText(item.getDisplayName());

        return convertView;
    }

    private View createRow() {
        View view = getInflater().inflate(R.layout.item_list_recent_destination_fixed, null);

        RecentDestinationViewHolder viewHolder = new RecentDestinationViewHolder();
        viewHolder.destinationText = (TextView) view.findViewById(R.id.tv_recent_destination);

        view.setTag(viewHolder);
        return view;
    }

    /**
     * The inflater is created on first use and then reused for every later row.
     */
    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }

    private static class RecentDestinationViewHolder {

        TextView destinationText;

    }
}
