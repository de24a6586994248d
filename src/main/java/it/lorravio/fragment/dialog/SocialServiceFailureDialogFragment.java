/*
 * A fixed error dialog that takes its title and description from string resources, shows one close
 * button that only dismisses, and cannot be cancelled by back or outside touch.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.lorravio.truck.R;

public class SocialServiceFailureDialogFragment extends CommonDialogFragment {

	public static final String TAG = SocialServiceFailureDialogFragment.class.getSimpleName();
	

	/**
	 * The bundle is empty because every text comes from resources.
	 */
	public static SocialServiceFailureDialogFragment newInstance() {
		Bundle bundle = new Bundle();
		
		SocialServiceFailureDialogFragment fragment = new SocialServiceFailureDialogFragment();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Disabling cancellation makes the close button the only way out of the dialog.
		getDialog().setCancelable(false);
		setSingleButtonVisible(true);
		setTwoButtonsVisible(false);
	}
	

	@Override
	protected int getTitleResId() {
		return R.string.social_service_error_title;
	}

	@Override
	protected int getDescriptionResId() {
		return R.string.social_service_error_description;
	}
	
	@Override
	protected void onCloseClicked() {
		dismissAllowingStateLoss();
	}
}
