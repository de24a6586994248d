/*
 * Turns an incoming Uri, usually an Intent's data, into a Route and hands it to the activity.
 * parseUri accepts only the host "open", compared case-sensitively; the path after its first
 * character becomes the section, except for the "wifi" path, which takes section and action from
 * query parameters. Every query parameter is copied into dataMap, and "forceRedirection" sets a
 * flag. dispatchRoute needs the activity to implement RoutingFacade, sends "local/email" routes to
 * EmailSender and passes other routes to RoutingFacade.route, while isInternalRoute checks the
 * path against the RouteAction list without building a Route.
 */
package it.lorravio.links;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import it.lorravio.share.EmailSender;
import it.open.androidlab.util.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RoutingHelper {

    private static final String TAG = RoutingHelper.class.getSimpleName();

    public static Route parseIntent(Intent intent) {
        // The intent must be non-null; a null getData() yields a null Route.
        return parseUri(intent.getData());
    }

    /**
     * Effettua il parsing della {@link Uri}
     *
     * @param data i dati recuperati dalla chiamata esterna
     * @return un {@link Route}
     */
    public static Route parseUri(Uri data) {
        // action starts as "" so a non-wifi route carries an empty idAction, while a wifi route
        // gets null when the query has no "action".
        String host = null, scheme = null, section = null, action = "";
        Map<String, String> dataMap = null;

        Route route = null;

        // Null is returned when data is null, the host is empty, or the host is not "open";
        // dispatchRoute accepts that null and only logs.
        if (data == null) {
            Logger.log(TAG, "No Internal Routing");
        } else {

            Logger.log(TAG, "data: " + data);

            scheme = data.getScheme();
            host = data.getHost();

            if (host != null && !host.isEmpty()) {

                if (OpenScheme.OPEN.matches(host)) {

                    String path = getRoutePath(data);

                    if (RouteAction.WIFI.matches(path)) {

                        // Example: ".../open/wifi?section=s&action=a" gives section "s" and action
                        // "a"; both keys also stay in dataMap.
                        section = data.getQueryParameter(RouteParam.SECTION.value);
                        action = data.getQueryParameter(RouteParam.ACTION.value);

                    } else {
                        section = path;

                    }

                    dataMap = new HashMap<>();
                    if (data.getQueryParameterNames() != null) {
                        for (String key : data.getQueryParameterNames()) {
                            dataMap.put(key, data.getQueryParameter(key));
                        }
                    }

                    route = new Route(data, host, scheme, section, action, dataMap);

                    if (dataMap.containsKey("forceRedirection")) {
                        // Boolean.parseBoolean is true only for "true" in any case; any other
                        // value, including empty, sets false.
                        route.forceRedirection = Boolean.parseBoolean(dataMap.get("forceRedirection"));
                    }

                    Logger.log(TAG, scheme + "\n" + host + "\n" + section + "\n" + action + "\n" + dataMap);
                }
            } else {

                Logger.log(TAG, "No Routing Action");
            }
        }

        return route;
    }

    private static String getRoutePath(Uri data) {
        String path = data.getPath();
        // Drops only the first character, the leading slash: "/local/section" becomes
        // "local/section", and a null or empty path becomes "".
        return (path == null || path.isEmpty()) ? "" : path.substring(1);
    }

    public static boolean isInternalRoute(Uri data) {
        boolean isInternalRoute = false;
        String host = data.getHost();

        if (host != null && !host.isEmpty()) {

            if (OpenScheme.OPEN.matches(host)) {

                String path = getRoutePath(data);

                // Matching is case-insensitive, and "wifi" counts as internal even though parseUri
                // reads its section from the query.
                if (
                    RouteAction.WIFI.matches(path) ||
                    RouteAction.INTERNAL_POI.matches(path) ||
                    RouteAction.INTERNAL_SECTION.matches(path) ||
                    RouteAction.INTERNAL_VIDEO_SKY.matches(path) ||
                    RouteAction.INTERNAL_EMAIL.matches(path) ||
                    RouteAction.INTERNAL_WEBCAM_FAVOURITES.matches(path) ||
                    RouteAction.INTERNAL_PATH_TO.matches(path) ||
                    RouteAction.SOCIAL_POI.matches(path) ||
                    RouteAction.SOCIAL_POSITION.matches(path) ) {
                    isInternalRoute = true;
                }
            }
        } else {
            Logger.log(TAG, "No Routing Action");
        }

        return isInternalRoute;
    }

    /**
     * Call route on Activity delegate
     *
     * @param activity the Activity instance
     * @param route    the Route instance
     */
    public static void dispatchRoute(Activity activity, Route route) {

        // The check is on the activity itself; any other activity only logs and the route is
        // dropped.
        if (activity instanceof RoutingFacade) {
            RoutingFacade routingFacade = RoutingFacade.class.cast(activity);

            if (route == null) {

                Logger.log(TAG, "No Route to achieve Internal Routing");

            } else {
                if (OpenScheme.OPEN.matches(route.host)) {
                    //Controllo se redirigere ** l'interno dell'email **

                    if (!handleInternalEmail(activity, route)) {

                        try {
                            Logger.log(TAG, "redirect route: " + route);
                            // Exceptions from the facade are logged instead of propagating to the
                            // caller.
                            routingFacade.route(route);

                        } catch (Exception e) {
                            Log.e(TAG, "routing error", e);
                        }
                    }
                }
            }
        } else {

            Logger.log(TAG, "Activity is not a RoutingFacade instance!");

        }
    }

    /**
     * Raduna i campi email per passarli all'EmailSender
     *
     * @param route istanza dei dati trasportati
     * @return vero se siamo in open local email
     */
    private static boolean handleInternalEmail(Activity activity, Route route) {
        boolean isEmail = false;
        // idSection holds the path, so this matches "local/email" in any letter case; for a wifi
        // Uri it matches only when the section query value is "local/email".
        if (RouteAction.INTERNAL_EMAIL.matches(route.idSection)) {
            isEmail = true;

            // The "dest" and "title" query values are passed as the first two strings; a missing
            // key passes null.
            EmailSender.sendEmail(activity,
                    route.dataMap.get("dest"),
                    route.dataMap.get("title"), "",
                    null,
                    true);
        }

        return isEmail;
    }

    /**
     * Built only by parseUri; fields are public and mutable, and dataMap is never null after
     * construction.
     */
    public static class Route implements Serializable {

        public Uri uri;
        public String host, scheme, idSection, idAction;
        public Map<String, String> dataMap;
        public boolean forceRedirection;

        private Route(Uri uri, String host, String scheme,
                      String idSection, String idAction, Map<String, String> dataMap) {

            this.uri = uri;
            this.host = host;
            this.scheme = scheme;
            this.idSection = idSection;
            this.idAction = idAction;
            this.dataMap = dataMap == null ? new HashMap<String, String>() : dataMap;
        }

        @Override
        public String toString() {
            return "Route{" +
                    "host='" + host + '\'' +
                    ", scheme='" + scheme + '\'' +
                    ", idSection='" + idSection + '\'' +
                    ", idAction='" + idAction + '\'' +
                    ", dataMap=" + dataMap +
                    '}';
        }
    }

    public enum RouteAction {

        WIFI("wifi"),
        INTERNAL_PATH_TO("local/path_to"),
        INTERNAL_SECTION("local/section"),
        INTERNAL_VIDEO_SKY("local/video_sky"),
        INTERNAL_EMAIL("local/email"),
        INTERNAL_POI("local/poi"),
        INTERNAL_WEBCAM_FAVOURITES("local/webcam_favourites"),
        SOCIAL_POI("social/poi"),
        SOCIAL_POSITION("social/position");

        public final String path;

        RouteAction(String path) {
            this.path = path;
        }

        /**
         * Case-insensitive; a null argument returns false.
         */
        public final boolean matches(String path) {
            return this.path.equalsIgnoreCase(path);
        }
    }

    private enum RouteParam {
        SECTION("section"),
        ACTION("action");

        public final String value;

        RouteParam(String value) {
            this.value = value;
        }
    }

    private enum OpenScheme {
        OPEN("open");

        public final String value;

        OpenScheme(String value) {
            this.value = value;
        }

        /**
         * Unlike RouteAction.matches this is case-sensitive, so the host "OPEN" is rejected.
         */
        public final boolean matches(String value) {
            return this.value.equals(value);
        }
    }

    /**
     * Implemented by an activity that wants dispatchRoute to hand it parsed routes.
     */
    public interface RoutingFacade {
        void route(Route route);
    }

}
