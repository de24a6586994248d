/*
 * Checks ReminderSync saving a route with its reminder, both on the server that StubServer starts
 * and in the local database. Each test gets its own ANDROID_ID and a fixed push token. It builds a
 * Milano–Bologna route from the server's routing answer through RouteMapper, then calls saveRoute
 * or syncReminder with an Outcome that records which callback fired. Server state is read back
 * through getReminderList, and local state through the application's AppDatabase. Network answers
 * are delivered through the main looper, so await alternates looper idling with short latch waits.
 */
package it.lorravio.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.LorraVioApplication;
import it.lorravio.data.RouteBean;
import it.lorravio.db.AppDatabase;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.routing.RouteMapper;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.Reminder;
import it.openreply.qmaplibrary.net.model.ReminderList;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.task.GetReminderListTask;
import it.openreply.qmaplibrary.net.task.GetRouteTask;
import it.openreply.qmaplibrary.net.task.PostInitPushTask;
import it.openreply.qmaplibrary.utils.JSONUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Saving a route with its reminder: on the server (route and the device's reminders) and in the local database. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSyncTest {

    /**
     * Shared across tests and incremented before use, so the device ids run paths-1, paths-2 and
     * so on.
     */
    private static int device;
    private Context context;
    private AppDatabase db;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A device of its own for each test: the server keeps the reminders per device.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "paths-" + ++device);
        // As the push registration leaves it.
        PreferencesManager.getInstance().setGcmToken("token-paths");
        // The application's database, in which saved routes and alarms are looked up after each
        // sync.
        db = LorraVioApplication.getInstance().getServiceManager();
    }

    /**
     * Runs up to 400 rounds of idling plus a 50 ms wait, roughly 20 seconds in total, then fails
     * with "no answer" if the latch has not reached zero.
     */
    private static void await(CountDownLatch done) throws InterruptedException {
        for (int i = 0; i < 400 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("no answer", 0, done.getCount());
    }

    private RouteBean milanoBologna() throws InterruptedException {
        // A one-element array lets the anonymous listener hand back the routing answer.
        final RoutingData[] answer = new RoutingData[1];
        final CountDownLatch done = new CountDownLatch(1);
        NetworkService.getInstance().getRoute(new GetRouteTask.GetRouteListener() {
            @Override public void onPerformed(RoutingData data) { answer[0] = data; done.countDown(); }
            @Override public void onFailed(int code) { done.countDown(); }
            @Override public void onFailed(Throwable e) { done.countDown(); }
        }, new LatLng[]{new LatLng(45.464, 9.190), new LatLng(44.494, 11.343)}, context, true);
        await(done);
        // The routing answer becomes a RouteBean, and the custom name given to it here is checked
        // after saving.
        RouteBean route = RouteMapper.toRoute(answer[0]);
        route.setCustomRouteName("Milano - Bologna");
        return route;
    }

    /** Registers the device's push token, as the service does at start. */
    private void registerDevice() throws Exception {
        // An empty reminder list with the same token as setUp, as the device's first registration.
        ReminderList list = new ReminderList();
        list.setToken("token-paths");
        list.setReminders(new ArrayList<Reminder>());
        list.setDev_type("android");
        final CountDownLatch done = new CountDownLatch(1);
        NetworkService.getInstance().postInitReminder(context, JSONUtils.convertToJsonString(list), new PostInitPushTask.PostInitPushListener() {
            @Override public void onPerformed(Void v) { done.countDown(); }
            @Override public void onFailed(int code) { done.countDown(); }
            @Override public void onFailed(Throwable e) { done.countDown(); }
        });
        await(done);
    }

    /** The device's reminders on the server; null when the device is unknown there. */
    private List<Reminder> serverReminders() throws InterruptedException {
        final List<Reminder>[] answer = new List[1];
        final CountDownLatch done = new CountDownLatch(1);
        NetworkService.getInstance().getReminderList(context, new GetReminderListTask.GetReminderListListener() {
            // A null list maps to null, which the unknown-device test expects. Failures also leave
            // the answer null.
            @Override public void onPerformed(ReminderList list) { answer[0] = list == null ? null : list.getReminders(); done.countDown(); }
            @Override public void onFailed(int code) { done.countDown(); }
            @Override public void onFailed(Throwable e) { done.countDown(); }
        }, "token-paths");
        await(done);
        return answer[0];
    }

    /**
     * Records which of the three callbacks ran and any route handed back; each callback counts the
     * latch down once.
     */
    static class Outcome implements ReminderSync.ReminderCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String result;
        RouteBean route;
        @Override public void onSaveFailed() { result = "save failed"; done.countDown(); }
        @Override public void onSuccessWithRoute(RouteBean r) { result = "route"; route = r; done.countDown(); }
        @Override public void onFailure() { result = "failure"; done.countDown(); }
    }

    private static Reminder mondayWednesdayFriday(String pathId) {
        Reminder reminder = new Reminder();
        reminder.setPathId(pathId);
        reminder.setDate("2026-12-16 06:30:00");
        // Days 1, 3 and 5 are what both the local and the server read-backs must return.
        reminder.setRecurringDays(Arrays.asList(1, 3, 5));
        return reminder;
    }

    @Test
    public void savedWithWeekdaysAndTimeIsStoredLocallyAndOnTheServer() throws Exception {
        // Registers the device first, so the server accepts its reminders.
        registerDevice();
        RouteBean route = milanoBologna();
        route.setAlarm(mondayWednesdayFriday(route.getPathId()));
        Outcome outcome = new Outcome();
        ReminderSync.getInstance().saveRoute(context, route, outcome);
        await(outcome.done);

        assertEquals("route", outcome.result);
        // A positive route id shows that the route was stored locally.
        assertTrue(outcome.route.getRouteId() > 0);
        RouteBean stored = db.getRouteDao().findByPathId(route.getPathId());
        assertEquals("Milano - Bologna", stored.getCustomRouteName());
        assertEquals(Arrays.asList(1, 3, 5), stored.getAlarm().getRecurringDays());
        List<Reminder> onServer = serverReminders();
        // Exactly one reminder is stored for this device, with the same path id, date and days as
        // the one sent.
        assertEquals(1, onServer.size());
        assertEquals(route.getPathId(), onServer.get(0).getPathId());
        assertEquals("2026-12-16 06:30:00", onServer.get(0).getDate());
        assertEquals(Arrays.asList(1, 3, 5), onServer.get(0).getRecurringDays());
    }

    @Test
    public void deviceUnknownToTheServerIsRegisteredAgainAndTheRouteKeptWithoutItsReminder() throws Exception {
        // No registration has happened yet, so the server answers null for this device.
        assertNull(serverReminders());
        RouteBean route = milanoBologna();
        route.setAlarm(mondayWednesdayFriday(route.getPathId()));
        Outcome outcome = new Outcome();
        ReminderSync.getInstance().saveRoute(context, route, outcome);
        await(outcome.done);

        // NRDB-1: the reminder is not sent again, the push registration is.
        assertEquals("failure", outcome.result);
        // Despite the failure callback, the route is stored locally without its alarm. The server
        // now lists zero reminders instead of null, which shows the device was registered.
        RouteBean stored = db.getRouteDao().findByPathId(route.getPathId());
        assertNotNull(stored);
        assertNull(stored.getAlarm());
        assertEquals(0, serverReminders().size());
    }

    @Test
    public void reminderSwitchedOffIsDeletedOnTheServerAndLocallyWhileTheRouteStays() throws Exception {
        registerDevice();
        RouteBean route = milanoBologna();
        Reminder reminder = mondayWednesdayFriday(route.getPathId());
        route.setAlarm(reminder);
        Outcome saved = new Outcome();
        ReminderSync.getInstance().saveRoute(context, route, saved);
        await(saved.done);
        assertEquals(1, serverReminders().size());

        // Edits the route returned by the first save, which carries its route id, by clearing its
        // alarm; the old reminder is passed to syncReminder separately.
        RouteBean edited = saved.route;
        edited.setAlarm(null);
        Outcome synced = new Outcome();
        ReminderSync.getInstance().syncReminder(context, edited, reminder, synced);
        await(synced.done);

        assertEquals("route", synced.result);
        assertEquals(0, serverReminders().size());
        // The alarm table is empty, while the route itself remains stored with no alarm.
        assertEquals(0, db.getAlarmDao().findAll().size());
        assertNull(db.getRouteDao().findByPathId(route.getPathId()).getAlarm());
    }
}
