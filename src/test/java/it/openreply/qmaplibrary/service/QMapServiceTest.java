/*
 * Runs QMapService under Robolectric with QMapApplication as the application. One test starts the
 * service and feeds the shadow LocationManager a GPS fix. It then waits for the fix to return as a
 * local "location_event" broadcast and as the service's static last position. The other test
 * clears the static last location, starts tutor speed tracking with no fix, and checks that the
 * location stays null.
 */
package it.openreply.qmaplibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import it.openreply.qmaplibrary.QMapApplication;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = QMapApplication.class)
public class QMapServiceTest {

    @Test
    public void aGpsFixReachesTheAppAsLocationEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine-location permission is granted on the shadow application before the service is
        // built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final AtomicReference<Location> broadcast = new AtomicReference<>();
        // The receiver keeps the Location from the "location_extra" extra of any "location_event"
        // broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.set((Location) intent.getParcelableExtra("location_extra"));
            }
        }, new IntentFilter("location_event"));

        // create followed by startCommand, with flags 0 and start id 1, runs the service's start
        // path.
        Robolectric.buildService(QMapService.class).create().startCommand(0, 1);
        // The location client connects on the main thread and then asks for updates.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.07);
        fix.setLongitude(7.68);
        fix.setAccuracy(5f);
        // Both the wall-clock time and the elapsed-realtime time are set to now, so the fix is
        // current by either clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow delivers the fix to the location listeners registered so far, which is why
        // the main looper was idled first.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // The service handles the fix on its background thread and broadcasts it from there.
        for (int i = 0; i < 500 && broadcast.get() == null; i++) {
            // This allows up to 500 waits of 10 ms, about 5 s in all. Idling the main looper on
            // each pass runs any work queued on the main thread in the meantime.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(broadcast.get());
        assertEquals(45.07, broadcast.get().getLatitude(), 1e-9);
        // getLastPosition is static and must reflect the same fix.
        assertEquals(7.68, QMapService.getLastPosition().longitude, 1e-9);
    }

    @Test
    public void tutorTrackingStartsBeforeAnyFix() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The last fix is static; clear what an earlier test left.
        Field lastLocation = QMapService.class.getDeclaredField("mLastLocation");
        lastLocation.setAccessible(true);
        // The first null is the target object, because the field is static; the second null is the
        // new value.
        lastLocation.set(null, null);

        // The service is created but never started, so no fix can arrive before the tracking call;
        // the last location must stay null afterwards.
        QMapService service = Robolectric.buildService(QMapService.class).create().get();
        service.startTutorSpeedAverageTracking();
        assertNull(QMapService.getLastLocation());
    }
}
