/*
 * Tests PathActivity against the stub server. It picks addresses through the destination search
 * dialog, reads the computed route in the list and its summary, saves a route with a weekday
 * reminder, and reopens and deletes a saved route. The stub server starts once per class, and each
 * test binds its own LorraVioService into the application so the activity reaches that service.
 * The controller is destroyed after each test. Network answers arrive off the main thread, so
 * idleUntil polls a condition while draining the main looper. The choose and tapFirstSavedRoute
 * helpers wrap the repeated tap, type and wait steps.
 */
package it.lorravio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import com.google.android.gms.maps.model.LatLng;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import it.lorravio.LorraVioApplication;
import it.lorravio.data.RouteBean;
import it.lorravio.fragment.dialog.ChooseDestinationPathDialogFragment;
import it.lorravio.fragment.dialog.NewEditRouteNameDialogFragment;
import it.lorravio.fragment.path.CreatePathFragment;
import it.lorravio.fragment.path.PageSavePathsFragment;
import it.lorravio.db.AppDatabase;
import it.lorravio.links.ReminderSync;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.routing.RouteMapper;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.Reminder;
import it.openreply.qmaplibrary.net.model.ReminderList;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.task.GetReminderListTask;
import it.openreply.qmaplibrary.net.task.GetRouteTask;
import it.lorravio.fragment.path.PathSummaryFragment;
import it.lorravio.routing.RouteMapperTest;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.open.androidlab.ui.base.LinearListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The path screens: a route built from two searched addresses, its summary. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RouteMapperTest.NamedGeocoder.class)
public class PathActivityTest {

    /**
     * Started once for all tests in the class.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Null until startService runs. stopService dereferences it after every test, so every test
     * must start it, directly or through startPathScreen.
     */
    private ServiceController<LorraVioService> service;

    @After
    public void stopService() {
        service.destroy();
    }

    /** The path screen, bound to the app's service as on a device. */
    private PathActivity startPathScreen() {
        // Reuses a service the test already started, as the deletion test does, and also serves a
        // second screen built in the same test.
        if (service == null) {
            startService();
        }
        // setup takes the activity through create, start and resume, so its bind reaches the
        // service registered in startService.
        return Robolectric.buildActivity(PathActivity.class).setup().get();
    }

    private void startService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(LorraVioService.class).create();
        // onBind(null) supplies the binder given to any bindService for LorraVioService. The
        // service is created here but no start command is sent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LorraVioService.class), service.get().onBind(null));
    }

    /**
     * Up to 400 rounds of 50 ms sleeps, about 20 seconds plus idle time. Draining the main looper
     * each round lets callbacks posted from network threads run. The final check fails with "timed
     * out" if the condition still does not hold.
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    /** Taps the slot, types the address in the search dialog and takes its first suggestion; gives how many were listed. */
    private static int choose(final PathActivity activity, int slot, String address) throws Exception {
        ((LinearListView) activity.findViewById(R.id.list_drag)).getChildAt(slot).performClick();
        // The idle lets the click attach the search dialog fragment, which is then found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ChooseDestinationPathDialogFragment.TAG)).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_destination)).setText(address);
        final ListView suggestions = (ListView) dialog.findViewById(R.id.choose_destination_suggestions_list);
        // Suggestions come from an asynchronous search, so the test waits until the list is
        // visible and non-empty.
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() > 0; }
        });
        // The count is taken before the item click so it reflects this one search.
        int listed = suggestions.getAdapter().getCount();
        // Position 0 with a null view selects the first suggestion for the tapped slot.
        suggestions.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return listed;
    }

    @Test
    public void placeFoundByTheBoundedAndTheUnboundedSearchIsListedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the screen starts, so the simulated fix below can reach the search.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PathActivity activity = startPathScreen();
        // a fix in Milano puts Via Roma inside the bounded pass too
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.47);
        fix.setLongitude(9.18);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Exactly one suggestion is expected. The same place returned by both the bounded and the
        // unbounded pass must appear once.
        assertEquals(1, choose(activity, 0, "Via Roma 1, Milano"));
    }

    @Test
    public void routeBetweenTwoSearchedAddressesShowsInTheSummary() throws Exception {
        final PathActivity activity = startPathScreen();
        // Slots 0 and 1 take the two endpoints whose route the list then shows.
        choose(activity, 0, "Via Roma 1, Milano");
        choose(activity, 1, "Via Emilia, Bologna");
        final TextView distance = (TextView) activity.findViewById(R.id.tv_first_path_distance);
        // The distance text stays empty until the route answer arrives.
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return distance.getText().length() > 0; }
        });
        // Milano to Bologna on the A1, about 200 km in two hours.
        String shown = distance.getText().toString();
        // The pattern accepts 200 to 299 km with at most one decimal digit, for example "215 km"
        // or "201.4 km", but not "198 km".
        assertTrue(shown, shown.matches("2\\d\\d(\\.\\d)? km"));
        // Only the leading "2 ore" is checked, so any minutes may follow.
        assertTrue(((TextView) activity.findViewById(R.id.tv_first_path_duration)).getText().toString().startsWith("2 ore"));
        LinearListView roads = (LinearListView) activity.findViewById(R.id.linear_list_path_steps);
        assertEquals("A1 Milano-Napoli", ((TextView) roads.getChildAt(0)).getText().toString());
        View result = activity.findViewById(R.id.path_retrieved_container);
        // Idling after the lookup lets layout give the container a height before it is checked as
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isShown() && result.getHeight() > 0);

        // Clicking the result opens PathSummaryFragment, which is found by its tag.
        result.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PathSummaryFragment summary = (PathSummaryFragment) activity.getSupportFragmentManager().findFragmentByTag(PathSummaryFragment.TAG);
        View view = summary.getView();
        // The summary must show exactly the same distance string as the list.
        assertEquals(shown, ((TextView) view.findViewById(R.id.summary_distance_tv)).getText().toString());
        assertEquals("Via Roma, Milano", ((TextView) view.findViewById(R.id.route_from)).getText().toString());
        assertEquals("Via Emilia, Bologna", ((TextView) view.findViewById(R.id.route_to)).getText().toString());
        // Between the start and end items: the highway and the exit that leaves it.
        ListView steps = (ListView) view.findViewById(R.id.summary_lv);
        assertEquals(2, steps.getAdapter().getCount());
        // Rows are built with the adapter's getView, so the check does not need the ListView to
        // have laid out its children.
        assertEquals("A1 Milano-Napoli direzione Napoli", ((TextView) steps.getAdapter().getView(0, null, steps).findViewById(R.id.address_tv)).getText().toString());
        assertEquals("Uscita Bologna", ((TextView) steps.getAdapter().getView(1, null, steps).findViewById(R.id.address_tv)).getText().toString());
        // The events on the route's carriageway: the queue at A1 km 8 towards Napoli.
        final TextView events = (TextView) view.findViewById(R.id.summary_event);
        // The event count loads after the route, so it is polled rather than read once.
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return events.getText().toString().equals("1 evento sul percorso"); }
        });
    }

    @Test
    public void routeSavedFromTheSummaryWithWeekdaysAndTimeIsStoredWithItsReminder() throws Exception {
        final PathActivity activity = startPathScreen();
        choose(activity, 0, "Via Roma 1, Milano");
        choose(activity, 1, "Via Emilia, Bologna");
        final TextView distance = (TextView) activity.findViewById(R.id.tv_first_path_distance);
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return distance.getText().length() > 0; }
        });
        // This is the same route setup as the summary test. The summary's save control then opens
        // the route name dialog.
        activity.findViewById(R.id.path_retrieved_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.container_save_route).performClick();
        // The idle lets the name dialog fragment attach before it is found by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        final DialogFragment edit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(NewEditRouteNameDialogFragment.TAG);
        Dialog dialog = edit.getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_routename)).setText("Casa - Ufficio");
        ((CompoundButton) dialog.findViewById(R.id.switch_enable_warning_alert)).setChecked(true);
        // "Data" shows the date wheels, "Ripeti" the days again
        dialog.findViewById(R.id.toggle_specific_day_container).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.single_day_container).getVisibility());
        dialog.findViewById(R.id.toggle_all_days_container).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.all_day_container).getVisibility());
        // every day starts on: Monday and Friday stay
        for (int day : new int[]{R.id.checkbox_sunday, R.id.checkbox_tuesday, R.id.checkbox_wednesday, R.id.checkbox_thursday, R.id.checkbox_saturday}) {
            // Each click unchecks one day. Only Monday and Friday remain, and they are stored as
            // [1, 5].
            dialog.findViewById(day).performClick();
        }
        ((AbstractWheel) dialog.findViewById(R.id.hour)).setCurrentItem(7);
        ((AbstractWheel) dialog.findViewById(R.id.mins)).setCurrentItem(30);
        // Wheel items 7 and 30 set the time, and the stored date is later checked only for its
        // ":30:00" ending.
        dialog.findViewById(R.id.actionbar_save).performClick();
        // The dialog is removed once the save has finished, so waiting on isAdded covers the
        // asynchronous save.
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return !edit.isAdded(); }
        });
        // Index 0 is expected to be the route just saved.
        RouteBean saved = LorraVioApplication.getInstance().getServiceManager().getRouteDao().findAll(true).get(0);
        assertEquals("Casa - Ufficio", saved.getCustomRouteName());
        // The reminder is kept only once the server took it.
        assertEquals(Arrays.asList(1, 5), saved.getAlarm().getRecurringDays());
        assertTrue(saved.getAlarm().getDate().endsWith(":30:00"));
        // The summary shows the steps without changing the route it saves.
        assertEquals(5, saved.getInstructions().size());

        // back on the create screen, its tabs list the two searched places and the saved route
        activity.onBackPressed();
        // Back returns to CreatePathFragment, whose two tab lists are read from its view.
        shadowOf(Looper.getMainLooper()).idle();
        View pages = activity.getSupportFragmentManager().findFragmentByTag(CreatePathFragment.TAG).getView();
        // Two recent destinations come from the two searched addresses; one saved path comes from
        // the save above.
        assertEquals(2, ((ListView) pages.findViewById(R.id.lv_recent_destination)).getCount());
        assertEquals(1, ((ListView) pages.findViewById(R.id.mypaths_list)).getCount());

        // Reopened from the saved list, the dialog shows the saved days, and a save keeps them.
        final DialogFragment reopened = tapFirstSavedRoute(startPathScreen(), R.id.mypath_route_edit);
        assertTrue(((CompoundButton) reopened.getDialog().findViewById(R.id.checkbox_monday)).isChecked());
        assertFalse(((CompoundButton) reopened.getDialog().findViewById(R.id.checkbox_sunday)).isChecked());
        reopened.getDialog().findViewById(R.id.actionbar_save).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return !reopened.isAdded(); }
        });
        // The database is read again to confirm the re-save kept days [1, 5].
        assertEquals(Arrays.asList(1, 5), LorraVioApplication.getInstance().getServiceManager().getRouteDao().findAll(true).get(0).getAlarm().getRecurringDays());
    }

    /** Taps a button of the first saved route, once the list is loaded; returns the dialog it opens. */
    private static DialogFragment tapFirstSavedRoute(PathActivity activity, int button) throws Exception {
        final ListView paths = (ListView) activity.findViewById(R.id.mypaths_list);
        // The saved list's adapter is set only once the stored routes are loaded.
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return paths.getAdapter() != null; }
        });
        // A ListView creates its row views only after measure and layout, so a 480 by 800 pass is
        // forced to make getChildAt(0) non-null.
        paths.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        paths.layout(0, 0, 480, 800);
        paths.getChildAt(0).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The opened dialog is a child fragment of CreatePathFragment, added under
        // PageSavePathsFragment's tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CreatePathFragment.TAG)
                .getChildFragmentManager().findFragmentByTag(PageSavePathsFragment.TAG);
    }

    @Test
    public void savedRouteDeletedFromTheListIsRemovedLocallyAndOnTheServerWithItsReminder() throws Exception {
        // Starting the service here lets startPathScreen below reuse it instead of starting
        // another.
        startService();
        // the push registration of the service gives the token the reminders go with
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return PreferencesManager.getInstance().getString(PreferencesManager.StringKey.TOKEN_GCM) != null; }
        });
        final RoutingData[] answer = new RoutingData[1];
        // The route is fetched and saved through NetworkService and ReminderSync directly, so the
        // deletion is tested on a route the screens did not create.
        NetworkService.getInstance().getRoute(new GetRouteTask.GetRouteListener() {
            @Override public void onPerformed(RoutingData data) { answer[0] = data; }
            @Override public void onFailed(int code) { }
            @Override public void onFailed(Throwable e) { }
        }, new LatLng[]{new LatLng(45.464, 9.190), new LatLng(44.494, 11.343)}, RuntimeEnvironment.getApplication(), true);
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return answer[0] != null; }
        });
        // RouteMapper turns the routing answer into the stored RouteBean, and the reminder carries
        // the same path id as the route.
        final RouteBean route = RouteMapper.toRoute(answer[0]);
        route.setCustomRouteName("Casa - Ufficio");
        Reminder reminder = new Reminder();
        reminder.setPathId(route.getPathId());
        reminder.setDate("2026-12-16 06:30:00");
        reminder.setRecurringDays(Arrays.asList(1, 5));
        route.setAlarm(reminder);
        final boolean[] saved = new boolean[1];
        ReminderSync.getInstance().saveRoute(RuntimeEnvironment.getApplication(), route, new ReminderSync.ReminderCallback() {
            @Override public void onSaveFailed() { }
            // Success is recorded only when the returned route still carries its alarm.
            @Override public void onSuccessWithRoute(RouteBean r) { saved[0] = r.getAlarm() != null; }
            @Override public void onFailure() { }
        });
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return saved[0]; }
        });

        PathActivity activity = startPathScreen();
        final ListView paths = (ListView) activity.findViewById(R.id.mypaths_list);
        // The delete button opens a confirmation, and "yes" starts the removal.
        Dialog confirm = tapFirstSavedRoute(activity, R.id.mypath_route_delete).getDialog();
        confirm.findViewById(R.id.textView_yes).performClick();

        final AppDatabase db = LorraVioApplication.getInstance().getServiceManager();
        // The route table empties asynchronously, so it is polled. The following idle lets the
        // list refresh before its count is read.
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return db.getRouteDao().findAll().isEmpty(); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, paths.getCount());
        // The alarm table must also be empty, so the reminder goes with its route.
        assertTrue(db.getAlarmDao().findAll().isEmpty());
        final ReminderList[] onServer = new ReminderList[1];
        // The server's reminder list for the same token must be empty too.
        NetworkService.getInstance().getReminderList(activity, new GetReminderListTask.GetReminderListListener() {
            @Override public void onPerformed(ReminderList list) { onServer[0] = list; }
            @Override public void onFailed(int code) { }
            @Override public void onFailed(Throwable e) { }
        }, PreferencesManager.getInstance().getString(PreferencesManager.StringKey.TOKEN_GCM));
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return onServer[0] != null; }
        });
        assertTrue(onServer[0].getReminders().isEmpty());
    }
}
