/*
 * Binds a list of comfort message events to list rows, one row per event, each showing a title, a
 * type, a road-plus-timestamp line and a description. getView inflates a row only when no recycled
 * view is passed in. It caches the row's four TextViews in a ComfortViewHolder stored as the view
 * tag, and on later calls it reads that holder back. The list is kept by reference, so edits to it
 * show up once the owning list is told to refresh.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.lorravio.model.EventoMsgConforto;
import it.lorravio.truck.R;

import org.apache.commons.lang3.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ComfortMessageAdapter extends BaseAdapter {

    private List<? extends EventoMsgConforto> messages;
    private LayoutInflater inflater;
    /**
     * Parentheses are literal in this pattern, so the timestamp is rendered wrapped, in the shape
     * "(dd/MM/yyyy HH:mm)" filled with the event time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("(dd/MM/yyyy HH:mm)");

    public ComfortMessageAdapter(Context context, List<? extends EventoMsgConforto> messages) {
        inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ComfortViewHolder holder;
        if (v == null) {
            holder = new ComfortViewHolder();
            v = inflater.inflate(R.layout.item_detail_message_comfort, parent, false);
            holder.title = (TextView) v.findViewById(R.id.comfort_detail_title);
            holder.type = (TextView) v.findViewById(R.id.comfort_detail_type);
            holder.roadDate = (TextView) v.findViewById(R.id.comfort_detail_road_date);
            holder.description = (TextView) v.findViewById(R.id.comfort_detail_description);
            v.setTag(holder);
        } else {
            holder = (ComfortViewHolder) v.getTag();
        }

        holder.title.setText(StringUtils.defaultString(messages.get(position).getTitle()));
        holder.type.setText(StringUtils.defaultString(messages.get(position).getType()));
        // getDate is read as epoch milliseconds. A null road becomes an empty string, so the line
        // then starts with a space before the bracketed time.
        holder.roadDate.setText(StringUtils.defaultString(messages.get(position).getRoad()) + " " + dateFormat.format(new Date(messages.get(position).getDate())));
        holder.description.setText(StringUtils.defaultString(messages.get(position).getDescription()));

        return v;
    }

    private static class ComfortViewHolder {
        TextView title;
        TextView type;
        TextView description;
        TextView roadDate;
    }

}
