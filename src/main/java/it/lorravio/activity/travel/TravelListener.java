package it.lorravio.activity.travel;

import it.lorravio.activity.abstracts.AbstractTravelActivity;
import it.open.androidlab.activity.base.Marker;

/**
 * Interface to know when a travel is ongoing
 */
public interface TravelListener extends Marker {
    /**
     * Each addListener call should be paired with removeListener. isInTravel gives the current
     * state without waiting for a listener.
     */
    void addListener(AbstractTravelActivity.StateListener listener);
    void removeListener(AbstractTravelActivity.StateListener listener);
    boolean isInTravel();
}
