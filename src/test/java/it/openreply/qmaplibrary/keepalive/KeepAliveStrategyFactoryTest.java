/*
 * Checks which POIs KeepAliveStrategyFactory.extractHiddenTravelPOIs puts into the hidden set for
 * a short northbound track. Helpers build fixes on longitude 11, tracks from a list of latitudes,
 * and event_alert POIs with a road code and a TMC position; hidden runs the factory on a fresh
 * set. The first test passes a bean with status 204 and only a POI list. The second passes a bean
 * with status 200, a path id and a highway speed profile.
 */
package it.openreply.qmaplibrary.keepalive;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import it.openreply.qmaplibrary.net.model.GenericPOI;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A made-up drive north along longitude 11 on road "A1"; the strategies pick the POIs already passed. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveStrategyFactoryTest {

    /**
     * Every fix has longitude 11.0, so the track runs due north and latitude alone orders the
     * fixes; 0.005 degrees of latitude is about 556 m.
     */
    private static Location fix(double lat) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(11.0);
        return location;
    }

    private static List<Location> track(double... lats) {
        List<Location> track = new ArrayList<>();
        for (double lat : lats) {
            track.add(fix(lat));
        }
        return track;
    }

    private static POI poi(String id, double lat, double lon, String roadLcd, float tmcPos) {
        GenericPOI poi = new GenericPOI();
        poi.setId(id);
        poi.setType("event_alert");
        poi.setLat(lat);
        poi.setLon(lon);
        poi.setRoadLcd(roadLcd);
        poi.setTmcPos(tmcPos);
        return poi;
    }

    /**
     * The factory fills the set it is given rather than returning one, so each call starts from an
     * empty HashSet; both tests pass true as the last argument.
     */
    private static Set<POI> hidden(KeepAliveBean bean, List<Location> track) {
        Set<POI> hidden = new HashSet<>();
        KeepAliveStrategyFactory.getInstance().extractHiddenTravelPOIs(bean, hidden, track, true);
        return hidden;
    }

    @Test
    public void offThePathOnlyPoisBehindTheDriverAreHidden() {
        // behind lies south of the first fix at 44.0 and ahead lies north of the last fix at
        // 44.01. Both are on A1 at TMC position 0, so only their place relative to the track
        // differs.
        POI behind = poi("behind", 43.99, 11.0, "A1", 0);
        POI ahead = poi("ahead", 44.05, 11.0, "A1", 0);
        KeepAliveBean bean = new KeepAliveBean();
        bean.setStatus(204);
        bean.setPoiList(new ArrayList<>(Arrays.asList(behind, ahead)));

        assertEquals(new HashSet<>(Arrays.asList(behind)), hidden(bean, track(44.0, 44.005, 44.01)));
    }

    @Test
    public void onAHighwayPoisBeforeTheLastFixOfTheSameRoadOrOnTheTrackAreHidden() {
        Highway highway = new Highway();
        highway.setRoadLcd("A1");
        List<Highway.Speed> speeds = new ArrayList<>();
        // Each pair is a latitude and a TMC position. The positions grow by about 556 m for every
        // 0.005 degrees, so the speed profile gives distance along A1.
        double[][] points = {{44.0, 0}, {44.005, 556}, {44.01, 1112}, {44.02, 2224}};
        for (double[] point : points) {
            Highway.Speed speed = new Highway.Speed();
            speed.setLat(point[0]);
            speed.setLon(11.0);
            speed.setTmcPos((float) point[1]);
            speeds.add(speed);
        }
        highway.setSpeedList(speeds);

        // passed is at TMC 300 on A1, before the last fix at 44.01 (TMC 1112). track is on A9 but
        // lies between the fixes at 44.005 and 44.0075. other has the same TMC position as passed
        // but lies 0.02 degrees east (about 1.6 km), on A9. ahead is at TMC 2000, past the last
        // fix.
        POI passedOnRoad = poi("passed", 44.0027, 11.0, "A1", 300);
        POI onTrack = poi("track", 44.007, 11.0, "A9", 5000);
        POI otherRoad = poi("other", 44.0027, 11.02, "A9", 300);
        POI ahead = poi("ahead", 44.018, 11.0, "A1", 2000);
        KeepAliveBean bean = new KeepAliveBean();
        bean.setStatus(200);
        bean.setPathId("7");
        bean.setHighway(highway);
        bean.setPoiList(new ArrayList<>(Arrays.asList(passedOnRoad, onTrack, otherRoad, ahead)));

        assertEquals(new HashSet<>(Arrays.asList(passedOnRoad, onTrack)), hidden(bean, track(44.005, 44.0075, 44.01)));
    }
}
