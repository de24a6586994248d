/*
 * Specializes QMapJSONParser for Line subclasses. The mapper is left unchanged, and each item's
 * "geometry" coordinates are turned into an ordered LatLng path that is set on the line.
 */
package it.openreply.qmaplibrary.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.net.model.abstracts.Line;
import it.openreply.qmaplibrary.parser.abstracts.QMapJSONParser;

import java.util.LinkedList;
import java.util.List;

public class LineParser <T extends Line> extends QMapJSONParser<T>{

    public LineParser(Class<T> supportedClass) {
        super(supportedClass);
    }

    @Override
    protected void customizeObjectMapper(ObjectMapper i_objectMapper) {

    }

    @Override
    protected void customizeItemParsing(T i_line, JsonNode c) {

        // A missing "geometry" makes get return null and the chained call throw; only a missing
        // "coordinates" is tolerated below.
        JsonNode coordinatesNode = c.get("geometry")
                .get("coordinates");

        if (coordinatesNode != null) {
            List<LatLng> path = new LinkedList<>();
            // each point is stored as [lon, lat]
            for (JsonNode point : coordinatesNode) {
                // LatLng takes latitude first, so [7.68, 45.07] becomes LatLng(45.07, 7.68).
                path.add(new LatLng(point.get(1).doubleValue(),
                        point.get(0).doubleValue()));
            }
            i_line.setPath(path);
        }

    }
}
