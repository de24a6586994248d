/*
 * Converts a JSON array into a list of WonderfulCountryStep objects, mapping each element with a
 * private static ObjectMapper. When an element has a "data" node, its coordinates overwrite the
 * step's lat and lon. Any input that is not an array yields an empty list.
 */
package it.openreply.qmaplibrary.parser.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.openreply.qmaplibrary.net.model.WonderfulCountryStep;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class WonderfulPlaceStepDeserializer
        extends JsonDeserializer<List<WonderfulCountryStep>> {

    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Override
    public List<WonderfulCountryStep> deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        List<WonderfulCountryStep> list = new LinkedList<>();
        // A JSON null, object or scalar skips the loop and returns an empty list rather than
        // failing.
        if(node.isArray()){
            for(JsonNode stepNode : node){
                WonderfulCountryStep step;
                step = OBJECT_MAPPER.treeToValue(stepNode, WonderfulCountryStep.class);
                // GeoJSON coordinates are [lon, lat]
                if(stepNode.has("data")){
                    step.setLat(stepNode.get("data").get("geometry").get("coordinates").get(1).doubleValue());
                    step.setLon(stepNode.get("data").get("geometry").get("coordinates").get(0).doubleValue());
                }
                list.add(step);
            }
        }
        return list;
    }
}
