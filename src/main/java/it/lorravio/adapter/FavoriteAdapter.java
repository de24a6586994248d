/*
 * Shows saved destinations in a settings list, where any position that is a key in the caller's
 * sparse array of deleted items is drawn as a delete row instead of a favorite row. The adapter
 * keeps the caller's list and sparse array as they are passed in. Changes made to them elsewhere,
 * or by a click on a delete row here, appear after notifyDataSetChanged. A click on a delete row
 * drops that key, refreshes the list, calls the optional callback, and then deletes the favorite
 * from the favorite store by id. Positions that have no item are drawn as empty rows with an add
 * icon.
 */
package it.lorravio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.data.SavedDestination;
import it.lorravio.truck.R;
import it.open.androidlab.util.Logger;

import java.util.List;

public class FavoriteAdapter extends ArrayAdapter {

    /**
     * Keyed by list position. A non-null value marks that position as deleted and holds the
     * favorite that a click on its delete row removes from storage.
     */
    private SparseArray<SavedDestination> deletedItems;
    private LayoutInflater inflater;
    private List<SavedDestination> items;
    private Callback callback;

    public FavoriteAdapter(Context context, List<SavedDestination> items, SparseArray<SavedDestination> deletedItems) {
        super(context, R.layout.item_list_settings_favorite, items);
        this.items = items;
        this.deletedItems = deletedItems;
    }

    @Override
    public int getCount() {
        // The count depends on whether positions 0 and 1 are both marked, both unmarked or mixed.
        // With 3 items and keys 0 and 1 marked: (3 - 2) + (2 + 1) = 4. With 3 items and only key 2
        // marked: 3 + (1 + 1) = 5. With only key 0 marked: 3 + 1 = 4.
        if (isDeleted(0) && isDeleted(1)) return (items.size() - 2) + (deletedItems.size() + 1);
        if (!isDeleted(0) && !isDeleted(1)) return (items.size()) + (deletedItems.size() + 1);
        return items.size() + deletedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public SavedDestination getItemAt(int position) {
        // Returns null both past the end of the list and for deleted positions. getView draws a
        // null as an empty row with the add icon, so positions beyond items.size() still render.
        return position > items.size() - 1 || isDeleted(position) ? null : items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // The deleted check runs before getItemAt. A marked position therefore always gets the
        // delete layout, even if it lies inside the list.
        if (isDeleted(position)) {
            // A recycled view is reused only if its tag matches the row kind. A favorite row
            // handed back here is replaced by a new delete view, because the tag is cast to
            // DeleteHolder below.
            if (convertView == null || (convertView.getTag() instanceof  FavoriteHolder)) {
                convertView = createDeleteView();
            }

            DeleteHolder holder = (DeleteHolder) convertView.getTag();
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound and read again at click time.
                    // The entry must be fetched before delete clears the key, since its id is
                    // needed for the store deletion after the list has already refreshed.
                    SavedDestination item = deletedItems.get(position);
                    deletedItems.delete(position);
                    notifyDataSetChanged();
                    if (callback != null) {
                        callback.onRemove();
                    }
                    LorraVioApplication.getInstance().getServiceManager().getFavoriteDao().deleteById(true, String.valueOf(item.getId()));
                }
            });

            return convertView;

        }

        // Mirror of the check above: a recycled delete view is replaced, because its tag cannot be
        // cast to FavoriteHolder.
        if (convertView == null || (convertView.getTag() instanceof  DeleteHolder)) {
            convertView = createFavoriteView();
        }

        SavedDestination item = getItemAt(position);
        FavoriteHolder holder = (FavoriteHolder) convertView.getTag();

        if (item != null) {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(item.getLabel());
            // A null display name falls back to the same empty-label string that empty rows use.
            if (item.getDisplayName() != null) {
                holder.input.setText(item.getDisplayName());
            } else {
                holder.input.setText(parent.getContext().getString(it.obtazo.R.string.wizard_empty_label));
            }
            // The icon is resolved from the note string through Logger.getDrawableId, so the note
            // stores a drawable name.
            holder.labelIcon.setImageResource(Logger.getDrawableId(parent.getContext(), item.getNote()));
            holder.addIcon.setVisibility(View.GONE);

        } else {
            holder.label.setVisibility(View.GONE);
            holder.input.setText(parent.getContext().getString(it.obtazo.R.string.wizard_empty_label));
            // Empty rows always use this fixed drawable name and show the add icon instead of the
            // label.
            holder.labelIcon.setImageResource(Logger.getDrawableId(getContext(), "ico_flag_0_avvio"));
            holder.addIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @SuppressLint("InflateParams")
    private View createFavoriteView() {
        View view = getInflater().inflate(R.layout.item_list_settings_favorite, null);
        FavoriteHolder h = new FavoriteHolder();

        h.label = (TextView) view.findViewById(R.id.label_favorite);
        h.input = (TextView) view.findViewById(R.id.input_favorite);
        h.addIcon = (ImageView) view.findViewById(R.id.icon_add_favorite);
        h.labelIcon = (ImageView) view.findViewById(R.id.label_favorite_icon);

        view.setTag(h);

        return view;
    }

    @SuppressLint("InflateParams")
    private View createDeleteView() {
        View view = getInflater().inflate(R.layout.item_list_check_settings_delete, null);
        DeleteHolder h = new DeleteHolder();

        h.container = view.findViewById(R.id.item_container);

        view.setTag(h);

        return view;
    }

    /**
     * The inflater is created on first use and cached for every later row.
     */
    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }

    /**
     * A position counts as deleted only when a non-null value is stored under that key.
     */
    private boolean isDeleted(int position) {
        return deletedItems.get(position) != null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onRemove();
    }

    private static class DeleteHolder {
        View container;
    }

    private static class FavoriteHolder {
        TextView label;
        TextView input;
        ImageView addIcon;
        ImageView labelIcon;
    }

}
