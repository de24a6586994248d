/*
 * Factory methods create InfoTrafficFragment instances whose arguments all come from the inherited
 * createArguments. They differ only in the focus target and flags they pass, so any new variant
 * should also go through createArguments.
 */
package it.lorravio.fragment.main;

import it.openreply.qmaplibrary.net.model.WonderfulCountryItinerary;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

public class InfoTrafficFragment extends AbstractInfoTrafficFragment {

    public static final String SECTION_INFO_TRAFFIC = InfoTrafficFragment.class.getSimpleName();

    /**
     * Focuses on a POI with no itinerary, and the caller chooses both focusColorEnabled and
     * canFocus.
     */
    public static InfoTrafficFragment newInstanceWithPoi(String menuId, Float skew,
            POI poiFocus, boolean focusColorEnabled, boolean canFocus) {
        InfoTrafficFragment fragment = new InfoTrafficFragment();
        fragment.setArguments(createArguments(menuId, skew, poiFocus, null, focusColorEnabled, canFocus));
        return fragment;
    }

    /**
     * Passes a null POI and always sets canFocus to true.
     */
    public static InfoTrafficFragment newInstanceWithItinerary(String menuId, Float skew,
            WonderfulCountryItinerary wonderfulCountryItinerary, boolean focusColorEnabled) {
        InfoTrafficFragment fragment = new InfoTrafficFragment();
        fragment.setArguments(createArguments(menuId, skew, null, wonderfulCountryItinerary, focusColorEnabled, true));
        return fragment;
    }

    /**
     * Passes no focus target, with focusColorEnabled false and canFocus true.
     */
    public static InfoTrafficFragment newInstance(String menuId, Float skew) {
        InfoTrafficFragment fragment = new InfoTrafficFragment();
        fragment.setArguments(createArguments(menuId, skew, null, null, false, true));
        return fragment;
    }

}
