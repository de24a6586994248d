/*
 * Holds the last RouteBean stored for each route name in an in-memory map, stamped with the time
 * it was put. needsRefresh tells the caller to fetch again when there is no entry, the entry is
 * older than five minutes, it has no decoded points, or the current location is farther than
 * AppConfig.searchRadius from the route's first point. put on an existing name replaces the entry
 * and so resets its age.
 */
package it.lorravio.links;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.config.AppConfig;
import it.lorravio.data.RouteBean;
import it.lorravio.routing.RouteMapper;
import it.openreply.qmaplibrary.utils.DateUtils;
import it.open.androidlab.util.ListUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteCache {

    private static RouteCache instance = null;

    /**
     * Lazily created singleton; only this method is synchronized, the map methods are not.
     */
    public static synchronized RouteCache getInstance() {
        if (instance == null)
            instance = new RouteCache();

        return instance;
    }

    private Map<String, CacheEntry> entries = new HashMap<>();

    private RouteCache() { }

    public void put(String routeName, RouteBean route) {
        entries.put(routeName, new CacheEntry(route));
    }

    public void remove(String routeName) {
        entries.remove(routeName);
    }

    public CacheEntry get(String routeName) {
        return entries.get(routeName);
    }

    public boolean needsRefresh(String routeName, LatLng currentLocation) {
        boolean needsRefresh = false;

        CacheEntry entry = entries.get(routeName);
        if (entry == null) {
            needsRefresh = true;
        } else {
            // se l'ultimo refresh è più vecchio di 5 minuti, ri-scarica
            long diff = DateUtils.now() - entry.timestamp;
            // 1000 * 60 * 5 = 300000 ms: an entry 300001 ms old is refreshed, one exactly 300000
            // ms old is not unless the distance check below fires.
            if (diff > 1000 * 60 * 5) {
                needsRefresh = true;
            } else {
                //ri-scarica anche quando il primo punto del percorso è fuori dal raggio di ricerca
                List<LatLng> points = entry.route.getDecodedPoints();
                // A fresh entry whose route has no points is still refreshed, since there is no
                // start point to compare against.
                if (ListUtils.isEmpty(points)) {
                    needsRefresh = true;
                } else {
                    LatLng start = points.get(0);
                    // The comparison relies on distancePoint2Point returning the same unit as
                    // AppConfig.searchRadius.
                    double d = RouteMapper.distancePoint2Point(currentLocation, start);
                    if (d > AppConfig.searchRadius)
                        needsRefresh = true;
                }
            }
        }

        return needsRefresh;
    }

    /**
     * Immutable pair whose timestamp comes from DateUtils.now() at construction, so an entry's age
     * counts from its put.
     */
    public static class CacheEntry {
        public final long timestamp;
        public final RouteBean route;

        public CacheEntry(RouteBean route) {
            this.timestamp = DateUtils.now();
            this.route = route;
        }
    }
}
