/*
 * Asks whether to save or discard an interrupted travel, passing the route from the arguments to
 * the host activity through InterruptedTravelListener. The yes and no buttons of
 * CommonDialogFragment map to save and discard, and each then dismisses the dialog.
 */
package it.lorravio.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.lorravio.links.RoutingHelper;
import it.obtazo.R;

public class InterruptedTravelDialogFragment extends CommonDialogFragment {

    public static final String TAG = InterruptedTravelDialogFragment.class.getSimpleName();

    private InterruptedTravelListener listener;
    private RoutingHelper.Route route;

    /**
     * The route is stored as a Serializable argument so onCreate can restore it after recreation.
     */
    public static InterruptedTravelDialogFragment newInstance(RoutingHelper.Route route) {
        Bundle args = new Bundle();
        args.putSerializable("bundle_routing_internal_route", route);
        InterruptedTravelDialogFragment fragment = new InterruptedTravelDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getTitleResId() {
        // No title resource is set; the dialog shows only the description text.
        return 0;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.dialog_interrupt_travel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route = (RoutingHelper.Route) getArguments().getSerializable("bundle_routing_internal_route");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement InterruptedTravelListener, or this cast throws
        // ClassCastException on attach.
        listener = (InterruptedTravelListener)activity;
    }

    @Override
    protected void onYesClicked() {
        // Save and discard both pass the route read in onCreate, then dismiss while allowing state
        // loss.
        listener.onSaveTravel(route);
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNoClicked() {
        listener.onDiscardTravel(route);
        dismissAllowingStateLoss();
    }

    /**
     * Contract the host activity must implement; each button press leads to one of these two
     * calls.
     */
    public interface InterruptedTravelListener {
        void onSaveTravel(RoutingHelper.Route route);
        void onDiscardTravel(RoutingHelper.Route route);
    }
}
