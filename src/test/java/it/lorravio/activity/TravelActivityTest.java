/*
 * Robolectric drive tests for the travel screen. Each test creates the location service, hands its
 * binder to the activity's bind and opens the activity. It then feeds GPS fixes taken at given
 * kilometres along fixed highway lines, advancing the looper's clock between fixes so the app's
 * timing rules see a car at about 30 m/s. The stub server, started once for the class, serves the
 * requests, so tests poll the UI with waitFor until a result shows. Touch helpers drag a finger
 * over the drag layout and let it settle, and assertPage also checks the screen name of the last
 * analytics hit. Every test calls startTravel, whose controllers the after-method tears down.
 */
package it.lorravio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import io.telvilix.gesture.swipeview.ui.DragLayout;
import it.lorravio.LorraVioApplication;
import it.lorravio.data.RouteBean;
import it.lorravio.fragment.dialog.AutoveloxDialogFragment;
import it.lorravio.fragment.dialog.InterruptedRecordingDialogFragment;
import it.lorravio.fragment.dialog.NewEditRouteNameDialogFragment;
import it.lorravio.fragment.dialog.RouteRecapDialogFragment;
import it.lorravio.fragment.dialog.ServiceAreaListDialogFragment;
import it.lorravio.service.LorraVioService;
import it.lorravio.sound.AlertSoundPlayer;
import it.lorravio.truck.R;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.utils.DateUtils;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Drive mode on a made-up drive along the stub server's highways: fixes go in through the
 * location shadow, the service asks the stub server for the keep-alive, the activity reacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TravelActivityTest.ShadowDateUtils.class)
public class TravelActivityTest {

    /** The app's clock on the looper's clock, so that a drive of minutes takes no minutes. */
    @Implements(DateUtils.class)
    public static class ShadowDateUtils {
        /**
         * Read once when the class loads. Adding the shadowed elapsed realtime makes now() advance
         * exactly as far as idleFor moves the looper; for example, idleFor of 33 s adds 33000 ms.
         */
        private static final long START = System.currentTimeMillis();

        @Implementation
        public static long now() {
            return START + SystemClock.elapsedRealtime();
        }
    }

    /**
     * One straight segment of about 22 km, so every A1 kilometre used below, up to 20, falls
     * inside it and is interpolated.
     */
    private static final List<LatLng> A1 = Arrays.asList(new LatLng(45.436, 9.262), new LatLng(45.300, 9.470));
    /**
     * Five segments adding up to about 110 km, so the tutor test's kilometres up to 97 stay on the
     * line rather than clamping to its last point.
     */
    private static final List<LatLng> A14 = Arrays.asList(new LatLng(44.520, 11.350), new LatLng(44.350, 11.700),
            new LatLng(44.290, 11.900), new LatLng(44.220, 12.060), new LatLng(44.140, 12.240), new LatLng(44.050, 12.560));

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LorraVioService> serviceController;
    private ActivityController<TravelActivity> activityController;
    /**
     * The very instance whose binder the activity binds to; tests read its tracking state
     * directly.
     */
    private LorraVioService service;

    @BeforeClass
    public static void startServer() {
        // Runs once before any test of the class, so the same server serves all of them.
        StubServer.start();
    }

    @After
    public void stop() {
        // Winds the activity down through its lifecycle before destroying the service it is bound
        // to.
        activityController.pause().stop().destroy();
        serviceController.destroy();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls the condition, idling the main looper and sleeping 50 ms of real time between
        // checks so background threads can progress. The test fails once i passes 600, after
        // roughly 30 s of sleeping.
        for (int i = 0; !condition.call(); i++) {
            if (i > 600) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The point km kilometres along the line. */
    private static LatLng at(List<LatLng> line, double km) {
        // Walks the segments, subtracting each one's great-circle length until the remaining
        // metres fit in one, then interpolates along it. For example, at(A1, 13) lies about
        // 13/22.2 ≈ 0.59 of the way along the A1's single segment, and any distance past the end
        // returns the last point.
        double left = km * 1000;
        for (int i = 0; i + 1 < line.size(); i++) {
            double d = SphericalUtil.computeDistanceBetween(line.get(i), line.get(i + 1));
            if (left <= d) {
                return SphericalUtil.interpolate(line.get(i), line.get(i + 1), left / d);
            }
            left -= d;
        }
        return line.get(line.size() - 1);
    }

    /** A fix after the given seconds (the location request takes one every 2 s at most), at 30 m/s. */
    private void drive(LatLng p, long seconds) throws Exception {
        // Advances the looper and the shadowed clocks first, so the fix carries the later elapsed
        // time and consecutive fixes are exactly the given seconds apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(p.latitude);
        l.setLongitude(p.longitude);
        l.setAccuracy(5);
        // The speed is 30 m/s whatever the spacing, so callers pick distance and seconds to match:
        // 1 km per 33 s, or 0.5 km per 17 s.
        l.setSpeed(30);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The location manager shadow delivers the fix to the listeners registered with it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // the service handles the fix on its background thread, the keep-alive on the network's
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TravelActivity startTravel(RouteBean route) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        serviceController = Robolectric.buildService(LorraVioService.class).create();
        service = serviceController.get();
        // Only create() is run on the service. Registering its binder makes the activity's
        // bindService connect to this instance, so the test and the activity share it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LorraVioService.class), service.onBind(null));
        Intent intent = new Intent(app, TravelActivity.class);
        if (route != null) {
            intent.putExtra("intent_extra_route", route);
        }
        activityController = Robolectric.buildActivity(TravelActivity.class, intent).setup();
        // setup() runs create through resume; the idle lets posted work and the service connection
        // callback run before any fix is sent.
        shadowOf(Looper.getMainLooper()).idle();
        return activityController.get();
    }

    /** A route geometry as the route server encodes it (polyline, 6 decimals). */
    private static String polyline6(LatLng... points) {
        // The encoded polyline format at 1e6 precision. Each coordinate is the delta from the
        // previous point, zigzag-signed by shifting left and inverting negatives, split into 5-bit
        // chunks low first with 0x20 on every chunk but the last, and offset by 63 into printable
        // characters.
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (LatLng p : points) {
            long lat = Math.round(p.latitude * 1e6), lng = Math.round(p.longitude * 1e6);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                // Trace: a delta of 1 becomes 2 and is written as the single character 2+63 = 'A';
                // a delta of -1 becomes ~(-2) = 1 and is written as '@'.
                v = v < 0 ? ~(v << 1) : v << 1;
                // For example, 100 zigzags to 200. Its low chunk 8 gets the continuation bit,
                // 40+63 = 'g'; then 200>>5 = 6 is below 0x20 and is written as 6+63 = 'E'.
                for (; v >= 0x20; v >>= 5) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /**
     * Collects the ids of the adapter's items that are POIs, skipping items of any other kind.
     */
    private static List<String> listedIds(TravelActivity activity) {
        ListView list = activity.findViewById(R.id.event_lv);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof POI) {
                ids.add(((POI) item).getId());
            }
        }
        return ids;
    }

    private static Fragment shown(TravelActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment counts only while it is attached, so tests can wait for a dialog to close by
        // waiting for null.
        return f != null && f.isAdded() ? f : null;
    }

    @Test
    public void dragsBringTheListAndTheSinglePoiOverTheMapAndBack() throws Exception {
        TravelActivity activity = startTravel(null);
        // Two fixes 100 m apart on the southbound line; the POIs ahead then arrive asynchronously,
        // hence the wait.
        drive(at(A1, 13.0), 2);
        drive(at(A1, 13.1), 2);
        waitFor("the POIs ahead", () -> listedIds(activity).contains("AV1"));
        DragLayout pages = activity.findViewById(R.id.drag_layout);
        View handle = activity.findViewById(R.id.handle_view);
        ListView list = activity.findViewById(R.id.event_lv);
        // side is the left offset at which the list page sits once dragged in; it is checked below
        // against the notices container.
        int width = pages.getWidth(), side = activity.getResources().getDimensionPixelSize(R.dimen.travel_drag_side_offset);
        // the map, with the handle at the right edge
        assertEquals(0, pages.getCurrentItem());
        assertEquals(width - handle.getWidth(), screenX(handle));

        // Dragging from the handle's centre three quarters of the width to the left brings page 1.
        drag(activity, screenX(handle) + handle.getWidth() / 2, -width * 3 / 4);
        assertPage(1, "Seguimi lista POI", pages);
        assertEquals(side, screenX(activity.findViewById(R.id.fragment_container_multiple_notices)));
        assertTrue(list.getChildCount() > 0 && list.getChildAt(0).getWidth() > 0);

        // From 10 px inside the right edge, seven eighths of the width leftwards reaches page 2,
        // where the single-POI header is shown.
        drag(activity, width - 10, -width * 7 / 8);
        assertPage(2, "Seguimi POI singolo", pages);
        assertTrue(activity.findViewById(R.id.travel_street_poi_title_subtitle).isShown());
        // From inside the left offset strip, half a width to the right goes back one page; the
        // handle dragged right then returns to the map.
        drag(activity, side / 2, width / 2);
        assertPage(1, "Seguimi lista POI", pages);
        drag(activity, screenX(handle) + handle.getWidth() / 2, width * 3 / 4);
        assertPage(0, "Seguimi mappa", pages);
    }

    private static int screenX(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0];
    }

    private static void assertPage(int item, String screen, DragLayout pages) {
        assertEquals(item, pages.getCurrentItem());
        // The app's tracker wraps the analytics tracker in a field named "tracker". The "&cd"
        // value of the last sent hit is the screen name that the page change reported.
        List<Map<String, String>> hits = ((Tracker) ReflectionHelpers.getField(LorraVioApplication.getInstance().getTracker(), "tracker")).getSentHits();
        assertEquals(screen, hits.get(hits.size() - 1).get("&cd"));
    }

    @Test
    public void aDragNearTheBottomOfTheHandleBringsTheList() throws Exception {
        TravelActivity activity = startTravel(null);
        DragLayout pages = activity.findViewById(R.id.drag_layout);
        View handle = activity.findViewById(R.id.handle_view);
        int[] at = new int[2];
        pages.getLocationOnScreen(at);
        // y is 10 px above the bottom edge of the layout, so the drag starts near the bottom of
        // the handle.
        drag(activity, screenX(handle) + handle.getWidth() / 2, at[1] + pages.getHeight() - 10, -pages.getWidth() * 3 / 4);
        assertEquals(1, pages.getCurrentItem());
    }

    /** A finger put down at x (mid-height of the pages), moved dx pixels and lifted; the pages settle. */
    private static void drag(TravelActivity activity, int x, int dx) {
        View pages = activity.findViewById(R.id.drag_layout);
        int[] at = new int[2];
        pages.getLocationOnScreen(at);
        // The vertical middle of the layout, in screen coordinates, is the y used.
        drag(activity, x, at[1] + pages.getHeight() / 2, dx);
    }

    /** A finger put down at (x, y) on the screen, moved dx pixels and lifted; the pages settle. */
    private static void drag(TravelActivity activity, int x, int y, int dx) {
        View pages = activity.findViewById(R.id.drag_layout);
        // Events are timed from the current uptime: DOWN, ten MOVEs 16 ms apart each adding a
        // tenth of dx, then UP at 200 ms. The integer dx*i/10 lands exactly on dx at i = 10.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Two seconds on the clock and an idle let the settle animation's scheduled steps run
        // before the final computeScroll.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
        // the settle advances as the next frame is drawn
        pages.computeScroll();
    }

    @Test
    public void poisAheadFollowTheCarAndTheSpeedCameraAlertsUntilPassed() throws Exception {
        TravelActivity activity = startTravel(null);
        // Read through reflection so the SoundPool shadow can report which raw resources were
        // played.
        SoundPool sounds = ReflectionHelpers.getField(AlertSoundPlayer.getInstance(), "soundPool");
        // km 13 of the A1 southbound: the camera AV1 at km 15, the exit to Lodi further on
        drive(at(A1, 13.0), 2);
        drive(at(A1, 13.1), 2);
        waitFor("the POIs ahead", () -> listedIds(activity).contains("AV1"));
        assertTrue(listedIds(activity).contains("A1-X1"));
        // No dialog is shown yet under the tag the speed camera's dialog uses below.
        assertNull(shown(activity, "AbstractTravelActivity"));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.alert_trap));

        // 600 m before the camera (500 m plus 3 s at its 130 km/h) its dialog opens with the sound
        for (double km = 13.3; km < 14.6; km += 0.2) {
            // Seven fixes from km 13.3 to about 14.5. The last lies about 500 m before the camera,
            // inside the 600 m alert distance.
            drive(at(A1, km), 2);
        }
        waitFor("the speed camera's dialog", () -> shown(activity, "AbstractTravelActivity") instanceof AutoveloxDialogFragment);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.alert_trap));

        for (double km = 14.8; km < 15.5; km += 0.2) {
            // Four fixes from km 14.8 to 15.4 carry the car 400 m past the camera. Its dialog then
            // closes and it leaves the list, while the exit further on stays.
            drive(at(A1, km), 2);
        }
        waitFor("the dialog closed", () -> shown(activity, "AbstractTravelActivity") == null);
        assertFalse(listedIds(activity).contains("AV1"));
        assertTrue(listedIds(activity).contains("A1-X1"));
    }

    @Test
    public void theServiceAreaPanelShowsTheFuelPricesAndMarksTheCheapest() throws Exception {
        TravelActivity activity = startTravel(null);
        // the A14's service area SA11 at km 25, the first POI ahead
        drive(at(A14, 12), 2);
        drive(at(A14, 12.1), 2);
        TextView title = activity.findViewById(R.id.travel_street_poi_title_subtitle);
        waitFor("the service area ahead", () -> title.getText().toString().contains("Santerno"));
        // Tapping the header icon opens the service area panel.
        activity.findViewById(R.id.travel_street_poi_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View panel = shown(activity, ServiceAreaListDialogFragment.TAG).getView();
        TextView gasoline = panel.findViewById(R.id.gasoline_price_text);
        TextView diesel = panel.findViewById(R.id.diesel_price_text);
        // Prices fill in after the panel opens, so both texts must be non-empty before their
        // colours are checked.
        waitFor("the prices", () -> gasoline.length() > 0 && diesel.length() > 0);
        int best = app.getResources().getColor(it.obtazo.R.color.best_price_text_color);
        assertEquals(best, gasoline.getCurrentTextColor());
        assertEquals(best, diesel.getCurrentTextColor());
    }

    @Test
    public void aTutorZoneIsAnnouncedAndShowsTheAverageSpeed() throws Exception {
        TravelActivity activity = startTravel(null);
        // the A14's zone T3 runs from km 60 to km 95; a fix every 33 s 1 km further is 30 m/s
        for (double km = 57; km < 63; km += 1) {
            // Six fixes from km 57 to 62 cross the zone's entry at km 60; 1 km per 33 s is 1000/33
            // ≈ 30.3 m/s ≈ 109 km/h.
            drive(at(A14, km), 33);
        }
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        waitFor("the entry announced", () -> app.getString(R.string.travel_tutor_enter).equals(tts.getLastSpokenText()));
        for (double km = 63; km < 70; km += 1) {
            drive(at(A14, km), 33);
        }
        // After fixes up to km 69, the shown average is read as an integer. The tolerance of 10
        // around 108 accepts 98 to 118, which holds the 109 km/h the fixes imply.
        int average = Integer.parseInt(((TextView) activity.findViewById(R.id.tutor_media_speed_value)).getText().toString());
        assertEquals(108, average, 10);

        for (double km = 70; km < 98; km += 1) {
            // Fixes on to km 97 pass the zone's end at km 95, after which the exit is announced.
            drive(at(A14, km), 33);
        }
        waitFor("the exit announced", () -> app.getString(R.string.travel_tutor_exit).equals(tts.getLastSpokenText()));
    }

    @Test
    public void leavingThePathAsksTheServerForANewRoute() throws Exception {
        RouteBean route = new RouteBean();
        route.setPathId("travel-test-path");
        // A planned path from km 5 to 20 of the A1. The first fixes, at km 8 to 8.2, lie on it, so
        // the path id is kept.
        route.setGeometry(polyline6(at(A1, 5), at(A1, 20)));
        TravelActivity activity = startTravel(route);
        drive(at(A1, 8), 2);
        drive(at(A1, 8.1), 2);
        drive(at(A1, 8.2), 2);
        assertEquals("travel-test-path", activity.getCurrentRoute().getPathId());

        // off the A1 eastwards, well beyond the 300 m tolerance
        LatLng off = at(A1, 8.2);
        for (int k = 1; k <= 3; k++) {
            // Each step adds 0.01° of longitude, roughly 780 m at this latitude, so the three
            // fixes lie about 0.8, 1.6 and 2.3 km east of the last point on the line.
            drive(new LatLng(off.latitude, off.longitude + 0.01 * k), 2);
        }
        // The current route takes a new path id once the rerouting answer arrives.
        waitFor("the new route", () -> !"travel-test-path".equals(activity.getCurrentRoute().getPathId()));
        String newPath = activity.getCurrentRoute().getPathId();
        assertNotNull(newPath);
        // Reading one byte from the new path's load address shows the stub server holds it; an
        // HTTP error status would make openStream throw.
        assertTrue(new URL("http://traffic-dev.mobile.example/path/load/" + newPath).openStream().read() >= 0);
    }

    @Test
    public void aRecordedTravelIsUploadedAndSaved() throws Exception {
        TravelActivity activity = startTravel(null);
        for (double km = 3; km < 6; km += 0.5) {
            // Six fixes from km 3 to 5.5, 500 m every 17 s (about 29 m/s, close to the fixed 30
            // m/s), give the service a recorded track of about 100 s.
            drive(at(A1, km), 17);
        }
        assertTrue(service.isTracking());

        // Back while tracking asks whether to interrupt the recording; answering yes ends it and
        // opens the recap.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        InterruptedRecordingDialogFragment interrupted = (InterruptedRecordingDialogFragment) shown(activity, InterruptedRecordingDialogFragment.TAG);
        interrupted.getView().findViewById(R.id.textView_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RouteRecapDialogFragment recap = (RouteRecapDialogFragment) shown(activity, RouteRecapDialogFragment.TAG);
        assertNotNull(recap);
        // The recap's result container shows once the upload has finished, and by then tracking is
        // off.
        waitFor("the uploaded track", () -> recap.getView().findViewById(R.id.result_route_container).isShown());
        assertFalse(service.isTracking());
        String label = ((TextView) recap.getView().findViewById(R.id.recap_route_label)).getText().toString();
        assertNotEquals("", label);

        // Saving leads on to the dialog that asks for the route's name.
        recap.getView().findViewById(R.id.btn_route_save).performClick();
        waitFor("the saved route", () -> shown(activity, NewEditRouteNameDialogFragment.TAG) != null);
    }
}
