/*
 * Runs WonderfulPlaceStepDeserializer through a Jackson ObjectMapper and checks the
 * WonderfulCountryStep list it builds. One test maps a single step whose position comes from
 * GeoJSON; the other passes an object instead of an array.
 */
package it.openreply.qmaplibrary.parser.deserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import it.openreply.qmaplibrary.net.model.WonderfulCountryStep;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WonderfulPlaceStepDeserializerTest {

    /**
     * The deserializer is registered for raw List through an unchecked cast, so every List this
     * mapper reads goes through it. The TypeReference only names the target type.
     */
    private static List<WonderfulCountryStep> parse(String json) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        SimpleModule module = new SimpleModule();
        module.addDeserializer(List.class, (com.fasterxml.jackson.databind.JsonDeserializer) new WonderfulPlaceStepDeserializer());
        mapper.registerModule(module);
        return mapper.readValue(json, new TypeReference<List<WonderfulCountryStep>>() { });
    }

    @Test
    public void stepsTakeTheirPositionFromGeoJsonCoordinates() throws Exception {
        // GeoJSON coordinates are longitude then latitude, so 7.68 must come out as lon and 45.07
        // as lat. The b tags around the description must be stripped.
        List<WonderfulCountryStep> steps = parse("[{\"titolo\":\"Duomo\",\"descrizione\":\"<b>Bello</b>\","
                + "\"itinerari\":[\"7\"],\"data\":{\"geometry\":{\"coordinates\":[7.68,45.07]}}}]");
        assertEquals(1, steps.size());
        WonderfulCountryStep step = steps.get(0);
        assertEquals("Duomo", step.getTitle());
        assertEquals("Bello", step.getDescription());
        assertEquals(45.07, step.getLat(), 1e-9);
        assertEquals(7.68, step.getLon(), 1e-9);
        assertEquals("7", step.getItineraryList().get(0));
    }

    @Test
    public void anythingButAnArrayGivesNoSteps() throws Exception {
        // A top-level object gives an empty list, not an exception.
        assertTrue(parse("{\"titolo\":\"x\"}").isEmpty());
    }
}
