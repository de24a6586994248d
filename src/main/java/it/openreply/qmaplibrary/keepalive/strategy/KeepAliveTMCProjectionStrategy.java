/*
 * Estimates how far along the highway the user has got by matching the latest location to a nearby
 * speed point. It then adds to the travel set each POI on the same road whose TMC position lies
 * before that estimate. It never removes POIs. exec reads the highway without a null check, so it
 * relies on isRequired being checked first, as the factory does.
 */
package it.openreply.qmaplibrary.keepalive.strategy;

import android.location.Location;

import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.utils.ListUtils;
import it.openreply.qmaplibrary.utils.QMapUtils;
import it.openreply.qmaplibrary.utils.Utils;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class KeepAliveTMCProjectionStrategy implements KeepAliveStrategy {
    private static final String TAG = KeepAliveTMCProjectionStrategy.class.getSimpleName();
    /**
     * Largest distance, in metres as returned by Location.distanceTo, at which a speed point
     * counts as matching the last location.
     */
    private static final float MAX_DELTA_DISTANCE = 300F;
    private static final int SPEED_SUBLIST_SIZE = 40;

    @Override
    public void exec(KeepAliveBean keepAliveBean, Set<POI> travelPOIs, List<Location> locations) {
        Utils.d(TAG, TAG + " is executing");
        if (Constants.TRAVEL_LOG_ENABLE) {
            QMapApplication.self().getInternalLogger().logInfo("strategy", "strategy: [ TCM Projection ]");
        }
        if (keepAliveBean.getPoiList() != null
                && !ListUtils.isEmpty(locations)
                && !ListUtils.isEmpty(keepAliveBean.getHighway().getSpeedList())) {
            Location lastLocation = locations.get(locations.size() - 1);

            // Only the first 40 speed points are searched: a list of 25 is copied whole, while a
            // list of 100 is cut to a view of its first 40.
            List<Highway.Speed> sublist = (keepAliveBean.getHighway().getSpeedList().size() < SPEED_SUBLIST_SIZE)
                    ? ListUtils.copy(keepAliveBean.getHighway().getSpeedList())
                    : keepAliveBean.getHighway().getSpeedList().subList(0, SPEED_SUBLIST_SIZE);
            Highway.Speed highwaySpeed = null;
            float deltaFromProjection = 0;
            // first speed point close enough to the last location
            for (Highway.Speed speed : sublist) {
                Location locSpeed = QMapUtils.getLocationFromSpeed(speed);
                deltaFromProjection = locSpeed.distanceTo(lastLocation);
                if (deltaFromProjection <= MAX_DELTA_DISTANCE) {
                    highwaySpeed = speed;
                    break;
                }
            }

            // If no speed point lies within 300 m there is no position estimate, so nothing is
            // added.
            if (highwaySpeed != null) {
                //the line is driving TO the last position? (+/- 90 from current angle)
                //if not +/- 90 means that he/she's driving backwards
                float relativeBearing = Math.abs(QMapUtils.calculateHeading(locations) - QMapUtils.calculateHeading(lastLocation, QMapUtils.getLatLngFromSpeed(highwaySpeed)));
                float hwPos = highwaySpeed.getTmcPos();
                // The absolute heading difference can exceed 180, so values above 270 also mean
                // the point is ahead: heading 350 and bearing 10 give 340. With tmcPos 5000 and a
                // 120 m delta, a point ahead gives 4880 and a point behind gives 5120.
                if (relativeBearing < 90F || relativeBearing > 270F) //driving TO the last position
                    hwPos -= deltaFromProjection;
                else //driving BACKWARDS the last position
                    hwPos += deltaFromProjection;
                // Locks the bean's POI list while reading it. StringUtils.equals also treats two
                // null road codes as matching.
                synchronized (keepAliveBean.getPoiList()) {
                    for (POI poi : keepAliveBean.getPoiList())
                        if (poi.getTmcPos() < hwPos && StringUtils.equals(poi.getRoadLcd(), keepAliveBean.getHighway().getRoadLcd()))
                            travelPOIs.add(poi);
                }
            }
        }
    }

    @Override
    public boolean isRequired(KeepAliveBean keepAliveBean, boolean isAutomotive) {
        boolean required = isAutomotive
                && Constants.KEEPALIVE_STATUS.SUCCESSFUL.is(keepAliveBean.getStatus())
                && keepAliveBean.getHighway() != null;
        Utils.d(TAG, TAG + " isRequired: " + required);
        return required;
    }
}
