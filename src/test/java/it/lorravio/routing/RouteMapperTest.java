/*
 * Geocodes two addresses through NetworkService and maps each through RouteMapper to a
 * HistoryBean. It asks the stub server for a route through their points and maps the answer to a
 * RouteBean. The NamedGeocoder shadow replaces the device Geocoder, so only addresses starting
 * with "Via Roma" or "Via Emilia" resolve. Geocoding waits on a latch. The route answer is posted
 * to the main looper, so that wait also idles the looper. The final checks cover distance, time,
 * the instruction steps and the point count.
 */
package it.lorravio.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.data.HistoryBean;
import it.lorravio.data.RouteBean;
import it.lorravio.data.RouteStep;
import it.openreply.qmaplibrary.geocoding.GetGeocodingTask;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.task.GetRouteTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.StubServer;

/** A route between two addresses found by the Geocoder, computed by the server and mapped to a RouteBean. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RouteMapperTest.NamedGeocoder.class)
public class RouteMapperTest {

    /** The device Geocoder, answering a few Italian addresses by name. */
    @Implements(Geocoder.class)
    public static class NamedGeocoder {
        /**
         * Matches by prefix, so "Via Roma 1, Milano" resolves to the Milano entry; max is ignored
         * and any other name gives an empty list.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            if (name.startsWith("Via Roma")) {
                return Collections.singletonList(address("Via Roma", "Milano", 45.464, 9.190));
            }
            if (name.startsWith("Via Emilia")) {
                return Collections.singletonList(address("Via Emilia", "Bologna", 44.494, 11.343));
            }
            return new ArrayList<>();
        }

        /**
         * Filters the name lookup to the bounding box, with bounds inclusive; for example Via Roma
         * at 45.464, 9.190 is kept for south 44, west 9, north 46, east 10, and dropped if north
         * is 45.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
            List<Address> inside = new ArrayList<>();
            for (Address a : getFromLocationName(name, max)) {
                if (a.getLatitude() >= south && a.getLatitude() <= north && a.getLongitude() >= west && a.getLongitude() <= east) {
                    inside.add(a);
                }
            }
            return inside;
        }

        static Address address(String road, String city, double lat, double lon) {
            Address a = new Address(Locale.ITALY);
            a.setThoroughfare(road);
            a.setLocality(city);
            a.setCountryCode("IT");
            a.setAddressLine(0, road + ", " + city);
            a.setLatitude(lat);
            a.setLongitude(lon);
            return a;
        }
    }

    /**
     * Started once for the class, since every test talks to the same stub server.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Runs an address lookup and waits up to 20 s on a latch that every listener outcome releases,
     * then maps the first destination to a route point.
     */
    private static HistoryBean geocode(String query) throws InterruptedException {
        final List<Address> found = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        NetworkService.getInstance().getGeocodingByAddress(RuntimeEnvironment.getApplication(), new GetGeocodingTask.GetGeocodingListener<List<Address>>() {
            @Override public void onPerformed(List<Address> result) { found.addAll(result); done.countDown(); }
            @Override public void onFailed(int code) { done.countDown(); }
            @Override public void onFailed(Throwable e) { done.countDown(); }
        }, query);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // If the lookup found nothing, get(0) throws and the test fails here.
        return RouteMapper.toRoutePointFromDestination(RouteMapper.getDestinationListFromGeolocatorAddressList(found).get(0));
    }

    @Test
    public void routeBetweenTwoGeocodedAddressesComesBackWithDistanceAndSteps() throws Exception {
        List<HistoryBean> slots = new ArrayList<>();
        slots.add(geocode("Via Roma 1, Milano"));
        slots.add(geocode("Via Emilia, Bologna"));
        assertEquals("Via Roma, Milano", slots.get(0).getDisplayName());

        // A one-element array lets the anonymous listener store the answer.
        final RoutingData[] answer = new RoutingData[1];
        final CountDownLatch done = new CountDownLatch(1);
        NetworkService.getInstance().getRoute(new GetRouteTask.GetRouteListener() {
            @Override public void onPerformed(RoutingData data) { answer[0] = data; done.countDown(); }
            @Override public void onFailed(int code) { done.countDown(); }
            @Override public void onFailed(Throwable e) { done.countDown(); }
        }, RouteMapper.toLatLngList(slots).toArray(new LatLng[0]), RuntimeEnvironment.getApplication(), true);
        // The task answers on the main thread.
        for (int i = 0; i < 400 && done.getCount() > 0; i++) {
            // Idling the main looper lets the task deliver its answer; each round then waits up to
            // 50 ms, for at most 400 rounds.
            shadowOf(Looper.getMainLooper()).idle();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no route", answer[0]);

        RouteBean route = RouteMapper.toRoute(answer[0]);
        // Milano to Bologna on the A1: about 200 km.
        assertTrue("distance " + route.getDistance(), route.getDistance() > 180000 && route.getDistance() < 260000);
        assertTrue(route.getRouteTime() > 3600);
        List<RouteStep> steps = route.getInstructions();
        // Five steps is what the stub server's route breaks into once mapped.
        assertEquals(5, steps.size());
        // The drive direction comes as a code in text; the step keeps it as a number.
        assertEquals(1, steps.get(1).getStepType());
        assertTrue(steps.get(1).getInstruction().startsWith("A1"));
        // Two points, one for each geocoded slot sent in the request.
        assertEquals(2, route.getPoints().size());
    }
}
