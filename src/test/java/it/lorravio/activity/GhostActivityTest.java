/*
 * Grants fine-location permission and types a fastest interval and a distance into
 * _GhostActivity's fields. It then creates and starts QMapService and checks the last GPS location
 * request on the shadow LocationManager. The fields are filled before the service starts, because
 * the assertions expect its request to carry 7000 ms and 25 m.
 */
package it.lorravio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.widget.EditText;

import it.openreply.qmaplibrary.service.QMapService;
import it.lorravio.truck.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GhostActivityTest {

    @Test
    public void ghostSettingsChangeTheServiceLocationRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        _GhostActivity ghost = Robolectric.buildActivity(_GhostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ghost.findViewById(R.id.value_location_update_fastest_interval)).setText("7000");
        ((EditText) ghost.findViewById(R.id.value_location_update_distance)).setText("25");

        // The service is started only after the typed values are in place.
        Robolectric.buildService(QMapService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        List<LocationRequest> requests = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLocationRequests(LocationManager.GPS_PROVIDER);
        // The newest GPS request is the one made after the values were typed. An empty list throws
        // here.
        LocationRequest request = requests.get(requests.size() - 1);
        assertEquals(7000, request.getIntervalMillis());
        assertEquals(25f, request.getMinUpdateDistanceMeters(), 1e-6);
    }
}
