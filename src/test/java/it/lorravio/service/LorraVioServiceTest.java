/*
 * Tests LorraVioService against the stub server. It covers binding through
 * LorraVioServiceConnector with events fanned out by ServiceEventDispatcher, dataset download and
 * cached reload, GPX recording and upload, GCM token registration, and push notifications. The
 * class is both the connector's and the dispatcher's listener. onServiceReady builds the
 * dispatcher with the activity a test set beforehand, and the callbacks record fixes and POI lists
 * for waitFor to poll. Each service built by startService is kept and destroyed after the test.
 * Some tests share server state, such as the device's push registration, so they reset it through
 * the server's reminder URL before relying on it.
 */
package it.lorravio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.PathActivity;
import it.lorravio.data.RouteBean;
import it.lorravio.gcm.GcmPostManager;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.receiver.listener.ServiceEventDispatcher;
import it.lorravio.ui.support.LorraVioServiceConnector;
import it.open.androidlab.util.InternalStorage;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.model.WebcamList;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.net.task.GetRouteCreateGpxTask;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.preference.TimestampPref;
import it.openreply.qmaplibrary.utils.UDIDUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/**
 * LorraVioService as the app runs it, against the stub server: bound through the connector, its
 * events fanned out by ServiceEventDispatcher, its datasets, route upload and push registration.
 */
@RunWith(RobolectricTestRunner.class)
public class LorraVioServiceTest implements ServiceEventDispatcher.DispatcherListener, LorraVioServiceConnector.ServiceListener {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keeps every controller startService builds so stopServices can destroy each one after the
     * test.
     */
    private final List<ServiceController<LorraVioService>> started = new ArrayList<>();
    /**
     * Filled by listener callbacks while the test thread reads them in waitFor, so copy-on-write
     * lists avoid concurrent modification on iteration.
     */
    private final List<Location> fixes = new CopyOnWriteArrayList<>();
    private final List<List<POI>> poiUpdates = new CopyOnWriteArrayList<>();
    /**
     * Must be set before binding, because onServiceReady hands it to the dispatcher.
     */
    private Activity activity;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void stopServices() {
        for (ServiceController<LorraVioService> c : started) {
            c.destroy();
        }
    }

    /**
     * Only create() is run, so the service gets onCreate but no start command.
     */
    private LorraVioService startService() {
        ServiceController<LorraVioService> c = Robolectric.buildService(LorraVioService.class).create();
        started.add(c);
        return c.get();
    }

    /** Polls the condition, running the main looper in between, for at most 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 30 s from the call; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Each fix gets the current time and 10 m accuracy.
     */
    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void locationFixAndPoiUpdateReachTheBoundActivity() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorraVioService service = startService();
        // Registers the service's binder for its component, so the connector's bindService
        // receives this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LorraVioService.class), service.onBind(null));
        LorraVioServiceConnector connector = new LorraVioServiceConnector(activity, this);
        connector.start();
        // Idling delivers the connection callback, which calls onServiceReady and registers the
        // dispatcher.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connector.isBound());

        // The simulated fix goes through the LocationManager to the service and the dispatcher,
        // ending in onLocationChanged here.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(44.5, 11.3));
        waitFor("the fix", () -> !fixes.isEmpty());
        assertEquals(44.5, fixes.get(0).getLatitude(), 1e-9);

        // An empty list may arrive first, so only a non-empty latest update ends the wait.
        waitFor("a POI update", () -> !poiUpdates.isEmpty() && !poiUpdates.get(poiUpdates.size() - 1).isEmpty());
    }

    @Test
    public void configDownloadsTheDatasetsAndASecondStartReadsTheirFiles() throws Exception {
        final LorraVioService first = startService();
        // Each pair maps a dataset's type in the POI config to the CONFIG_KEY name under which its
        // timestamp is stored; there are ten.
        final String[][] datasets = {{"telecamere", "TELECAMERE"}, {"telecamere_ads", "TELECAMERE_ADS"}, {"punti_blu", "PUNTI_BLU"},
                {"service_area", "AREA_SERVIZIO"}, {"tutor", "TUTOR"}, {"autovelox", "AUTOVELOX"}, {"wonderful_country", "WONDERFUL_COUNTRY"},
                {"work", "WORK"}, {"generic_poi", "GENERIC_POI"}, {"sos_road", "SOS_ROAD"}};
        // False while the config is absent or any stored timestamp differs from the config's, so
        // the wait ends only once all ten are saved.
        waitFor("every dataset stored with the config's date", () -> {
            for (String[] d : datasets) {
                if (QMapConfiguration.getPOIConfig() == null || TimestampPref.getTimestamp(app, TimestampPref.CONFIG_KEY.valueOf(d[1]))
                        != QMapConfiguration.getPOIConfig().getItemByType(d[0]).getTimestamp()) {
                    return false;
                }
            }
            return true;
        });
        waitFor("the webcams in memory", () -> !first.getWebcamListOrEmpty().getTelecamere().isEmpty());
        assertTrue(first.getWebcamListOrEmpty().getTelecamere().size() > 1);

        // The cached file is cut to one webcam: a second start that shows one webcam read the file.
        WebcamList cached = (WebcamList) InternalStorage.readObject(app, "telecamere");
        cached.setTelecamere(new ArrayList<>(cached.getTelecamere().subList(0, 1)));
        InternalStorage.writeObject(app, "telecamere", cached);

        final LorraVioService second = startService();
        // isDataReady is polled as the signal that the second service has loaded its data.
        waitFor("the second start's data", second::isDataReady);
        assertEquals(1, second.getWebcamListOrEmpty().getTelecamere().size());
        // Blue points still load, from a file left untouched.
        assertFalse(second.getPuntiBluOrEmpty().isEmpty());
    }

    @Test
    public void recordedRouteIsUploaded() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorraVioService service = startService();
        // Fixes are fed straight to onLocationChanged; 0.001 degrees of latitude is about 111 m,
        // so five fixes span four gaps, about 445 m, above the 400 checked.
        service.startGpxTracking();
        for (int k = 0; k < 5; k++) {
            service.onLocationChanged(fix(44.50 + k * 0.001, 11.30));
        }
        assertTrue(service.getRecordingDistance() > 400);

        final AtomicReference<RoutingData> uploaded = new AtomicReference<>();
        // Stopping hands the recorded track to the upload task; any failure callback fails the
        // test.
        service.stopGpxTracking(new GetRouteCreateGpxTask.GetRouteCreateGpxListener() {
            @Override
            public void onPerformed(RoutingData result) {
                uploaded.set(result);
            }

            @Override
            public void onFailed(int code) {
                fail("upload failed: " + code);
            }

            @Override
            public void onFailed(Throwable throwable) {
                fail("upload failed: " + throwable);
            }
        }, null);
        waitFor("the uploaded route", () -> uploaded.get() != null);
        assertTrue(uploaded.get().getSummary().getTotal_distance() > 400);
        // After stopGpxTracking the service no longer reports tracking.
        assertFalse(service.isTracking());
    }

    /**
     * Reads the device's record from the server's reminder list and returns its token, or null
     * when the field is missing or the request fails, which means not registered.
     */
    private static String serverToken(String udid) throws Exception {
        URL url = new URL("http://traffic-dev.mobile.example/reminder/list/" + udid);
        try {
            return new ObjectMapper().readTree(url.openStream()).path("token").asText(null);
        } catch (java.io.IOException notRegistered) {
            return null;
        }
    }

    /** True while a thread runs GcmPostManager code (a registration, or a callback of its posts). */
    private static boolean registrationRunning() {
        // Scans the stacks of all live threads; the prefix match also catches nested and anonymous
        // classes of GcmPostManager.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(GcmPostManager.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pushRegistrationPostsInitThenATokenUpdate() throws Exception {
        final String udid = UDIDUtils.get(app);
        // Earlier tests registered this device on the shared stub server: forget it, so the first run posts a plain init.
        new URL("http://traffic-dev.mobile.example/reminder/reset/" + udid).openStream().close();
        final LorraVioService service = startService();
        final PreferencesManager prefs = PreferencesManager.getInstance();
        // The init's callback stores the token again after the server has it: the run must be over before the next one.
        waitFor("the token on the server", () -> prefs.getString(PreferencesManager.StringKey.TOKEN_GCM) != null
                && prefs.getString(PreferencesManager.StringKey.TOKEN_GCM).equals(serverToken(udid)) && !registrationRunning());
        // The token is both saved locally and accepted by the server, and no registration run is
        // active.
        final String firstToken = prefs.getString(PreferencesManager.StringKey.TOKEN_GCM);

        // GCM hands out a new token (the stand-in's store cleared) and a day has passed.
        app.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE).edit().clear().commit();
        prefs.setLong(PreferencesManager.LongKey.TOKEN_GCM_TIMESTAMP, 0);
        // This second run must replace the token, and the wait requires that the server holds the
        // new one.
        service.requestGcmRegistration();
        waitFor("the new token on the server", () -> !firstToken.equals(prefs.getString(PreferencesManager.StringKey.TOKEN_GCM))
                && prefs.getString(PreferencesManager.StringKey.TOKEN_GCM).equals(serverToken(udid)));
    }

    @Test
    public void aRefusedTokenUpdateIsNotTakenAsDoneOnTheNextRun() throws Exception {
        // The device had registered an older token, and the server has since forgotten the device.
        PreferencesManager.getInstance().setGcmToken("an-older-token");
        new URL("http://traffic-dev.mobile.example/reminder/reset/" + UDIDUtils.get(app)).openStream().close();

        // The second call also returns false, so the refused update left nothing that marked it as
        // done.
        assertFalse(new GcmPostManager().executeStandalone());
        assertFalse(new GcmPostManager().executeStandalone());
    }

    @Test
    public void pushWithASavedPathIdOpensItsSummary() {
        // Only this saved route, with path id P7, should lead to a notification.
        RouteBean route = new RouteBean();
        route.setPathId("P7");
        LorraVioApplication.getInstance().getServiceManager().getRouteDao().insert(route, true);
        GcmLorravioService gcm = Robolectric.buildService(GcmLorravioService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A push for P8, whose route was never saved, must produce no notification.
        Bundle unknown = new Bundle();
        unknown.putString("path_id", "P8");
        unknown.putString("message", "Coda sul percorso");
        gcm.onMessageReceived("sender", unknown);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Copies the message and changes only the path id to the saved one.
        Bundle push = new Bundle(unknown);
        push.putString("path_id", "P7");
        gcm.onMessageReceived("sender", push);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The pending intent may hold a back stack; the last saved intent is the one opened on
        // top.
        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        Intent summary = opened[opened.length - 1];
        assertEquals(PathActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals("P7", ((RouteBean) summary.getSerializableExtra("intent_extra_route")).getPathId());
        // The summary also needs a section id to be present.
        assertNotEquals(null, summary.getStringExtra("intent_extra_section_id"));
    }

    /**
     * Wires the bound service's events to this class's callbacks through the activity the test
     * set.
     */
    @Override
    public void onServiceReady(LorraVioService service) {
        new ServiceEventDispatcher(activity, service, this).registerReceivers();
    }

    @Override
    public void onLocationChanged(Location location) {
        fixes.add(location);
    }

    @Override
    public void onPoisChanged(List<POI> pois) {
        // Stores a copy, so later changes to the list passed in cannot alter the recorded update.
        poiUpdates.add(new ArrayList<>(pois));
    }

    /**
     * Left empty because no test here checks these events.
     */
    @Override
    public void onTravelPoisChanged(List<POI> pois, Highway highway, boolean isOnPath) {
    }

    @Override
    public void onTravelPoiFailed() {
    }

    @Override
    public void onLocationAvailabilityChanged(boolean available) {
    }

    @Override
    public void onNetworkConnectionChanged(boolean connected) {
    }

    @Override
    public void onDataSetup() {
    }

    @Override
    public void onPoiConfigChanged() {
    }

    @Override
    public void onComfortMessageChanged(ComfortMessageBean message) {
    }
}
