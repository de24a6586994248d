/*
 * Adds to the travel set the POIs that QMapUtils reports as traversed by the recorded locations.
 * It never removes POIs, and unlike the other two strategies it ignores the automotive flag.
 */
package it.openreply.qmaplibrary.keepalive.strategy;

import android.location.Location;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.utils.ListUtils;
import it.openreply.qmaplibrary.utils.QMapUtils;
import it.openreply.qmaplibrary.utils.Utils;

import java.util.List;
import java.util.Set;

public class KeepAliveTraversalStrategy implements KeepAliveStrategy {

    private static final String TAG = KeepAliveTraversalStrategy.class.getSimpleName();

    public void exec(KeepAliveBean keepAliveBean, Set<POI> travelPOIs, List<Location> locations) {
        Utils.d(TAG, TAG + " is executing");
        // Holds the set's lock across both the traversal computation and the addAll, so another
        // thread locking the same set sees the whole update or none of it.
        if (keepAliveBean.getPoiList() != null && !ListUtils.isEmpty(locations))
            synchronized (travelPOIs) {
                List<POI> newTravelPOIs = QMapUtils.getTraversedPOIList(keepAliveBean.getPoiList(), locations);
                if (!ListUtils.isEmpty(newTravelPOIs))
                    travelPOIs.addAll(newTravelPOIs);

            }
    }

    public boolean isRequired(KeepAliveBean keepAliveBean, boolean isAutomotive) {
        // Runs for any status except IS_NOT_ON_PATH, and also skips SUCCESSFUL without a highway,
        // which the visual cone handles instead. It therefore runs alongside the TMC strategy when
        // a highway exists.
        boolean required = !Constants.KEEPALIVE_STATUS.IS_NOT_ON_PATH.is(keepAliveBean.getStatus()) &&
                (!Constants.KEEPALIVE_STATUS.SUCCESSFUL.is(keepAliveBean.getStatus()) || keepAliveBean.getHighway() != null);
        Utils.d(TAG, TAG + " isRequired: " + required);
        return required;
    }
}
