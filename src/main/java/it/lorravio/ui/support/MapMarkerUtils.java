/*
 * Sets marker visibility on a map fragment for each POI type in the global POI configuration. It
 * combines each attribute's map default with the user's saved filter choices.
 */
package it.lorravio.ui.support;

import android.content.Context;

import it.obtazo.fragment.base.LorraVioMapFragment;
import it.lorravio.preferences.PoiFilterPreferences;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.utils.ListUtils;

import java.util.Map;

public class MapMarkerUtils {

    public static void updateMarkersVisibility(LorraVioMapFragment mapper) {
        for (Map.Entry<String, POIConfig.Attribute> entry : QMapConfiguration.getPOIConfig().getAttributeMap().entrySet()) {
            mapper.setMarkersVisibilityByPOIType(entry.getKey(), resolvePoiVisibility(mapper.getContext(), entry.getKey(), entry.getValue().isMap()));
        }
    }

    public static void hideAllMarkers(LorraVioMapFragment mapper) {
        for (String key : QMapConfiguration.getPOIConfig().getAttributeMap().keySet()) {
            mapper.setMarkersVisibilityByPOIType(key, false);
        }
    }

    public static void applyFilter(LorraVioMapFragment fragment, final POIConfig.Filter filter, boolean enabled) {
        // This filter id switches the map tile handling instead of marker visibility.
        if ("filtro_SAT".equals(filter.getId())) {
            fragment.updateMapTilesManagement(enabled);
        } else {
            if (!ListUtils.isEmpty(filter.getPoiTypeList())) {
                for (String poiType : filter.getPoiTypeList()) {
                    fragment.setMarkersVisibilityByPOIType(poiType, enabled);
                }
            }
        }
    }

    /**
     * The first configured filter that lists the type decides, through its saved preference. If no
     * filter lists the type, the attribute's isMap() default applies.
     */
    private static boolean resolvePoiVisibility(Context context, String poiType, boolean markerVisibleDefault) {
        if (!ListUtils.isEmpty(QMapConfiguration.getPOIConfig().getFilterList())) {
            for (POIConfig.Filter filter : QMapConfiguration.getPOIConfig().getFilterList()) {
                if (!ListUtils.isEmpty(filter.getPoiTypeList()) && filter.getPoiTypeList().contains(poiType)) {
                    return PoiFilterPreferences.isFilterEnabled(context, filter.getId());
                }
            }
        }
        return markerVisibleDefault;
    }


}
