package it.lorravio.ui;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import io.telvilix.infoblustreet.customview.StreetCustomView;
import it.lorravio.routing.RouteDefaults;
import it.openreply.qmaplibrary.net.model.Highway;

import java.util.List;

/**
 * The highway strip of the travel screen: the animated road, its side stripes coloured by the
 * traffic of the highway's speed profile from the driver's position onwards.
 */
public class HighwayView extends StreetCustomView {

    private Highway highway;

    public HighwayView(Context context) {
        super(context);
    }

    public HighwayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighway(Highway highway, Location location) {
        this.highway = highway;
        updateLocation(location);
    }

    /**
     * The speed points are in driving order; the strip starts at the one nearest to the fix (the
     * first one without a fix).
     */
    public void updateLocation(Location location) {
        if (highway == null) return;
        List<Highway.Speed> speeds = highway.getSpeedList();
        int nearest = 0;
        if (location != null && speeds != null) {
            float best = Float.MAX_VALUE;
            float[] result = new float[1];
            for (int i = 0; i < speeds.size(); i++) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), speeds.get(i).getLat(), speeds.get(i).getLon(), result);
                if (result[0] < best) {
                    best = result[0];
                    nearest = i;
                }
            }
        }
        flushColorElements();
        if (speeds != null) addColorElements(RouteDefaults.toTrafficArray(speeds.subList(nearest, speeds.size())));
        mStreetAnimatedDraw.invalidate();
    }

    public void clear() {
        highway = null;
        flushColorElements();
        mStreetAnimatedDraw.invalidate();
    }
}
