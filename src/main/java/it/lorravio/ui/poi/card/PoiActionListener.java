/*
 * Callbacks that a rendered card fires to dismiss a point or ask for its details.
 */
package it.lorravio.ui.poi.card;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

public interface PoiActionListener {

    void onPoiDismissed(POI poi);

    void onPoiDetails(POI poi);

}
