/*
 * A yes/no dialog whose title and description are read in onCreate from the "bundle_title" and
 * "bundle_description" arguments, so callers must set those arguments first. The text getters
 * return these strings, or "" when they are missing, and the resource-id getters return 0. The
 * listener is chosen in onActivityCreated, preferring the target fragment and falling back to the
 * host activity. Each button forwards onConfirm or onCancel and then dismisses.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;

public class SimpleCommonDialogFragment extends CommonDialogFragment {

	public static final String TAG = SimpleCommonDialogFragment.class.getSimpleName();
	
	private String title;
	private String description;
	private ConfirmCancelListener listener;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		title = getArguments().getString("bundle_title");
		description = getArguments().getString("bundle_description");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The target fragment takes priority; the activity is used only when there is no target
		// and it implements the interface.
		listener = (ConfirmCancelListener) getTargetFragment();
		if (listener == null && getActivity() instanceof ConfirmCancelListener) {
			listener = (ConfirmCancelListener) getActivity();
		}
	}
	
	
	@Override
	protected String getTitleText() {
		return title == null ? "" : title;
	}
	
	@Override
	protected String getDescriptionText() {
		return description  == null ? "" : description;
	}

	@Override
	protected int getTitleResId() {
		return 0;
	}

	@Override
	protected int getDescriptionResId() {
		return 0;
	}

	@Override
	protected void onYesClicked() {
		listener.onConfirm();
		dismissAllowingStateLoss();
	}
	
	@Override
	protected void onNoClicked() {
		listener.onCancel();
		dismissAllowingStateLoss();
	}
	
	
	public interface ConfirmCancelListener {
		
		void onConfirm();
		
		void onCancel();
	}
}
