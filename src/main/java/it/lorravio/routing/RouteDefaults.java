/*
 * Helpers that classify routes as empty or placeholder, and that flatten highway speed samples
 * into an array of traffic values. The placeholder labels come from string resources, and the
 * checks compare route fields against them.
 */
package it.lorravio.routing;

import it.lorravio.LorraVioApplication;
import it.lorravio.data.RouteBean;
import it.obtazo.R;
import it.obtazo.utils.ObtaZoUtils;
import it.open.androidlab.util.ListUtils;
import it.openreply.qmaplibrary.net.model.Highway;

import java.util.List;

public class RouteDefaults extends ObtaZoUtils {

    public static final String TAG = RouteDefaults.class.getSimpleName();

    /**
     * Both labels are read once, when the class initializes, through the application context, so
     * they stay fixed in the language active at that moment.
     */
    public static final String defaultStartLabel = LorraVioApplication.context().getString(R.string.default_route_start_label);
    public static final String defaultEndLabel = LorraVioApplication.context().getString(R.string.default_route_end_label);

    public static boolean isEmptyRoute(RouteBean routeBean) {
        // Only the id is checked, so a route with points but id 0 still counts as empty.
        return routeBean.getRouteId() == 0;
    }

    public static boolean isDefaultRoute(RouteBean routeBean) {
        // All three conditions must hold; a route with the default labels but at least one
        // instruction is not treated as a default route.
        return ListUtils.isEmpty(routeBean.getInstructions()) &&
                defaultStartLabel.equals(routeBean.getStartPoint()) &&
                defaultEndLabel.equals(routeBean.getEndPoint());
    }

    public static Integer[] toTrafficArray(List<Highway.Speed> speed_data) {
        Integer[] traffic;
        // A null or empty list gives a zero-length array rather than null, so callers can iterate
        // without a null check.
        if (ListUtils.isEmpty(speed_data)) {
            traffic = new Integer[0];
        } else {
            traffic = new Integer[speed_data.size()];
            // Order is kept: samples with traffic 2, 5 and 1 give the array [2, 5, 1].
            for (int i = 0; i < speed_data.size(); i++) traffic[i] = speed_data.get(i).getTraffic();
        }
        return traffic;
    }

}
