/*
 * Tests how QMapFragment turns POI lists into markers and shows them by type, zoom and viewport.
 * Each test puts a fresh fragment into a bare activity and idles the main looper so the map
 * exists. updateMarkers reconciles the markers with a new list: it keeps those for POIs still
 * present, and getMarkerByPOI gives a POI's marker or null. refreshMarkers, together with per-type
 * visibility and minimum zoom settings and the camera position, decides whether a marker is
 * visible. The POIConfig marks each test type as clusterizable.
 */
package it.openreply.qmaplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.net.model.GenericPOI;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = QMapApplication.class)
public class QMapFragmentTest {

    /**
     * GenericPOI stands in for any type. Only type, id and position are set.
     */
    private static POI poi(String type, String id, double lat, double lon) {
        GenericPOI poi = new GenericPOI();
        poi.setType(type);
        poi.setId(id);
        poi.setLat(lat);
        poi.setLon(lon);
        return poi;
    }

    /**
     * Each listed type gets an attribute with clusterizable set to true, keyed by the type name.
     * Types not listed get no attribute.
     */
    private static POIConfig config(String... types) {
        Map<String, POIConfig.Attribute> attributes = new HashMap<>();
        for (String type : types) {
            POIConfig.Attribute attribute = new POIConfig.Attribute();
            attribute.setClusterizable(true);
            attributes.put(type, attribute);
        }
        POIConfig config = new POIConfig();
        config.setAttributeMap(attributes);
        return config;
    }

    private static QMapFragment mapOnScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QMapFragment fragment = new QMapFragment();
        // commitNow adds the fragment synchronously, and the idle then runs the queued main-thread
        // work.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static void moveCamera(QMapFragment fragment, double lat, double lon, float zoom) {
        // Idles after the move so the fragment's reaction to the camera change runs before the
        // caller checks visibility.
        fragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPoiUpdateBecomesMarkersShownByEnabledType() {
        QMapFragment fragment = mapOnScreen();
        // Only event_alert is made visible. webcam gets no setting, and its marker is expected to
        // stay hidden.
        fragment.setMarkersVisibilityByPOIType("event_alert", true);

        POI accident = poi("event_alert", "1", 44.49, 11.34);
        POI roadworks = poi("event_alert", "2", 45.46, 9.19);
        POI webcam = poi("webcam", "3", 41.90, 12.49);
        POIConfig config = config("event_alert", "webcam");
        fragment.updateMarkers(Arrays.<POI>asList(accident, roadworks, webcam), config);
        shadowOf(Looper.getMainLooper()).idle();

        List<Marker> markers = fragment.getExtendedMap().getMarkers();
        // There are three markers even though the webcam's is hidden. Each POI gets a marker, and
        // visibility is set separately.
        assertEquals(3, markers.size());
        Marker accidentMarker = fragment.getMarkerByPOI(accident);
        assertEquals(44.49, accidentMarker.getPosition().latitude, 1e-9);
        assertTrue(accidentMarker.isVisible());
        assertFalse(fragment.getMarkerByPOI(webcam).isVisible());

        // The next update keeps the marker of a POI still listed, drops the one gone, adds the new one.
        POI queue = poi("event_alert", "4", 43.77, 11.25);
        fragment.updateMarkers(Arrays.<POI>asList(accident, queue), config);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, fragment.getExtendedMap().getMarkers().size());
        // assertSame shows that the same marker object survived the update, not a new marker at
        // the same place.
        assertSame(accidentMarker, fragment.getMarkerByPOI(accident));
        // The roadworks POI left the list, so no marker is found for it.
        assertEquals(null, fragment.getMarkerByPOI(roadworks));
        assertEquals(43.77, fragment.getMarkerByPOI(queue).getPosition().latitude, 1e-9);
    }

    @Test
    public void cameraMovesShowAMarkerOnlyFromItsTypesZoomAndWhileOnScreen() {
        QMapFragment fragment = mapOnScreen();
        fragment.setMarkersVisibilityByPOIType("work", true);
        // With 10 set for work, the camera at zoom 8 below hides the marker and zoom 12 shows it.
        fragment.setMarkersVisibilityByZoom("work", 10);
        POI roadworks = poi("work", "5", 44.49, 11.34);
        // Unlike updateMarkers above, the marker from refreshMarkers is looked up straight after
        // the call, with no idle.
        fragment.refreshMarkers(Arrays.<POI>asList(roadworks), config("work"));
        Marker marker = fragment.getMarkerByPOI(roadworks);

        moveCamera(fragment, 44.49, 11.34, 8f);
        assertFalse(marker.isVisible());
        moveCamera(fragment, 44.49, 11.34, 12f);
        assertTrue(marker.isVisible());
        // The zoom is still 12 but the map is centred on 41.90, 12.49, away from the POI. The
        // marker is therefore off screen and hidden even though the zoom is high enough.
        moveCamera(fragment, 41.90, 12.49, 12f);
        assertFalse(marker.isVisible());
    }
}
