/*
 * Specializes QMapJSONParser for Polygon subclasses. The mapper is left unchanged, and each item's
 * "geometry" coordinates, a list of rings, are turned into a list of LatLng paths that is set on
 * the polygon.
 */
package it.openreply.qmaplibrary.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.net.model.abstracts.Polygon;
import it.openreply.qmaplibrary.parser.abstracts.QMapJSONParser;

import java.util.LinkedList;
import java.util.List;

public class PolygonParser<T extends Polygon> extends QMapJSONParser<T> {

    public PolygonParser(Class<T> supportedClass) {
        super(supportedClass);
    }

    @Override
    protected void customizeObjectMapper(ObjectMapper i_objectMapper) {

    }

    @Override
    protected void customizeItemParsing(T i_polygon, JsonNode c) {

        // A missing "geometry" makes the chained get throw; only a missing "coordinates" is
        // handled by the check below.
        JsonNode coordinateNodeList = c.get("geometry")
                .get("coordinates");

        if (coordinateNodeList != null) {

            List<List<LatLng>> pathList = new LinkedList<>();

            // one path per ring, empty rings skipped; points stored as [lon, lat]
            for (JsonNode coordinateNode : coordinateNodeList) {
                // For example, [[[7.0,45.0],[7.1,45.0],[7.1,45.1]], []] yields one path of three
                // points, the first being LatLng(45.0, 7.0).
                if (coordinateNode != null && coordinateNode.size() != 0) {
                    List<LatLng> path = new LinkedList<>();
                    for (JsonNode point : coordinateNode) {
                        path.add(new LatLng(point.get(1).doubleValue(),
                                point.get(0).doubleValue()));
                    }
                    pathList.add(path);
                }
            }
            // If every ring is empty, an empty path list is still set, which replaces any earlier
            // one.
            i_polygon.setPathList(pathList);
        }

    }

}
