/*
 * Encodes a two-point track with StringEncoder, as JSON and as GPX, and checks that the points
 * come out in order with their converted values. The JSON is read with Jackson's tree model. The
 * GPX is parsed as XML, and its trkpt elements are taken.
 */
package it.openreply.qmaplibrary.utils;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.openreply.qmaplibrary.net.model.CooInjectorBean;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class StringEncoderTest {

    /**
     * Every point gets the same timestamp of 1,450,000,000,000 ms and an accuracy of 8 m; only
     * position, speed and bearing vary.
     */
    private static CooInjectorBean.CooPoint point(double lat, double lng, float speed, float bearing) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setTime(1_450_000_000_000L);
        location.setAccuracy(8f);
        return new CooInjectorBean.CooPoint(location);
    }

    @Test
    public void trackTemplatesCarryEveryPointInOrder() throws Exception {
        List<CooInjectorBean.CooPoint> track = Arrays.asList(point(45.1, 9.5, 10f, 0f), point(45.2, 9.6, 20f, 90f));

        JsonNode json = new ObjectMapper().readTree(StringEncoder.encodeJSON(RuntimeEnvironment.getApplication(), track));
        assertEquals(2, json.get("points").size());
        assertEquals(45.2, json.get("points").get(1).get("lat").asDouble(), 1e-9);
        // Speed is held in m/s and encoded in km/h: 10 × 3.6 = 36.
        assertEquals(36.0, json.get("points").get(0).get("speed").asDouble(), 1e-3);
        // A bearing of 0 comes out as heading -1, while a bearing of 90 stays 90.
        assertEquals(-1.0, json.get("points").get(0).get("heading").asDouble(), 0);
        assertEquals(90.0, json.get("points").get(1).get("heading").asDouble(), 0);

        String gpx = StringEncoder.encodeGpx(RuntimeEnvironment.getApplication(), track);
        NodeList points = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(gpx.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("trkpt");
        assertEquals(2, points.getLength());
        // Coordinates appear as the lat and lon attributes of trkpt, and 9.6 is written in its
        // plain decimal form.
        assertEquals("9.6", ((Element) points.item(1)).getAttribute("lon"));
        // The millisecond timestamp is written in UTC as ISO 8601, to whole seconds, with a Z
        // suffix.
        assertEquals("2015-12-13T09:46:40Z", ((Element) points.item(0)).getElementsByTagName("time").item(0).getTextContent());
    }
}
