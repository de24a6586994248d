/*
 * Reads each entry of "features" and picks a bean class from its properties "type". The filter is
 * tested with category names rather than the row's own type. Alert, event and work rows keep a
 * bound Geometry object. Service area, autovelox and tutor rows get the coordinates copied into
 * lat and lon instead. Per-kind counters only feed the closing summary, and a failure inside one
 * row drops just that row.
 */
package it.openreply.qmaplibrary.parser;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.openreply.qmaplibrary.net.model.AlertBean;
import it.openreply.qmaplibrary.net.model.AutoveloxBean;
import it.openreply.qmaplibrary.net.model.EventBean;
import it.openreply.qmaplibrary.net.model.Geometry;
import it.openreply.qmaplibrary.net.model.ServiceAreaBean;
import it.openreply.qmaplibrary.net.model.TutorBean;
import it.openreply.qmaplibrary.net.model.WorkBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.parser.interfaces.CustomJSONParser;
import it.openreply.qmaplibrary.utils.Utils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * {@link CustomJSONParser} implementation useful to obtain a list of POI from a JSON. It expects
 * each POI row under a "features" node, with its data in "properties" and its position in
 * "geometry".
 */
public class MixedPOIParser implements CustomJSONParser<List<POI>> {

    /**
     * One mapper is shared by all instances and is created once in the static block.
     */
    protected static final ObjectMapper OBJECT_MAPPER;

    static {
        OBJECT_MAPPER = new ObjectMapper();
    }

    private final List<String> filterList;

    public MixedPOIParser(String... types) {
        // No arguments gives an empty list that rejects every type; only an explicit null array
        // accepts all.
        this.filterList = types != null ? Arrays.asList(types) : null;
    }

    private boolean checkFilters(String s) {
        return filterList == null || filterList.contains(s);
    }

    @Override
    public List<POI> parse(final JsonNode data) {

        Utils.d("POIJSONParser", "parse() method invoked");

        // Each counter rises only when a bean of that kind was bound. They are used only in the
        // summary at the end.
        int alertCount = 0;
        int eventCount = 0;
        int workCount = 0;
        int autoveloxCount = 0;
        int tutorCount = 0;
        int serviceAreaCount = 0;

        List<POI> poiList = new LinkedList<>();


        JsonNode featuresNode = data.get("features");

        // If "features" is absent, get returns null, and the loop throws instead of returning an
        // empty list.
        for (JsonNode c : featuresNode) {
            POI poi = null;
            JsonNode propertiesNode = c.get("properties");
            JsonNode geometryNode = c.get("geometry");
            // A missing "properties" or "type" throws here, outside the try block, and ends the
            // whole call.
            String type = propertiesNode.get("type").textValue();
            try {
                // The filter is tested with the category name, not the row's type, so a filter of
                // ("autovelox") accepts both "autovelox" and "autovelox_fisso" rows. A rejected
                // type matches no later branch and leaves poi null.
                if (checkFilters("alert") && "alert".equals(type)) {

                    poi = OBJECT_MAPPER.treeToValue(propertiesNode, AlertBean.class);

                    if (poi != null) {
                        // Alert, event and work keep the whole Geometry object and get no lat or
                        // lon here.
                        poi.setGeometry(OBJECT_MAPPER.treeToValue(geometryNode, Geometry.class));
                        alertCount++;
                    }
                } else if (checkFilters("event") && "event".equals(type)) {

                    poi = OBJECT_MAPPER.treeToValue(propertiesNode, EventBean.class);

                    if (poi != null) {
                        poi.setGeometry(OBJECT_MAPPER.treeToValue(geometryNode, Geometry.class));
                        eventCount++;
                    }

                } else if (checkFilters("work") && "work".equals(type)) {

                    poi = OBJECT_MAPPER.treeToValue(propertiesNode, WorkBean.class);

                    if (poi != null) {
                        poi.setGeometry(OBJECT_MAPPER.treeToValue(geometryNode, Geometry.class));
                        workCount++;
                    }

                } else if (checkFilters("service_area") && "service_area".equals(type)) {

                    poi = OBJECT_MAPPER.treeToValue(propertiesNode, ServiceAreaBean.class);

                    if (poi != null) {
                        Geometry geometry = OBJECT_MAPPER.treeToValue(geometryNode, Geometry.class);
                        // Coordinates are [lon, lat], so [11.34, 44.49] gives lat 44.49 and lon
                        // 11.34. The Geometry itself is not kept for service areas.
                        poi.setLat(geometry.getCoordinates().get(1));
                        poi.setLon(geometry.getCoordinates().get(0));
                        serviceAreaCount++;
                    }

                } else if (checkFilters("autovelox") && ("autovelox".equals(type) || "autovelox_fisso".equals(type))) {
                    poi = OBJECT_MAPPER.treeToValue(propertiesNode, AutoveloxBean.class);
                    // The coordinates are read straight from the tree without binding a Geometry.
                    // A missing "coordinates" throws, and the catch drops the row.
                    double lon = geometryNode.get("coordinates").get(0).doubleValue();
                    double lat = geometryNode.get("coordinates").get(1).doubleValue();
                    poi.setLat(lat);
                    poi.setLon(lon);
                    if (poi != null) {
                        autoveloxCount++;
                    }

                } else if (checkFilters("tutor") && "tutor".equals(type)) {
                    poi = OBJECT_MAPPER.treeToValue(propertiesNode, TutorBean.class);
                    double lon = geometryNode.get("coordinates").get(0).doubleValue();
                    double lat = geometryNode.get("coordinates").get(1).doubleValue();
                    poi.setLat(lat);
                    poi.setLon(lon);
                    if (poi != null) {
                        tutorCount++;
                    }
                }


                // Filtered-out and unknown types leave poi null and are not added.
                if (poi != null) {
                    poiList.add(poi);
                }
            } catch (Exception e) {
                // Any failure while binding a row is caught here, so only that row is lost.
                Log.d("POIJSONParser", e.getMessage());
                e.printStackTrace();
            }
        }


        Utils.d("POITask", poiList.toString());

        Utils.d("POITask", "alert: " + alertCount + " event: " + eventCount + " work: " + workCount + " autovelox: " + autoveloxCount + " tutor: " + tutorCount + " service area: " + serviceAreaCount);


        return poiList;

    }

}
