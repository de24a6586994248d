/*
 * Tests LorraVioMapFragment's paths, which are keyed by a tag string. addPath draws a polyline
 * plus two markers, for start and finish. removePath removes only the items of its tag, and adding
 * under an existing tag replaces that path. Each test mounts the fragment into a bare activity,
 * idles the main looper so the map exists, and counts markers relative to those already on the
 * map.
 */
package it.obtazo.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.QMapApplication;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = QMapApplication.class)
public class LorraVioMapFragmentTest {

    @Test
    public void pathAddedByTagIsRemovedByTag() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // addTo places the fragment in the activity's content view. The idle that follows runs the
        // pending work so getExtendedMap returns a map.
        LorraVioMapFragment fragment = LorraVioMapFragment.addTo(activity.getSupportFragmentManager(), android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = fragment.getExtendedMap();
        // This is the baseline count. The map may already hold markers, so the checks below are
        // relative to it.
        int markers = map.getMarkers().size();

        List<LatLng> route = Arrays.asList(new LatLng(45.46, 9.19), new LatLng(44.49, 11.34), new LatLng(43.77, 11.25));
        List<LatLng> other = Arrays.asList(new LatLng(41.90, 12.50), new LatLng(40.85, 14.27));
        fragment.addPath(route, "route");
        fragment.addPath(other, "other");
        assertEquals(2, map.getPolylines().size());
        // Paths of three and of two points each add two markers, so the count depends on the
        // number of paths, not the number of points.
        assertEquals(markers + 4, map.getMarkers().size());

        fragment.removePath("route");
        assertEquals(1, map.getPolylines().size());
        assertEquals(other, map.getPolylines().get(0).getPoints());
        // start and finish of "other" stay
        assertEquals(markers + 2, map.getMarkers().size());
        // The first marker after the baseline is at (41.90, 12.50), the first point of other. So
        // the surviving markers are those of other, start first.
        assertEquals(other.get(0), map.getMarkers().get(markers).getPosition());
    }

    @Test
    public void pathAddedAgainUnderItsTagReplacesTheOldOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LorraVioMapFragment fragment = LorraVioMapFragment.addTo(activity.getSupportFragmentManager(), android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = fragment.getExtendedMap();
        int markers = map.getMarkers().size();

        List<LatLng> route = Arrays.asList(new LatLng(45.46, 9.19), new LatLng(44.49, 11.34));
        List<LatLng> other = Arrays.asList(new LatLng(41.90, 12.50), new LatLng(40.85, 14.27));
        fragment.addPath(route, "route");
        // Adding under the same tag replaces the old route instead of stacking a second one. That
        // leaves one polyline and two extra markers.
        fragment.addPath(other, "route");
        assertEquals(1, map.getPolylines().size());
        assertEquals(other, map.getPolylines().get(0).getPoints());
        assertEquals(markers + 2, map.getMarkers().size());

        // After the replacement, one removePath clears the tag completely and the map returns to
        // the baseline.
        fragment.removePath("route");
        assertEquals(0, map.getPolylines().size());
        assertEquals(markers, map.getMarkers().size());
    }
}
