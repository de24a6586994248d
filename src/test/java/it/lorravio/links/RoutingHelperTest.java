/*
 * Checks that an internal link in a VIEW intent goes through RoutingHelper.parseIntent and then
 * dispatchRoute, and reaches an activity that implements RoutingHelper.RoutingFacade. The dispatch
 * helper builds that activity, runs the two calls in order and returns the activity. Each test
 * then reads the route it recorded or the activities it started. Section links carry their query
 * parameters and redirection flag into the route. A link with no path gives an empty section id.
 * An email link opens a mail chooser and reaches no route.
 */
package it.lorravio.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Internal links (truck://open/...) parsed from an intent and dispatched to the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingHelperTest {

    /**
     * Stores the last route it was given, so a test can check what dispatchRoute handed over;
     * routed stays null when nothing was routed.
     */
    public static class RoutedActivity extends Activity implements RoutingHelper.RoutingFacade {
        RoutingHelper.Route routed;

        @Override
        public void route(RoutingHelper.Route route) {
            routed = route;
        }
    }

    /**
     * Builds a fully set-up activity, wraps the link in an ACTION_VIEW intent, parses it and
     * dispatches the result, and returns the activity so a test can check either its routed field
     * or the activities it started.
     */
    private static RoutedActivity dispatch(String link) {
        RoutedActivity activity = Robolectric.buildActivity(RoutedActivity.class).setup().get();
        RoutingHelper.dispatchRoute(activity, RoutingHelper.parseIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        return activity;
    }

    @Test
    public void sectionLinkReachesTheActivityWithItsParameters() {
        RoutedActivity activity = dispatch("truck://open/local/section?id=MWY&forceRedirection=TRUE");

        assertTrue(RoutingHelper.RouteAction.INTERNAL_SECTION.matches(activity.routed.idSection));
        assertEquals("MWY", activity.routed.dataMap.get("id"));
        assertTrue(activity.routed.forceRedirection);
    }

    @Test
    public void linkWithoutAPathReachesTheActivityWithAnEmptySection() {
        assertEquals("", dispatch("truck://open").routed.idSection);
    }

    @Test
    public void emailLinkOpensAMailChooserInsteadOfRouting() {
        RoutedActivity activity = dispatch("truck://open/local/email?dest=info@mail.example&title=Segnalazione");

        // Email links are handled by starting an activity, so route() must never have been called.
        assertNull(activity.routed);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail intent in EXTRA_INTENT; the address is the part of its
        // data URI after the scheme, and the link's title parameter becomes the subject.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Segnalazione", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
