/*
 * Checks that a shared social link reaches a host activity with the POI's type and id in the
 * route's data map. The open helper launches the host with the link as its own intent. It reads
 * that intent back, parses it and dispatches it to the host, then returns what the host recorded.
 */
package it.lorravio.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A shared link (truck://open/social/...) reaches the screen that routes it, with the POI's type
 * and id.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLinkRoutingTest {

    /** Stands where the main screen routes the link. */
    public static class Host extends Activity implements RoutingHelper.RoutingFacade {
        RoutingHelper.Route routed;

        @Override
        public void route(RoutingHelper.Route route) {
            routed = route;
        }
    }

    /**
     * Unlike a plain dispatch, the activity is only created and gets the link as its launch
     * intent, so parsing starts from host.getIntent() as a screen does with its own intent;
     * returns null if nothing was routed.
     */
    static RoutingHelper.Route open(String link) {
        Host host = Robolectric.buildActivity(Host.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        RoutingHelper.dispatchRoute(host, RoutingHelper.parseIntent(host.getIntent()));
        return host.routed;
    }

    @Test
    public void socialPoiLinkIsRoutedWithThePoi() {
        RoutingHelper.Route route = open("truck://open/social/poi?type=telecamere&id=W02");

        assertTrue(RoutingHelper.RouteAction.SOCIAL_POI.matches(route.idSection));
        assertEquals("telecamere", route.dataMap.get("type"));
        assertEquals("W02", route.dataMap.get("id"));
        // With no forceRedirection parameter in the link, the flag stays false.
        assertFalse(route.forceRedirection);
    }
}
