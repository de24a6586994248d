/*
 * Exercises AppDatabase's DAOs on a database built from the Robolectric application, covering
 * routes with their steps, points and reminder, favourite destinations, search history, favourite
 * webcams and ADS containers with their webcams. Each test writes through a DAO and reads the rows
 * back through the same DAO or a child DAO. It then deletes and counts what remains, so the
 * assertions also fix how deletes reach child tables. setUp builds a new AppDatabase before every
 * test.
 */
package it.lorravio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.lorravio.data.HistoryBean;
import it.lorravio.data.RouteBean;
import it.lorravio.data.RoutePoint;
import it.lorravio.data.RouteStep;
import it.lorravio.data.SavedDestination;
import it.openreply.qmaplibrary.net.model.Reminder;
import it.openreply.qmaplibrary.net.model.Webcam;
import it.openreply.qmaplibrary.net.model.WebcamADSContainer;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private AppDatabase db;

    @Before
    public void setUp() {
        // Built before each test from the Robolectric application context, so every DAO call below
        // goes through this instance.
        db = new AppDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a route with two steps and two points. The second point lies one degree further in
     * latitude and has type 1, so route("P1", 44) reads back 45 for points.get(1).
     */
    private static RouteBean route(String pathId, double lat) {
        RouteBean r = new RouteBean();
        r.setPathId(pathId);
        RouteStep a = new RouteStep(), b = new RouteStep();
        a.setInstruction("A1");
        b.setInstruction("A14");
        r.setInstructions(Arrays.asList(a, b));
        RoutePoint p = new RoutePoint(), q = new RoutePoint();
        p.setLatitude(lat);
        q.setLatitude(lat + 1);
        q.setType(1);
        r.setPoints(Arrays.asList(p, q));
        return r;
    }

    @Test
    public void routeSavedWithChildrenIsReadBackByPathId() {
        RouteBean saved = route("P1", 44);
        Reminder alarm = new Reminder();
        alarm.setPathId("P1");
        alarm.setDate("2024-05-06 07:30:00");
        alarm.setRecurringDays(Arrays.asList(1, 3));
        saved.setAlarm(alarm);
        // The only requirement on the return value is that it is positive; the effect of the true
        // flag is not checked directly here.
        assertTrue(db.getRouteDao().insert(saved, true) > 0);
        // A second route gives findByPathId a row to skip, and it is the one route left after P1
        // is deleted below.
        db.getRouteDao().insert(route("P2", 10), true);

        RouteBean read = db.getRouteDao().findByPathId("P1");
        assertEquals(2, read.getInstructions().size());
        assertEquals("A14", read.getInstructions().get(1).getInstruction());
        assertEquals(2, read.getPoints().size());
        // points.get(1) is q, so 44 + 1 = 45; the zero delta demands an exact match.
        assertEquals(45, read.getPoints().get(1).getLatitude(), 0);
        assertEquals(Arrays.asList(1, 3), read.getAlarm().getRecurringDays());

        // Saving the read route again (a reminder change) replaces its rows, and without an
        // alarm the stored one goes.
        read.setAlarm(null);
        db.getRouteDao().insert(read, true);
        RouteBean again = db.getRouteDao().findByPathId("P1");
        assertEquals(2, again.getInstructions().size());
        assertEquals(null, again.getAlarm());

        // Deletes by the _id column, with the numeric route id turned into a string.
        db.getRouteDao().delete(true, "_id", again.getRouteId() + "");
        assertEquals(1, db.getRouteDao().findAll().size());
        // P2 brings two points of its own, so a count of 4 would mean P1's points outlived its
        // row.
        assertEquals(2, db.getRoutePointDao().findAll().size());
    }

    @Test
    public void favouriteAndHistorySavedListedDeleted() {
        SavedDestination home = new SavedDestination(null, 1, "Casa", "ico_home_0_avvio");
        home.setDisplayName("Via Roma 1");
        // The display name, set after construction, is what the list read-back compares.
        db.getFavoriteDao().insert(home);
        HistoryBean h = new HistoryBean();
        h.setPlaceId("place-7");
        h.setDisplayName("Milano");
        h.setCity("Milano");
        db.getHistoryDao().insertAll(Arrays.asList(h), true);

        List<SavedDestination> favs = db.getFavoriteDao().findAll();
        assertEquals("Via Roma 1", favs.get(0).getDisplayName());
        // findOne selects by column name and value, here display_name = "Milano".
        assertEquals("Milano", db.getHistoryDao().findOne(false, "display_name", "Milano").getCity());

        // Favourites are deleted by their numeric id as a string, while history rows are deleted
        // by place id, so the two DAOs key rows differently.
        db.getFavoriteDao().deleteById(true, "" + favs.get(0).getId());
        db.getHistoryDao().deleteById(true, "place-7");
        assertTrue(db.getFavoriteDao().findAll().isEmpty());
        assertTrue(db.getHistoryDao().findAll().isEmpty());
    }

    @Test
    public void webcamFavouriteToggled() {
        Webcam cam = new Webcam();
        cam.setId("42");
        cam.setName("A1 km 10");
        // existsById is checked on both sides of the toggle: false before the insert, true after
        // it, and false again after the delete by _id.
        assertFalse(db.getWebcamDao().existsById(cam.getId()));
        db.getWebcamDao().insert(cam);
        assertTrue(db.getWebcamDao().existsById(cam.getId()));
        db.getWebcamDao().delete(false, "_id", cam.getId());
        assertFalse(db.getWebcamDao().existsById(cam.getId()));
    }

    @Test
    public void adsContainerFavouriteKeepsItsWebcams() {
        WebcamADSContainer box = new WebcamADSContainer();
        box.setId("ads-1");
        box.setName("Area Nord");
        Webcam a = new Webcam(), b = new Webcam();
        a.setId("7");
        a.setName("Nord 1");
        b.setId("8");
        b.setName("Nord 2");
        box.setTelecamere(Arrays.asList(a, b));
        // Inserting with true stores the container's two webcams as well, as the read-back of
        // getTelecamere shows.
        db.getWebcamAdsContainerDao().insert(box, true);

        assertTrue(db.getWebcamAdsContainerDao().exists("id", "ads-1"));
        List<WebcamADSContainer> read = db.getWebcamAdsContainerDao().findAll(true);
        assertEquals(2, read.get(0).getTelecamere().size());
        // The container's webcams do not land in the single-favourite Webcam table; they go to the
        // table read by getWebcamAdsDao.
        assertTrue(db.getWebcamDao().findAll().isEmpty());

        db.getWebcamAdsContainerDao().delete(true, "id", "ads-1");
        // Deleting the container with true also empties that webcam table.
        assertTrue(db.getWebcamAdsDao().findAll().isEmpty());
    }
}
