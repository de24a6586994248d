package it.openreply.qmaplibrary.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.parser.abstracts.QMapJSONParser;

/** {@link QMapJSONParser} for subclasses of {@link it.openreply.qmaplibrary.net.model.abstracts.POI};
 * the position is read from the "geometry" coordinates, stored as [lon, lat]. */
public class POIParser<T extends POI> extends QMapJSONParser<T> {


    public POIParser(Class<T> supportedClass) {
        super(supportedClass);
    }

    @Override
    protected void customizeObjectMapper(ObjectMapper i_objectMapper) {

    }

    @Override
    protected void customizeItemParsing(T i_POI, JsonNode c) {
        // Coordinates are [lon, lat], so index 1 is latitude. A row missing "geometry" or
        // "coordinates" throws here, unlike LineParser and PolygonParser, which tolerate missing
        // coordinates.
        i_POI.setLat(c.get("geometry")
                .get("coordinates")
                .get(1)
                .doubleValue());

        i_POI.setLon(c.get("geometry")
                .get("coordinates")
                .get(0)
                .doubleValue());
    }
}
