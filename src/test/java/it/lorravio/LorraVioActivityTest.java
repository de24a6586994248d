/*
 * Each test builds a fresh LorraVioActivity on top of the service prepared in startService. It
 * drives the activity through view clicks, a synthetic swipe or direct calls, then checks views,
 * fragments, preferences or the favourites store. Robolectric's bind registry hands the same
 * service instance to the activity, so tests can compare the screen against the service's own
 * lists. Work posted to the main looper or done on other threads only completes inside idle, which
 * is why most steps are followed by an idle call.
 */
package it.lorravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidmapsextensions.Marker;

import it.lorravio.activity.SocialBridgeActivity;
import it.lorravio.activity.InfoActivity;
import it.lorravio.data.SavedDestination;
import it.lorravio.fragment.dialog.ChooseDestinationPathDialogFragment;
import it.lorravio.fragment.dialog.ServiceAreaDialogFragment;
import it.lorravio.fragment.main.HomeFragment;
import it.lorravio.fragment.main.MyWayFragment;
import it.lorravio.fragment.main.SettingsFragment;
import it.lorravio.fragment.main.WebViewSectionFragment;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.service.GcmLorravioService;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.showcase.MyWayShowcaseView;
import it.obtazo.fragment.base.LorraVioMapFragment;
import it.openreply.qmaplibrary.net.model.AutoveloxBean;
import it.openreply.qmaplibrary.net.model.ServiceAreaBean;
import it.openreply.qmaplibrary.net.model.Destination;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

/**
 * The main screen as a user reaches it: the service bound with the stub server's data and a GPS fix
 * near Turin, then LorraVioActivity with its sliding menu and home map.
 */
@RunWith(RobolectricTestRunner.class)
public class LorraVioActivityTest {

    /**
     * The Robolectric application, used to grant permissions, register the bind and reach the
     * location and notification managers.
     */
    private Application app;
    /**
     * Built once per test in startService; tests read its POI list and comfort messages as the
     * expected data.
     */
    private LorraVioService service;

    @Before
    public void startService() {
        // Started before the service is built, so requests the service makes while starting
        // already find the stub server running.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted before the service is created, so any location permission check it makes during
        // creation passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // create() then onStartCommand with flags 0 and start id 1, as if the service had been
        // started.
        service = Robolectric.buildService(LorraVioService.class).create().startCommand(0, 1).get();
        // From here on, any bindService for this component gets this instance's binder, so the
        // activity talks to the same service the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LorraVioService.class), service.onBind(new Intent()));
        idle(2);
        // The fix is set at 45.07 N, 7.68 E. The favourite tests measure distances from this
        // point, about 126 km in a straight line to the Milan destination.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.07);
        fix.setLongitude(7.68);
        fix.setAccuracy(5f);
        // Both time stamps come from the current clocks, so any code that checks the fix's age
        // sees it as fresh.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix through the shadow LocationManager as a GPS update.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Gives the service time to handle the fix before any activity starts.
        idle(2);
    }

    private LorraVioActivity launch(Intent intent) {
        // setup() runs the activity through create, start, resume and visible, and the idle then
        // lets its requests and posted work finish.
        LorraVioActivity activity = Robolectric.buildActivity(LorraVioActivity.class, intent).setup().get();
        idle(4);
        return activity;
    }

    private static Fragment section(LorraVioActivity activity) {
        // The container id comes from the it.obtazo R class, not the app's R used for the other
        // ids.
        return activity.getSupportFragmentManager().findFragmentById(it.obtazo.R.id.fragment_container);
    }

    /** Runs the main looper while the app's background tasks answer. */
    public static void idle(int seconds) {
        // Four steps per second: idle(2) advances the looper clock by 8 × 250 ms = 2 s and sleeps
        // 8 × 50 ms = 400 ms of real time.
        for (int i = 0; i < seconds * 4; i++) {
            // Moves the looper clock forward and runs every task that falls due within those 250
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                // The real sleep gives background threads time to post their results, which the
                // next idleFor then runs.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void menuListsTheConfigItemsAndAPickSwitchesTheSection() {
        LorraVioActivity activity = launch(new Intent());
        ViewGroup withIcon = activity.findViewById(R.id.menu_list_with_icon);
        ViewGroup noIcon = activity.findViewById(R.id.menu_list_no_icon);
        // MWY and TLC come with icons; TUT, INF, CAN and TRK are text only
        assertEquals(2, withIcon.getChildCount());
        // Six menu items in total, split 2 with an icon and 4 without.
        assertEquals(4, noIcon.getChildCount());
        // the rows stack down the menu, each as wide as the list
        View webcam = withIcon.getChildAt(1);
        // A width above zero shows that layout has run, so the geometry checks that follow are
        // meaningful.
        assertTrue(webcam.getWidth() > 0 && webcam.getWidth() == withIcon.getWidth());
        // The second row starts at or below the bottom of the first, so the rows do not overlap.
        assertTrue(webcam.getTop() >= withIcon.getChildAt(0).getBottom());
        assertEquals("Tutor", ((TextView) noIcon.getChildAt(0).findViewById(R.id.item_main_menu_text)).getText().toString());

        // The first text-only row is the Tutor item; the idle lets the fragment transaction
        // commit.
        noIcon.getChildAt(0).performClick();
        idle(1);
        assertTrue(section(activity) instanceof WebViewSectionFragment);
        android.webkit.WebView web = section(activity).getView().findViewById(R.id.webview_generic);
        // The shadow records the URL the web view was last asked to load.
        assertEquals("http://www2.roadinfo.example/pages/tutor", shadowOf(web).getLastLoadedUrl());

        // The first icon row is expected to replace the web section with MyWayFragment.
        withIcon.getChildAt(0).performClick();
        idle(1);
        assertTrue(section(activity) instanceof MyWayFragment);
    }

    @Test
    public void homeMapShowsTheServerPoisAndATapOpensTheirCard() {
        LorraVioActivity activity = launch(new Intent());
        HomeFragment home = (HomeFragment) section(activity);
        // The map is a child fragment of HomeFragment, so it is found through the child fragment
        // manager, not the activity's.
        LorraVioMapFragment map = (LorraVioMapFragment) home.getChildFragmentManager().findFragmentById(R.id.fragment_map_home);
        AutoveloxBean camera = null;
        for (POI poi : service.getAggregatedPOIList()) {
            // Every POI the service holds must have a marker; the failure message is the POI's
            // complex id.
            assertNotNull(poi.getComplexId(), map.getMarkerByPOI(poi));
            // If several speed cameras have a positive limit, the last one in the list is kept.
            if (poi instanceof AutoveloxBean && ((AutoveloxBean) poi).getSpeedLimit() > 0) {
                camera = (AutoveloxBean) poi;
            }
        }

        // Triggers the marker-click path as a tap on that POI's marker would.
        map.clickMarkerByPOI(camera);
        idle(1);
        View card = activity.findViewById(R.id.poi_info_card_container);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(camera.getTitle(), ((TextView) card.findViewById(R.id.tv_poi_title)).getText().toString());
        TextView speed = card.findViewById(R.id.alert_speed);
        assertEquals(View.VISIBLE, speed.getVisibility());
        // The speed text is the limit as a plain decimal, so a limit of 130 must read "130".
        assertEquals("" + camera.getSpeedLimit(), speed.getText().toString());

        card.findViewById(R.id.btn_box_toogle).performClick();
        // Checked with no idle in between, so the card is expected to hide during the click
        // itself.
        assertEquals(View.GONE, card.getVisibility());

        ServiceAreaBean area = null;
        for (POI poi : service.getAggregatedPOIList()) {
            if (poi instanceof ServiceAreaBean) {
                area = (ServiceAreaBean) poi;
            }
        }
        // The same card view is reused, so its title must now change to the area's title.
        map.clickMarkerByPOI(area);
        idle(1);
        assertEquals(area.getTitle(), ((TextView) card.findViewById(R.id.tv_poi_title)).getText().toString());
        card.findViewById(R.id.btn_poi_detail).performClick();
        idle(1);
        // The detail button is expected to add the service-area dialog under its TAG.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ServiceAreaDialogFragment.TAG));
    }

    @Test
    public void filterHidesAPoiType() {
        LorraVioActivity activity = launch(new Intent());
        HomeFragment home = (HomeFragment) section(activity);
        LorraVioMapFragment map = (LorraVioMapFragment) home.getChildFragmentManager().findFragmentById(R.id.fragment_map_home);

        // The POI panel button opens the filter dialog, which is then found by its tag.
        activity.findViewById(R.id.map_btn_poi_panel).performClick();
        idle(1);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("POIFilterListDialogFragment");
        ListView filters = dialog.getView().findViewById(R.id.filter_list);
        View row = null;
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with no convert view, so rows off screen are
            // found too. The switch toggled below belongs to this freshly built row, so the change
            // only takes effect through listeners the adapter attached to it.
            View candidate = filters.getAdapter().getView(i, null, filters);
            if ("Autovelox e tutor".equals(((TextView) candidate.findViewById(R.id.label_switch)).getText().toString())) {
                row = candidate;
            }
        }
        CompoundButton toggle = row.findViewById(R.id.switch_poi);
        // The filter starts enabled; turning it off should hide every speed-control marker.
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        idle(1);

        for (POI poi : service.getAggregatedPOIList()) {
            Marker marker = map.getMarkerByPOI(poi);
            // Speed controls are POIs whose type starts with "autovelox" or is exactly "tutor".
            boolean control = poi.getType().startsWith("autovelox") || poi.getType().equals("tutor");
            if (control) {
                assertFalse(poi.getComplexId(), marker.isVisible());
            }
        }
        // The off state must also be stored under the filter key, not only reflected on the map.
        assertFalse(it.lorravio.preferences.PoiFilterPreferences.isFilterEnabled(activity, "filtro_CONTROLLI"));
    }

    @Test
    public void favouriteShowsItsTimeAndDistance() {
        Destination milan = new Destination();
        milan.setLat("45.4642");
        milan.setLon("9.19");
        milan.setDisplayName("Milano");
        // Inserted before launch, so the home list already holds this favourite when it is first
        // built.
        LorraVioApplication.getInstance().getServiceManager().getFavoriteDao().insert(new SavedDestination(milan, 1, "Casa", "ico_home_0_avvio"));

        LorraVioActivity activity = launch(new Intent());
        ViewGroup favourites = activity.findViewById(R.id.home_list_favorites);
        View row = favourites.getChildAt(0);
        assertEquals("Casa", ((TextView) row.findViewById(R.id.home_item_favorite_name)).getText().toString());
        String time = ((TextView) row.findViewById(R.id.home_item_favorite_time)).getText().toString();
        String distance = ((TextView) row.findViewById(R.id.home_item_favorite_distance)).getText().toString();
        // A value such as "1 ora 45 min" passes; the hours part must be present, even when it is
        // 0.
        assertTrue(time, time.matches("\\d+ ora \\d+ min"));
        // by road, at least the straight line from the fix (about 126 km)
        assertTrue(distance, distance.matches("\\d+ Km") && Integer.parseInt(distance.split(" ")[0]) >= 126);
    }

    @Test
    public void homeTutorialPointsAtItsButtonWithTheArrowBelowItsMessage() {
        LorraVioActivity activity = launch(new Intent());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The overlay is expected to be the last child the decor view holds, that is, the one
        // drawn on top.
        View showcase = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(showcase instanceof MyWayShowcaseView);
        // the button lies below the message, so only the arrow under it shows
        assertEquals(View.GONE, showcase.findViewById(R.id.upper_arrow).getVisibility());
        assertEquals(View.VISIBLE, showcase.findViewById(R.id.bottom_arrow).getVisibility());
        // isShown also requires every ancestor to be visible, so this checks the whole overlay is
        // showing, not only the text view.
        assertTrue(showcase.findViewById(R.id.message).isShown());
    }

    @Test
    public void settingsSwitchesPersist() {
        LorraVioActivity activity = launch(new Intent());
        activity.findViewById(R.id.menu_btn_settings).performClick();
        idle(1);
        assertTrue(section(activity) instanceof SettingsFragment);
        CompoundButton speaker = section(activity).getView().findViewById(R.id.setting_speaker);
        // The speaker setting starts on; performClick both toggles it and notifies its listener.
        assertTrue(speaker.isChecked());
        speaker.performClick();

        // Leaving the settings screen is the step expected to store the change.
        activity.onBackPressed();
        idle(1);
        // Reloads preferences from storage, so the check reads the saved value rather than one
        // held in memory.
        PreferencesManager.getInstance().load(app);
        assertFalse(PreferencesManager.getInstance().getFlag(PreferencesManager.FlagKey.SPEAKER));
        activity.findViewById(R.id.menu_btn_settings).performClick();
        idle(1);
        // Reopening settings must show the stored value, unchecked.
        assertFalse(((CompoundButton) section(activity).getView().findViewById(R.id.setting_speaker)).isChecked());
    }

    /** A finger from x0 to x1 along y (the view's coordinates) in 90 ms; x0 == x1 is a tap. */
    public static void swipe(View target, int x0, int x1, int y) {
        // Every event shares t as its down time; the eight moves are 10 ms apart and the up event
        // comes at t + 90.
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 8; i++) {
            // Integer steps of one eighth; for x0 = 300 and x1 = 20, x goes 265, 230, … down to 20
            // at i = 8.
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x1, y, 0));
        // the list's animations run on the clock, not the looper
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Runs the tasks on the main looper that are due at the advanced time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteSwipedAwayInTheSettingsIsDeletedAndTheSlotsKeepTheirIcons() {
        Destination milan = new Destination();
        milan.setLat("45.4642");
        milan.setLon("9.19");
        milan.setDisplayName("Milano");
        LorraVioApplication.getInstance().getServiceManager().getFavoriteDao().insert(new SavedDestination(milan, 1, "Casa", "ico_home_0_avvio"));
        // Set before launch, so the activity reads this flag during startup.
        PreferencesManager.getInstance().setFlag(PreferencesManager.FlagKey.HOME_FRAGMENT_TUTORIAL, true);
        LorraVioActivity activity = launch(new Intent());
        activity.findViewById(R.id.menu_btn_settings).performClick();
        idle(1);
        ListView list = section(activity).getView().findViewById(R.id.settings_list_favorites);
        int[] at = new int[2];
        list.getChildAt(0).getLocationOnScreen(at);
        // The vertical middle of the first row, in screen coordinates. The swipe goes to the decor
        // view, so it relies on the decor's coordinates matching the screen's.
        int y = at[1] + list.getChildAt(0).getHeight() / 2;

        // Right to left across the first row, from x 300 to x 20.
        swipe(activity.getWindow().getDecorView(), 300, 20, y);
        // Clicking the swiped row's container is expected to delete the favourite.
        list.getChildAt(0).findViewById(R.id.item_container).performClick();
        idle(1);
        assertTrue(LorraVioApplication.getInstance().getServiceManager().getFavoriteDao().findAll().isEmpty());
        for (int i = 0; i < 2; i++) {
            // Both of the first two slots must still show an icon drawable after the delete.
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.label_favorite_icon)).getDrawable());
        }
        // a tap still picks the slot's address
        swipe(activity.getWindow().getDecorView(), 160, 160, y);
        // The address picker is expected under SettingsFragment.TAG, which is the tag used to look
        // it up here.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG) instanceof ChooseDestinationPathDialogFragment);
    }

    @Test
    public void infoShowsTheAppVersion() {
        LorraVioActivity activity = launch(new Intent());
        activity.findViewById(R.id.menu_btn_settings).performClick();
        idle(1);
        section(activity).getView().findViewById(R.id.info_link).performClick();
        // Robolectric only records the started intent, so the test builds InfoActivity from it.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(1);
        String version = ((TextView) info.findViewById(R.id.info_version)).getText().toString();
        // Only the start of the text is compared, so anything after the build number is allowed.
        assertTrue(version, version.startsWith("ver. 2.1.6 build 74"));
    }

    @Test
    public void comfortButtonOpensTheServiceMessages() {
        LorraVioActivity activity = launch(new Intent());
        View button = activity.findViewById(R.id.home_action_bar_btn_comfort_message);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle(1);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("ComfortDialogFragment");
        ViewGroup list = dialog.getView().findViewById(R.id.comfort_list);
        // One child view per comfort message the service holds.
        assertEquals(service.getComfortMessage().getList().size(), list.getChildCount());
    }

    @Test
    public void myWayTruckPushOpensTheTruckSection() {
        // The controller is kept instead of calling launch, so a new intent can be delivered to
        // this same activity later.
        ActivityController<LorraVioActivity> main = Robolectric.buildActivity(LorraVioActivity.class, new Intent()).setup();
        idle(4);
        Bundle push = new Bundle();
        push.putString("type", "mywaytruck");
        push.putString("message", "Nuovi parcheggi per mezzi pesanti");
        // Feeds the push straight into the messaging service with the type "mywaytruck".
        Robolectric.buildService(GcmLorravioService.class).create().get().onMessageReceived("sender", push);

        // the notification's tap goes through the bridge to the open main screen
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // Takes the intent wrapped in the first notification's content PendingIntent.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        SocialBridgeActivity bridge = Robolectric.buildActivity(SocialBridgeActivity.class, tap).setup().get();
        // The bridge's next activity intent goes to the running main activity through newIntent,
        // not to a new instance.
        main.newIntent(shadowOf(bridge).getNextStartedActivity());
        idle(2);

        assertTrue(section(main.get()) instanceof WebViewSectionFragment);
        android.webkit.WebView web = section(main.get()).getView().findViewById(R.id.webview_generic);
        // The truck item's page must be the URL the web view loaded.
        assertEquals("http://www2.roadinfo.example/pages/truck", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void deepLinkOpensItsSection() {
        // MWY is the same item code as the first icon row, which also opens MyWayFragment; launch
        // idles before the check.
        LorraVioActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("truck://open/local/section?id=MWY")));
        assertTrue(section(activity) instanceof MyWayFragment);
    }
}
