/*
 * Decides for each POI of the bean whether it lies behind the user, by comparing the travel
 * heading with the bearing from the latest location to the POI. POIs behind are added to the
 * travel set and all others are removed, so this strategy can both grow and shrink the set.
 */
package it.openreply.qmaplibrary.keepalive.strategy;

import android.location.Location;

import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.utils.ListUtils;
import it.openreply.qmaplibrary.utils.QMapUtils;
import it.openreply.qmaplibrary.utils.Utils;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class KeepAliveVisualConeStrategy implements KeepAliveStrategy {

    private static final String TAG = KeepAliveVisualConeStrategy.class.getSimpleName();

    public void exec(KeepAliveBean keepAliveBean, Set<POI> travelPOIs, List<Location> locations) {
        Utils.d(TAG, TAG + " is executing");
        if (Constants.TRAVEL_LOG_ENABLE) {
            QMapApplication.self().getInternalLogger().logInfo("strategy", "strategy: [ Visual Cone ]");
        }
        if (keepAliveBean.getPoiList() != null && !ListUtils.isEmpty(locations)) {
            float relativeBearing;
            // Iterates over a copy of the bean's list instead of locking it.
            List<POI> poiList = ListUtils.copy(keepAliveBean.getPoiList());
            Location lastLocation = locations.get(locations.size() - 1);
            float headingAngle = QMapUtils.calculateHeading(locations);
            for (POI poi : poiList) {
                Utils.d("KeepAlivetrategy", "KeepAliveVisualConeStrategy - last location bearing: " + headingAngle);
                // The difference lies strictly between 90 and 270 only when the POI is behind:
                // heading 0 with bearing 180 gives 180 and adds the POI, while bearing 45 or 350
                // gives 45 or 350 and removes it.
                relativeBearing = Math.abs(headingAngle - QMapUtils.calculateHeading(lastLocation, QMapUtils.getLatLngFromPOI(poi)));
                Utils.d("KeepAlivetrategy", "KeepAliveVisualConeStrategy - relativeBearing: " + relativeBearing);
                // With a path id, the POI must also be under 10000 by distancePOI2point; without
                // one, direction alone decides.
                if ((!StringUtils.isEmpty(keepAliveBean.getPathId()) && QMapUtils.distancePOI2point(poi, lastLocation) < 10000 && relativeBearing > 90 && relativeBearing < 270)
                        || (StringUtils.isEmpty(keepAliveBean.getPathId()) && relativeBearing > 90 && relativeBearing < 270))
                    travelPOIs.add(poi);
                else travelPOIs.remove(poi);
            }
        }
    }

    public boolean isRequired(KeepAliveBean keepAliveBean, boolean isAutomotive) {
        // Only for automotive use, and only when off the path or when the status is successful
        // without a highway.
        boolean required = isAutomotive
                && (Constants.KEEPALIVE_STATUS.IS_NOT_ON_PATH.is(keepAliveBean.getStatus())
                || (Constants.KEEPALIVE_STATUS.SUCCESSFUL.is(keepAliveBean.getStatus())
                && keepAliveBean.getHighway() == null));
        Utils.d(TAG, TAG + " isRequired: " + required);
        return required;
    }
}
