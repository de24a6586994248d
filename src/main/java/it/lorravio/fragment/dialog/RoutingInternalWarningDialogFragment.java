/*
 * Asks the user to confirm an internal redirection to a Route and reports the answer to the
 * hosting activity. newInstance puts the route into the arguments bundle and onCreate reads it
 * back. onAttach takes the activity as the RoutingWarningListener. Both buttons pass that same
 * route to the listener and then dismiss the dialog.
 */
package it.lorravio.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.lorravio.links.RoutingHelper.Route;
import it.lorravio.truck.R;

public class RoutingInternalWarningDialogFragment extends CommonDialogFragment {
	
	public static final String TAG = RoutingInternalWarningDialogFragment.class.getSimpleName();
	
	private RoutingWarningListener listener;
	private Route route;
	
	/**
	 * Use this factory rather than the constructor, because onCreate reads the route from the
	 * arguments and would fail without them.
	 */
	public static RoutingInternalWarningDialogFragment newInstance(Route route){
		Bundle args = new Bundle();
		args.putSerializable("bundle_routing_internal_route", route);
		RoutingInternalWarningDialogFragment fragment = new RoutingInternalWarningDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		route = (Route) getArguments().getSerializable("bundle_routing_internal_route");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement RoutingWarningListener; otherwise this cast throws
		// ClassCastException when the fragment is attached.
		listener = (RoutingWarningListener) activity;
	}
	
	@Override
	protected int getTitleResId() {
		return 0;
	}
	
	@Override
	protected int getDescriptionResId() {
		return R.string.dialog_internal_redirection_warning;
	}
	
	@Override
	protected void onYesClicked() {
		listener.onRedirectConfirmed(route);
		dismissAllowingStateLoss();
	}
	
	@Override
	protected void onNoClicked() {
		listener.onRedirectCancelled(route);
		dismissAllowingStateLoss();
	}
	
	public static interface RoutingWarningListener {
		public void onRedirectConfirmed(Route route);
		public void onRedirectCancelled(Route route);
	}
}
