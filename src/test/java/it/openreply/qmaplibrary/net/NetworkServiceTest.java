/*
 * Runs NetworkService requests against a local stub server and checks what the listeners receive.
 * Each task's listener type is subclassed so that its three callbacks go to one Outcome. Outcome
 * records the result or the failure, counts the callbacks and releases a latch. The test thread
 * blocks in await until the first callback arrives or 20 seconds pass. The server starts once,
 * before any test. The tests cover the POI config download feeding RemoteConstantManager, a POI
 * query within bounds, a keep-alive built from an encoded GPX track, and two requests the server
 * answers with 404.
 */
package it.openreply.qmaplibrary.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.manager.RemoteConstantManager;
import it.openreply.qmaplibrary.net.model.CooInjectorBean;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.net.model.ServiceAreaDetailResponseBean;
import it.openreply.qmaplibrary.net.model.TravelTimeBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.net.task.GetPOIConfigTask;
import it.openreply.qmaplibrary.net.task.GetPOITask;
import it.openreply.qmaplibrary.net.task.GetServiceAreaDetailTask;
import it.openreply.qmaplibrary.net.task.GetTravelTimeTask;
import it.openreply.qmaplibrary.net.task.PostKeepAliveTask;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.utils.StringEncoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The library's network tasks against the stub server, with the library's Application started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QMapApplication.class)
public class NetworkServiceTest {

    /**
     * This runs once before all tests in the class, so every request finds the server already
     * listening.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Collects the one outcome of a request. */
    static class Outcome<T> extends NetworkListener<T> {
        /**
         * A latch with a count of one releases await on the first callback. Later callbacks still
         * raise answers, and that is how a second callback is caught.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger answers = new AtomicInteger();
        /**
         * The atomic and volatile fields let the test thread see what a callback wrote on another
         * thread.
         */
        final AtomicReference<T> result = new AtomicReference<>();
        /**
         * failureCode stays 0 and failure stays null unless the matching onFailed runs; the tests
         * put both into their assertion messages.
         */
        volatile int failureCode;
        volatile Throwable failure;

        @Override
        public void onPerformed(T value) {
            result.set(value);
            answers.incrementAndGet();
            done.countDown();
        }

        @Override
        public void onFailed(int code) {
            failureCode = code;
            answers.incrementAndGet();
            done.countDown();
        }

        @Override
        public void onFailed(Throwable throwable) {
            failure = throwable;
            answers.incrementAndGet();
            done.countDown();
        }

        /**
         * Returns this so a test can go straight on to result or failureCode. A timeout fails the
         * test with "no answer" instead of hanging.
         */
        Outcome<T> await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Each task declares its own listener type, so these adapters only forward to an Outcome of
     * the matching result type.
     */
    static class ConfigOutcome extends GetPOIConfigTask.GetPOIConfigTaskListener {
        final Outcome<POIConfig> outcome = new Outcome<>();
        @Override public void onPerformed(POIConfig result) { outcome.onPerformed(result); }
        @Override public void onFailed(int code) { outcome.onFailed(code); }
        @Override public void onFailed(Throwable throwable) { outcome.onFailed(throwable); }
    }

    @Test
    public void downloadedConfigReplacesTheBundledRemoteConstants() throws Exception {
        ConfigOutcome listener = new ConfigOutcome();
        NetworkService.getInstance().getPOIConfig(listener);
        POIConfig config = listener.outcome.await().result.get();
        // A null config means a failure callback came instead; the message carries its code and
        // throwable.
        assertNotNull("config download failed: " + listener.outcome.failureCode + " " + listener.outcome.failure, config);

        // The assertions below read this stored config back through RemoteConstantManager.
        QMapConfiguration.setPOIConfig(config);
        // The bundled config dates its cache reset 2016-01-01; the server's is newer.
        long bundledReset = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2016-01-02 00:00:00").getTime();
        // The bound is a day past the bundled reset time, so this holds only if the downloaded
        // timestamp replaced the bundled one. The -1 fallback for a missing constant fails the
        // check.
        assertTrue(RemoteConstantManager.getTimestamp(RemoteConstantManager.CONSTANT_RESET_CACHE, -1L) > bundledReset);
        // The base URL now has to come from the downloaded config.
        assertTrue(RemoteConstantManager.getStringById(RemoteConstantManager.URL_BASE).startsWith("http://traffic-dev.mobile.example"));
        // The -1 fallback makes a missing constant fail rather than pass.
        assertEquals(300, RemoteConstantManager.getIntById(RemoteConstantManager.CONSTANT_RCA_MIN_METERS, -1));
    }

    static class PoiOutcome extends GetPOITask.GetPOITaskListener {
        final Outcome<List<POI>> outcome = new Outcome<>();
        @Override public void onPerformed(List<POI> result) { outcome.onPerformed(result); }
        @Override public void onFailed(int code) { outcome.onFailed(code); }
        @Override public void onFailed(Throwable throwable) { outcome.onFailed(throwable); }
    }

    @Test
    public void poisAskedInBoundsLieInsideThem() throws Exception {
        // The south-west corner is at 44.0, 7.0 and the north-east corner is at 46.5, 12.5.
        LatLngBounds bounds = new LatLngBounds(new LatLng(44.0, 7.0), new LatLng(46.5, 12.5));
        PoiOutcome listener = new PoiOutcome();
        // Six POI types are requested at once through the varargs.
        NetworkService.getInstance().getPOI(bounds, listener, "alert", "event", "work", "service_area", "autovelox", "tutor");
        List<POI> pois = listener.outcome.await().result.get();

        assertNotNull("POI request failed: " + listener.outcome.failureCode + " " + listener.outcome.failure, pois);
        // Without this check, an empty answer would pass the loop below without testing anything.
        assertFalse(pois.isEmpty());
        for (POI poi : pois) {
            assertTrue(poi.getComplexId() + " outside the bounds", bounds.contains(new LatLng(poi.getLat(), poi.getLon())));
        }
    }

    static class KeepAliveOutcome extends PostKeepAliveTask.PostKeepAliveListener {
        final Outcome<KeepAliveBean> outcome = new Outcome<>();
        @Override public void onPerformed(KeepAliveBean result) { outcome.onPerformed(result); }
        @Override public void onFailed(int code) { outcome.onFailed(code); }
        @Override public void onFailed(Throwable throwable) { outcome.onFailed(throwable); }
    }

    @Test
    public void keepAliveOnAHighwayCarriesItsSpeedProfileAndPois() throws Exception {
        // Southbound from Lodi towards Piacenza, one fix every 10 s.
        List<CooInjectorBean.CooPoint> track = new ArrayList<>();
        // Each step moves 0.004 degrees south and 0.0036 degrees east. The fifth fix (k = 4) is
        // therefore at 45.284, 9.4844, 40 s after the first.
        for (int k = 0; k < 5; k++) {
            Location fix = new Location("gps");
            fix.setLatitude(45.300 - k * 0.004);
            fix.setLongitude(9.470 + k * 0.0036);
            fix.setTime(1_450_000_000_000L + k * 10_000L);
            track.add(new CooInjectorBean.CooPoint(fix));
        }
        // CooPoint wraps each Location, and encodeGpx needs the application context to build the
        // GPX text.
        String gpx = StringEncoder.encodeGpx(RuntimeEnvironment.getApplication(), track);
        KeepAliveOutcome listener = new KeepAliveOutcome();
        // The first argument is an empty string and TYPE.ALL is the type; the reply comes back
        // through the listener.
        NetworkService.getInstance().postKeepAlive("", PostKeepAliveTask.TYPE.ALL, gpx, listener);
        KeepAliveBean keepAlive = listener.outcome.await().result.get();

        assertNotNull("keep-alive failed: " + listener.outcome.failureCode + " " + listener.outcome.failure, keepAlive);
        Highway highway = keepAlive.getHighway();
        // A highway answer must carry a speed profile and POIs. Each POI's road code must equal
        // the highway's, and the POI's complex id is the failure message.
        assertNotNull(highway);
        assertFalse(highway.getSpeedList().isEmpty());
        assertFalse(keepAlive.getPoiList().isEmpty());
        for (POI poi : keepAlive.getPoiList()) {
            assertEquals(poi.getComplexId(), highway.getRoadLcd(), poi.getRoadLcd());
        }
    }

    static class DetailOutcome extends GetServiceAreaDetailTask.GetServiceAreaDetailListener {
        final Outcome<ServiceAreaDetailResponseBean> outcome = new Outcome<>();
        @Override public void onPerformed(ServiceAreaDetailResponseBean result) { outcome.onPerformed(result); }
        @Override public void onFailed(int code) { outcome.onFailed(code); }
        @Override public void onFailed(Throwable throwable) { outcome.onFailed(throwable); }
    }

    static class TravelTimeOutcome extends GetTravelTimeTask.GetTravelTimeListener {
        final Outcome<TravelTimeBean> outcome = new Outcome<>();
        @Override public void onPerformed(TravelTimeBean result) { outcome.onPerformed(result); }
        @Override public void onFailed(int code) { outcome.onFailed(code); }
        @Override public void onFailed(Throwable throwable) { outcome.onFailed(throwable); }
    }

    @Test
    public void unknownServiceAreaOrPathReachesOnlyTheFailureCallback() throws Exception {
        DetailOutcome listener = new DetailOutcome();
        // The stub server knows neither id=NONE nor the path NONE, and answers both with 404.
        NetworkService.getInstance().getServiceAreaDetail(listener, "http://www2.roadinfo.example/BWA/lorravio/getAreaServizio?id=NONE");
        TravelTimeOutcome travel = new TravelTimeOutcome();
        NetworkService.getInstance().getTravelTime("NONE", travel);

        // Both requests are sent before either is awaited, and each must fail with code 404.
        assertEquals(404, listener.outcome.await().failureCode);
        assertEquals(404, travel.outcome.await().failureCode);
        // a success callback would follow at once, on the same thread
        Thread.sleep(300);
        // Exactly one callback each means that no success and no second failure followed the 404.
        assertEquals(1, listener.outcome.answers.get());
        assertEquals(1, travel.outcome.answers.get());
    }
}
