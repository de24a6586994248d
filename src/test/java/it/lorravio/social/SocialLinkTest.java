/*
 * Follows a shared social POI link through the whole app. A LorraVioService with location
 * permission is started and registered for bindService, the main activity is set up, and the
 * package manager resolves the browsable truck link to SocialBridgeActivity. The intent the bridge
 * starts is delivered to the already running main activity as a new intent. The test then reads
 * the home map's camera target and compares it with the coordinates the service holds for that
 * POI. The idle calls between steps let the service, activity and map finish their queued work
 * before each check.
 */
package it.lorravio.social;

import static org.junit.Assert.assertEquals;
import static it.lorravio.LorraVioActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.LorraVioActivity;
import it.lorravio.activity.SocialBridgeActivity;
import it.lorravio.fragment.main.HomeFragment;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.obtazo.fragment.base.LorraVioMapFragment;
import it.openreply.qmaplibrary.net.model.abstracts.POI;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** A shared truck://open/social/poi link reaches the running main screen and centres its map on the POI. */
@RunWith(RobolectricTestRunner.class)
public class SocialLinkTest {

    @Test
    public void socialPoiLinkCentresTheMapOnThePoi() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any component is created, so the whole flow runs with location access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LorraVioService service = Robolectric.buildService(LorraVioService.class).create().startCommand(0, 1).get();
        // After this, bindService for LorraVioService gets this instance's binder. The activity
        // and the test therefore share one service and its POI data.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LorraVioService.class), service.onBind(new Intent()));
        idle(2);
        ActivityController<LorraVioActivity> main = Robolectric.buildActivity(LorraVioActivity.class, new Intent()).setup();
        idle(4);

        // the link as the browser hands it over: the manifest routes it to the bridge
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("truck://open/social/poi?type=telecamere&id=105"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        link.setPackage(app.getPackageName());
        // Resolving through the package manager exercises the manifest's intent filter. If no
        // activity accepted the link, resolveActivity would return null and this line would throw
        // a NullPointerException.
        android.content.pm.ActivityInfo info = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        ComponentName target = new ComponentName(info.packageName, info.name);
        assertEquals(SocialBridgeActivity.class.getName(), target.getClassName());
        // The bridge is launched with the resolved component set, as the system would deliver it.
        SocialBridgeActivity bridge = Robolectric.buildActivity(SocialBridgeActivity.class, link.setComponent(target)).setup().get();

        // the bridge hands the link to the open main screen, which gets it as a new intent
        Intent forwarded = shadowOf(bridge).getNextStartedActivity();
        // The forwarded intent must name LorraVioActivity. newIntent hands it to the existing
        // instance, the way an open main screen would receive it, instead of creating a second
        // activity.
        assertEquals(LorraVioActivity.class.getName(), forwarded.getComponent().getClassName());
        main.newIntent(forwarded);
        idle(2);

        // The expected position comes from the service's own POI with type telecamere and id 105,
        // the same values the link carries.
        POI poi = service.findPOI("telecamere", "105");
        HomeFragment home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG4);
        LorraVioMapFragment map = (LorraVioMapFragment) home.getChildFragmentManager().findFragmentById(R.id.fragment_map_home);
        LatLng centre = map.getExtendedMap().getCameraPosition().target;
        // A tolerance of 1e-6 degrees allows for float rounding in the camera position.
        assertEquals(poi.getLat(), centre.latitude, 1e-6);
        assertEquals(poi.getLon(), centre.longitude, 1e-6);
    }
}
