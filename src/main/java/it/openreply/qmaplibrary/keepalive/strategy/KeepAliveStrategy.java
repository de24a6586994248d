/*
 * Contract for one keep-alive rule: isRequired decides from the bean's status and the automotive
 * flag whether exec should update the travel POI set.
 */
package it.openreply.qmaplibrary.keepalive.strategy;

import android.location.Location;

import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.List;
import java.util.Set;

public interface KeepAliveStrategy {
    public void exec(KeepAliveBean keepAliveBean, Set<POI> travelPOIs, List<Location> locations);

    public boolean isRequired(KeepAliveBean keepAliveBean, boolean isAutomotive);
}
