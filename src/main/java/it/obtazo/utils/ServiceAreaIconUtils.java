/*
 * Maps service-area codes to marker icons through two static tables filled once when the class
 * loads. One table holds an IconResource per code, the other a single drawable id for the
 * no-circle variant. Lookups match the code string exactly, so case matters. Any code missing from
 * a table, null included, falls back to a shared default instead of returning null. The tables are
 * independent, so a new code needs an entry in each, or it gets the default in the one that lacks
 * it.
 */
package it.obtazo.utils;

import android.support.v4.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;

import it.obtazo.R;
import it.obtazo.internal.constants.G;
import it.obtazo.internal.model.IconResource;

import java.util.HashMap;
import java.util.Map;

public class ServiceAreaIconUtils {

    private static LruCache<String, BitmapDescriptor> ICON_CACHE_BITMAP_DESCRIPTOR = G.CACHE_BITMAPDESCRIPTOR;

    /**
     * Each entry pairs the same two marker drawables with a per-code drawable.
     */
    private static final Map<String, IconResource> SERVICE_AREA_ICON_MAP = new HashMap<>();
    /**
     * Keyed by the same codes as SERVICE_AREA_ICON_MAP, holding plain drawable ids.
     */
    private static final Map<String, Integer> SERVICE_AREA_ICON_NO_CIRCLE = new HashMap<>();

    /**
     * Returned for every code not in SERVICE_AREA_ICON_MAP. Unlike the per-code entries, it is
     * built with the five-argument constructor.
     */
    private static final IconResource DEFAULT_SERVICE_AREA_ICON = new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.sfo_170);
    /**
     * The same drawable as the last argument of DEFAULT_SERVICE_AREA_ICON, so unknown codes look
     * alike in both lookups.
     */
    private static final int DEFAULT_SERVICE_AREA_NO_CIRCLE_ICON = R.drawable.sfo_170;

    static {
        // Put order doesn't matter, but a repeated key would silently overwrite the earlier value.
        SERVICE_AREA_ICON_NO_CIRCLE.put("AG", R.drawable.ag_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("AP", R.drawable.ap_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("AQ", R.drawable.aq_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("ER", R.drawable.er_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("ES", R.drawable.es_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("IE", R.drawable.ie_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("IM", R.drawable.im_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("IP", R.drawable.ip_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("OM", R.drawable.om_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("Q8", R.drawable.q8_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("QE", R.drawable.qe_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("RE", R.drawable.re_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("SH", R.drawable.sh_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("T2", R.drawable.t2_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("TA", R.drawable.ta_no_circle);
        SERVICE_AREA_ICON_NO_CIRCLE.put("TE", R.drawable.te_no_circle);

        // Every code listed in the no-circle table above is also listed here, so both lookups
        // cover the same codes.
        SERVICE_AREA_ICON_MAP.put("AG", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.ag));
        SERVICE_AREA_ICON_MAP.put("AP", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.ap));
        SERVICE_AREA_ICON_MAP.put("AQ", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.aq));
        SERVICE_AREA_ICON_MAP.put("ER", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.er));
        SERVICE_AREA_ICON_MAP.put("ES", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.es));
        SERVICE_AREA_ICON_MAP.put("IE", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.ie));
        SERVICE_AREA_ICON_MAP.put("IM", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.im));
        SERVICE_AREA_ICON_MAP.put("IP", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.ip));
        SERVICE_AREA_ICON_MAP.put("OM", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.om));
        SERVICE_AREA_ICON_MAP.put("Q8", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.q8));
        SERVICE_AREA_ICON_MAP.put("QE", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.qe));
        SERVICE_AREA_ICON_MAP.put("RE", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.re));
        SERVICE_AREA_ICON_MAP.put("SH", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.sh));
        SERVICE_AREA_ICON_MAP.put("T2", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.t2));
        SERVICE_AREA_ICON_MAP.put("TA", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.ta));
        SERVICE_AREA_ICON_MAP.put("TE", new IconResource(R.drawable.sfo_marker_34, R.drawable.sfo_marker_70, R.drawable.te));

    }

    /**
     * POIIconUtils calls this for service_area POIs, passing the POI type id as the code.
     */
    public static IconResource getServiceAreaIconResource(String code) {
        IconResource ret = SERVICE_AREA_ICON_MAP.get(code);
        // Never returns null, and every unknown code gets the same default instance.
        return (ret == null ? DEFAULT_SERVICE_AREA_ICON : ret);
    }

    public static int getDefaultNoCircleIconResId(String code) {
        Integer ret = SERVICE_AREA_ICON_NO_CIRCLE.get(code);
        // The Integer is unboxed only when non-null, so an unknown code can't cause a
        // NullPointerException here.
        return (ret == null ? DEFAULT_SERVICE_AREA_NO_CIRCLE_ICON : ret);
    }
}
