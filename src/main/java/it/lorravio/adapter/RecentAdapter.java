/*
 * Lists favorites first and then history entries, both loaded from their stores at construction;
 * the history comes back reversed. Deleting takes two steps. markPending moves an entry into a
 * pending sparse array keyed by absolute position and leaves a null slot in the list, so positions
 * and the count stay the same. A pending row shows a layout where a click on the item undoes the
 * delete and the confirm control deletes for good. Confirming deletes from the store, removes the
 * slot from the list, shifts pending keys above it down by one, and notifies the listener.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.data.HistoryBean;
import it.lorravio.data.SavedDestination;
import it.lorravio.routing.RouteMapper;
import it.obtazo.R;
import it.open.androidlab.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RecentAdapter extends BaseAdapter {

    public static final String TAG = RecentAdapter.class.getSimpleName();

    private Context context;

    private LayoutInflater inflater;
    private List<HistoryBean> destinations;
    private List<SavedDestination> favorites;

    private Listener listener;
    /**
     * Both arrays use absolute adapter positions as keys. Destination keys therefore already
     * include the favorites offset.
     */
    private SparseArray<HistoryBean> pendingDestinations;
    private SparseArray<SavedDestination> pendingFavorites;

    /**
     * Pixel sizes are read once per adapter from application resources. They are applied in the
     * bind methods, so row kinds can share recycled views.
     */
    private int favoriteTextSize = LorraVioApplication.context().getResources().getDimensionPixelSize(R.dimen.recent_favorite_item_text_size);
    private int destinationTextSize = LorraVioApplication.context().getResources().getDimensionPixelSize(R.dimen.recent_destination_item_text_size);

    public RecentAdapter(Context context, boolean showFavorite) {
        this.context = context;
        // When favorites are hidden an empty list is used, so every position maps to history.
        this.favorites = showFavorite ? LorraVioApplication.getInstance().getServiceManager().getFavoriteDao().findAll() : new ArrayList<SavedDestination>(0);
        this.destinations = LorraVioApplication.getInstance().getServiceManager().getHistoryDao().findAll();
        // Reversed in place, so rows appear in the opposite order to findAll's result.
        if (this.destinations != null) {
            Collections.reverse(this.destinations);
        }
        pendingDestinations = new SparseArray<>();
        pendingFavorites = new SparseArray<>();
    }

    public RecentAdapter(Context context) {
        this(context, true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The slot is set to null instead of removed, which keeps every later position and getCount
     * unchanged. Example: with 2 favorites, position 3 nulls destinations[1] and stores that entry
     * under key 3.
     */
    public void markPending(int position) {
        // Move the item into the "pending" list and notify the adapter.
        if (position < favorites.size()) {
            SavedDestination favorite = favorites.set(position, null);
            pendingFavorites.put(position, favorite);
        } else {
            HistoryBean destination = destinations.set(position - favorites.size(), null);
            pendingDestinations.put(position, destination);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return favorites.size() + destinations.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Tests both arrays, because the key alone does not say which list the position belongs to.
     */
    private boolean isPending(int position) {
        return pendingDestinations.get(position) != null || pendingFavorites.get(position) != null;
    }

    @Override
    public Object getItem(int i) {
        // A pending position returns the stored entry, since its list slot holds null.
        if (i < favorites.size()) {
            return isPending(i) ? pendingFavorites.get(i) : favorites.get(i);
        } else {
            return isPending(i) ? pendingDestinations.get(i) : destinations.get(i - favorites.size());
        }
    }

    /**
     * Converts a favorite to a HistoryBean through RouteMapper.toRoutePoint, so callers get one
     * type for both row kinds.
     */
    public HistoryBean getEntry(int position) {
        if (position < favorites.size()) {
            return RouteMapper.toRoutePoint(favorites.get(position));
        }

        return destinations.get(position - favorites.size());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Pending views get "confirm/cancel" layouts.
        if (isPending(position)) {
            // A recycled view is reused only if it already carries a DeleteHolder tag. Otherwise a
            // new delete layout is inflated.
            if (convertView == null || convertView.getTag() instanceof RecentHolder) {
                convertView = createDeleteView();
            }

            DeleteHolder h = (DeleteHolder) convertView.getTag();

            // Item click: undo the pending delete.
            h.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Return the data back to the original list and mark the view as
                    // "not pending".
                    if (position < favorites.size()) {
                        SavedDestination favorite = pendingFavorites.get(position);
                        favorites.set(position, favorite);
                        pendingFavorites.delete(position);
                    } else {
                        HistoryBean destination = pendingDestinations.get(position);
                        destinations.set(position - favorites.size(), destination);
                        pendingDestinations.delete(position);
                    }
                    notifyDataSetChanged();
                }
            });

            // "Confirm delete" button click.
            h.confirmContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remove items from the underlying "model", and view from
                    // the "view model".
                    if (position < favorites.size()) {
                        SavedDestination favorite = pendingFavorites.get(position);
                        // Favourites are deleted by their id, history entries below by place id.
                        LorraVioApplication.getInstance().getServiceManager().getFavoriteDao().deleteById(true, "" + favorite.getId());
                        pendingFavorites.remove(position);
                        // List.remove(int) shrinks the list, so every later row moves up one
                        // position. That is why the pending keys are shifted just below.
                        favorites.remove(position);
                    } else {
                        HistoryBean destination = pendingDestinations.get(position);
                        LorraVioApplication.getInstance().getServiceManager().getHistoryDao().deleteById(true, destination.getPlaceId());
                        pendingDestinations.remove(position);
                        destinations.remove(position - favorites.size());
                    }
                    // Example: pending keys 2 and 5, and the delete at 2 is confirmed. Key 2 has
                    // already been removed and 5 becomes 4, which is the row where that entry now
                    // sits.
                    pendingFavorites = shiftKeys(pendingFavorites, position);
                    pendingDestinations = shiftKeys(pendingDestinations, position);
                    if (listener != null) {
                        listener.onItemDeleted();
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        if (convertView == null || convertView.getTag() instanceof DeleteHolder) {
            convertView = createRecentView();
        }

        // Only non-pending positions reach this point, so getItem returns the list entry itself.
        Object item = getItem(position);
        RecentHolder h = (RecentHolder) convertView.getTag();

        if (position < favorites.size()) {
            bindFavorite(h, (SavedDestination) item);
        } else {
            bindDestination(h, (HistoryBean) item);
        }

        return convertView;
    }

    private void bindFavorite(RecentHolder h, SavedDestination favorite) {
        // Concatenating with "" turns a null label into the text "null" instead of throwing. The
        // result is upper-cased with the default locale.
        h.label.setText(("" + favorite.getLabel()).toUpperCase(Locale.getDefault()));

        h.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, favoriteTextSize);
        h.icon.setImageResource(Logger.getDrawableId(context, favorite.getNote()));
    }

    private void bindDestination(RecentHolder h, HistoryBean destination) {
        h.label.setText(destination.getDisplayName());
        h.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, destinationTextSize);
        h.icon.setImageResource(it.lorravio.truck.R.drawable.icon_clock);
    }

    /**
     * Builds a new array. Keys above position drop by one and keys at or below it stay the same.
     * Example: keys {1, 4} with position 2 become {1, 3}.
     */
    private static <T> SparseArray<T> shiftKeys(SparseArray<T> map, int position) {
        SparseArray<T> shifted = new SparseArray<>();
        for (int i = 0; i < map.size(); i++) {
            int key = map.keyAt(i);
            shifted.put(key > position ? key - 1 : key, map.valueAt(i));
        }
        return shifted;
    }

    private View createRecentView() {
        // Layout and view ids here come from the truck R class, while the dimensions come from the
        // imported R.
        View view = getInflater().inflate(it.lorravio.truck.R.layout.item_list_recent_destination, null);
        RecentHolder h = new RecentHolder();

        h.container = view.findViewById(it.lorravio.truck.R.id.item_list_sub_container);
        h.icon = (ImageView) view.findViewById(it.lorravio.truck.R.id.ico_recent_destination);
        h.label = (TextView) view.findViewById(it.lorravio.truck.R.id.tv_recent_destination);

        view.setTag(h);
        return view;
    }

    private View createDeleteView() {
        View view = getInflater().inflate(it.lorravio.truck.R.layout.item_list_check_delete, null);
        DeleteHolder h = new DeleteHolder();

        h.itemContainer = view.findViewById(it.lorravio.truck.R.id.item_container);
        h.confirmContainer = view.findViewById(it.lorravio.truck.R.id.confirm_delete_container);

        view.setTag(h);

        return view;
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        return inflater;
    }

    public interface Listener {
        void onItemDeleted();
    }

    private static class DeleteHolder {
        View confirmContainer;
        View itemContainer;
    }

    private static class RecentHolder {
        View container;
        ImageView icon;
        TextView label;
    }

}
