/*
 * Shows saved destinations as cards with travel time and distance from the current position, or a
 * single placeholder card when there are none. Binding is handed to the view holders. A
 * destination card reads its route from the shared RouteCache, keyed by the destination id as a
 * string. If the cache says the route needs a refresh, the card shows a progress view and asks
 * NetworkService for a route from LorraVioService's last position. The callback caches the mapped
 * RouteBean and calls notifyDataSetChanged, so the cards rebind and read it. A set of in-flight
 * destinations, shared by all holders, stops repeat requests while a card rebinds.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.data.RouteBean;
import it.lorravio.data.SavedDestination;
import it.lorravio.links.RouteCache;
import it.lorravio.routing.RouteDefaults;
import it.lorravio.routing.RouteMapper;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.task.GetRouteTask;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeFavoritesAdapter extends RecyclerView.Adapter<HomeFavoritesAdapter.FavoriteBaseViewHolder> {

    private static final String LOG_TAG = HomeFavoritesAdapter.class.getSimpleName();

    private final Context context;
    private final LayoutInflater inflater;
    private final FavoriteClickListener listener;
    private final List<SavedDestination> items;
    /**
     * Holds destinations whose route request has been sent and not yet answered. It is only read
     * or changed inside blocks synchronized on the set itself.
     */
    private final Set<SavedDestination> pendingRoutes;

    public HomeFavoritesAdapter(Context context, List<SavedDestination> items, FavoriteClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        // The given list is kept by reference, not copied, so setItems below clears and refills
        // the caller's list as well.
        this.items = items == null ? new ArrayList<SavedDestination>() : items;
        this.pendingRoutes = new HashSet<SavedDestination>();
    }

    public void setItems(List<SavedDestination> items) {
        // Clearing and refilling in place keeps the same list object that items points to. A null
        // argument leaves the adapter empty, which shows the placeholder card.
        this.items.clear();
        if(items != null){
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the placeholder and type 1 is a destination card. With no items the single row
        // is type 0; otherwise every row is type 1.
        return isEmpty() ? 0 : 1;
    }

    @Override
    public FavoriteBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without a parent, so the root view's layout params from the XML are
        // not applied.
        return viewType == 0
                ? new EmptyFavoriteViewHolder(inflater.inflate(R.layout.view_item_home_favorite_empty, null))
                : new FavoriteViewHolder(inflater.inflate(R.layout.view_item_home_favorite, null));
    }

    @Override
    public void onBindViewHolder(FavoriteBaseViewHolder holder, int position) {
        // For the placeholder row getItemAt gives null, which EmptyFavoriteViewHolder ignores.
        holder.bind(context, this, getItemAt(position), pendingRoutes, listener);
    }

    @Override
    public int getItemCount() {
        // Example: an empty list yields 1 row (the placeholder), and three destinations yield 3
        // rows.
        return isEmpty() ? 1 : items.size();
    }

    public SavedDestination getItemAt(int position) {
        return isEmpty() ? null : items.get(position);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Common base that lets one adapter hold both row kinds and bind them through the same call,
     * passing the adapter, the shared pending set and the listener.
     */
    public abstract static class FavoriteBaseViewHolder extends RecyclerView.ViewHolder {

        public FavoriteBaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Context context,
                                  HomeFavoritesAdapter adapter,
                                  SavedDestination destination,
                                  Set<SavedDestination> pendingRoutes,
                                  FavoriteClickListener listener);
    }

    public static class EmptyFavoriteViewHolder extends FavoriteBaseViewHolder {

        public EmptyFavoriteViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Context context,
                         HomeFavoritesAdapter adapter,
                         SavedDestination destination,
                         final Set<SavedDestination> pendingRoutes,
                         final FavoriteClickListener listener) {

            // The placeholder only needs a click handler, which forwards to onEmptyClick when a
            // listener was given.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEmptyClick();
                    }
                }
            });
        }
    }

    public static class FavoriteViewHolder extends FavoriteBaseViewHolder {
        private final View contentView;
        private final TextView nameView;
        private final TextView timeView;
        private final TextView distanceView;
        private final View progressView;
        private final View refreshButton;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.home_favorite_item_content);
            nameView = (TextView) itemView.findViewById(R.id.home_item_favorite_name);
            timeView = (TextView) itemView.findViewById(R.id.home_item_favorite_time);
            distanceView = (TextView) itemView.findViewById(R.id.home_item_favorite_distance);
            refreshButton = itemView.findViewById(R.id.btn_refresh);
            progressView = itemView.findViewById(R.id.home_item_favorite_progress);
            // Raises the progress view above the content so it draws on top while the card is
            // loading.
            ViewCompat.setElevation(progressView, 200f);
        }

        @Override
        public void bind(final Context context,
                         final HomeFavoritesAdapter adapter,
                         final SavedDestination destination,
                         final Set<SavedDestination> pendingRoutes,
                         final FavoriteClickListener listener) {

            nameView.setText(StringUtils.defaultString(destination.getLabel()));
            // The cache key is the id concatenated to an empty string, so id 42 becomes "42". The
            // same key shape is used for get, put and remove throughout.
            if (RouteCache.getInstance().needsRefresh("" + destination.getId(), LorraVioService.getLastPosition())) {
                progressView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.INVISIBLE);
                requestRoute(context, adapter, destination, pendingRoutes);
                // While loading, the card has no click handler, so a tap cannot open a destination
                // that has no route yet.
                itemView.setOnClickListener(null);
            } else {
                progressView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // Reads the cached entry under the same key and keeps its route for the click
                // handler below.
                final RouteBean route = RouteCache.getInstance().get("" + destination.getId()).route;
                timeView.setText(RouteDefaults.formatDurationString(route.getRouteTime()));
                distanceView.setText(RouteDefaults.formatDistance(route.getDistance()));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The listener receives the same route object that filled in the time
                            // and distance.
                            listener.onFavoriteClick(destination, route);
                        }
                    }
                });
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dropping the entry and rebinding sends this card down the loading path,
                        // which requests a fresh route.
                        RouteCache.getInstance().remove("" + destination.getId());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        private void requestRoute(final Context context, final HomeFavoritesAdapter adapter, final SavedDestination destination, final Set<SavedDestination> pendingRoutes) {
            // With no last location nothing is requested, and the card stays in its loading state
            // until a later bind finds one.
            if (LorraVioService.getLastLocation() != null) {
                synchronized (pendingRoutes) {
                    // The check and the add happen under one lock, so a destination has at most
                    // one request in flight even when several binds run before the answer arrives.
                    if (pendingRoutes.contains(destination)) {
                        return;
                    }
                    pendingRoutes.add(destination);
                }
                // The route runs from the last known position to the destination's point, in that
                // order.
                LatLng[] points = new LatLng[]{
                        LorraVioService.getLastPosition(),
                        RouteMapper.toLatLngFromPoint(destination)
                };
                NetworkService.getInstance().getRoute(new GetRouteTask.GetRouteListener() {
                    @Override
                    public void onPerformed(RoutingData data) {
                        handleRoutingData(data);
                    }

                    public void handleRoutingData(RoutingData routingData) {
                        Logger.log(LOG_TAG, "routingData: "+(routingData == null ? "null" : routingData.toString()));
                        synchronized (pendingRoutes) {
                            // The pending mark is cleared before caching and rebinding, so the
                            // rebind below may request again if the cache still asks for a
                            // refresh.
                            pendingRoutes.remove(destination);
                        }
                        RouteBean bean = RouteMapper.toRoute(routingData);
                        // A null routingData is still passed to RouteMapper.toRoute, and whatever
                        // it returns is cached under the destination's key.
                        RouteCache.getInstance().put("" + destination.getId(), bean);
                        // Rebinding every row lets this card leave the loading state and show the
                        // new time and distance.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int statusCode) {
                        Logger.log(LOG_TAG, "routingData failed: statusCode="+statusCode);
                        synchronized (pendingRoutes) {
                            pendingRoutes.remove(destination);
                        }
                        // On failure the pending mark and the cache entry are both cleared, with no
                        // rebind: the row stays loading and asks again at the next bind, such as
                        // the list's refresh on resume, instead of at once.
                        RouteCache.getInstance().remove("" + destination.getId());
                    }

                    @Override
                    public void onFailed(Throwable exception) {
                        Logger.log(LOG_TAG, "routingData failed: exception="+exception.getMessage());
                        synchronized (pendingRoutes) {
                            pendingRoutes.remove(destination);
                        }
                        RouteCache.getInstance().remove("" + destination.getId());
                    }
                }, points, context, true);
            }
        }
    }

    /**
     * Callbacks from the list to its host. Both are called only when a non-null listener was
     * passed to the constructor.
     */
    public interface FavoriteClickListener {
        /**
         * Called when empty item is clicked
         */
        void onEmptyClick();

        /**
         * Called when favorite item is clicked
         *
         * @param favoriteItem clicked item
         * @param route route to the clicked item
         */
        void onFavoriteClick(SavedDestination favoriteItem, RouteBean route);
    }
}
