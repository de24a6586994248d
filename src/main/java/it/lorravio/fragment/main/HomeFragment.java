/*
 * Concrete home screen whose newInstance factory attaches arguments built by the inherited
 * createArguments from the selected POI and the auto-open flag.
 */
package it.lorravio.fragment.main;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

public class HomeFragment extends AbstractHomeFragment {
    public static final String TAG4 = HomeFragment.class.getSimpleName();

    public static HomeFragment newInstance(POI selectedPoi, boolean autoOpen) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(createArguments(selectedPoi, autoOpen));
        return fragment;
    }
}
