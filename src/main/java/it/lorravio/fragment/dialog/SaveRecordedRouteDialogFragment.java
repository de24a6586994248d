/*
 * Asks whether a recorded route should be saved and passes the answer to the hosting activity,
 * which must implement SaveRecordedRouteListener.
 */
package it.lorravio.fragment.dialog;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.obtazo.R;

public class SaveRecordedRouteDialogFragment extends CommonDialogFragment {
	
	public static final String TAG = SaveRecordedRouteDialogFragment.class.getSimpleName();
	
	@Override
	protected int getTitleResId() {
		return 0;
	}
	
	@Override
	protected int getDescriptionResId() {
		return R.string.text_route_recording_save_label;
	}
	
	@Override
	protected void onYesClicked() {
		// The activity is cast when the user answers rather than cached at attach time, so a host
		// that lacks the interface fails only on the click.
		SaveRecordedRouteListener.class.cast(getActivity()).onSaveRecordedRoute();
		dismissAllowingStateLoss();
	}
	
	@Override
	protected void onNoClicked() {
		SaveRecordedRouteListener.class.cast(getActivity()).onDiscardRecordedRoute();
		dismissAllowingStateLoss();
	}
	
	public static interface SaveRecordedRouteListener {
		public void onSaveRecordedRoute();
		public void onDiscardRecordedRoute();
	}
}
