/*
 * Tells the user that a recorded route cannot be saved and shows a single close button in place of
 * the yes/no pair.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.lorravio.truck.R;

public class SaveRecordedRouteNotAllowedDialogFragment extends CommonDialogFragment {
	
	public static final String TAG = SaveRecordedRouteNotAllowedDialogFragment.class.getSimpleName();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The yes/no handlers are not overridden here, so closing the dialog is the only action it
		// offers.
		setSingleButtonVisible(true);
		setTwoButtonsVisible(false);
	}
	
	@Override
	protected int getTitleResId() {
		return 0;
	}
	
	@Override
	protected int getDescriptionResId() {
		return R.string.text_route_recording_save_not_allowed_label;
	}
	
	@Override
	protected void onCloseClicked() {
		dismissAllowingStateLoss();
	}
}
