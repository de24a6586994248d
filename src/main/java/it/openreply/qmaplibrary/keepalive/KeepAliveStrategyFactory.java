/*
 * Collects hidden travel POIs by running a fixed chain of keep-alive strategies over one result
 * set that the caller supplies. A lazily created singleton builds the chain once. Each call asks
 * every strategy, in order, whether it applies to the bean and, if so, lets it update the caller's
 * set.
 */
package it.openreply.qmaplibrary.keepalive;

import android.location.Location;

import it.openreply.qmaplibrary.keepalive.strategy.KeepAliveStrategy;
import it.openreply.qmaplibrary.keepalive.strategy.KeepAliveTMCProjectionStrategy;
import it.openreply.qmaplibrary.keepalive.strategy.KeepAliveTraversalStrategy;
import it.openreply.qmaplibrary.keepalive.strategy.KeepAliveVisualConeStrategy;
import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class KeepAliveStrategyFactory {

    private final LinkedList<KeepAliveStrategy> mStrategyList = new LinkedList<>();
    private static KeepAliveStrategyFactory _instance;

    /**
     * Order matters: the visual-cone strategy is the only one that removes POIs, and it runs
     * first, so it cannot undo what the later strategies add in the same call.
     */
    private KeepAliveStrategyFactory() {
        mStrategyList.add(new KeepAliveVisualConeStrategy());
        mStrategyList.add(new KeepAliveTMCProjectionStrategy());
        mStrategyList.add(new KeepAliveTraversalStrategy());
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static final synchronized KeepAliveStrategyFactory getInstance() {
        if (_instance == null) {
            _instance = new KeepAliveStrategyFactory();
        }

        return _instance;
    }

    public void extractHiddenTravelPOIs(KeepAliveBean keepAliveBean, Set<POI> travelPOIs, List<Location> locations, boolean isAutomotive) {
        for (KeepAliveStrategy strategy : mStrategyList)
            if (strategy.isRequired(keepAliveBean, isAutomotive))
                strategy.exec(keepAliveBean, travelPOIs, locations);
    }
}
