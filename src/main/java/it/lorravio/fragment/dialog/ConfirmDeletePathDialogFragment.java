/*
 * Yes/no confirmation for deleting the path at a given position. It supplies the title and
 * description resources and the yes and no handlers that CommonDialogFragment declares. Yes
 * reports the position to the target fragment, and both buttons dismiss.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.obtazo.R;

public class ConfirmDeletePathDialogFragment extends CommonDialogFragment {

	public static final String TAG = ConfirmDeletePathDialogFragment.class.getSimpleName();

	public interface PathDeleteListener {
		public void onDeleteConfirmed(int position);
	}

	private PathDeleteListener listener;
	private int position;
	
	/**
	 * The listener must be a Fragment; it becomes the target with request code 0. The position is
	 * kept in the arguments so it survives recreation.
	 */
	public static ConfirmDeletePathDialogFragment newInstance(PathDeleteListener listener, int position) {
		ConfirmDeletePathDialogFragment fragment = new ConfirmDeletePathDialogFragment();
		fragment.setTargetFragment((Fragment) listener, 0);
		Bundle args = new Bundle();
		args.putInt("BUNDLE_KEY_POSITION", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casting in onCreate fails immediately if the target does not implement
		// PathDeleteListener.
		listener = (PathDeleteListener) getTargetFragment();
		// Defaults to 0 when the argument is absent.
		position = getArguments().getInt("BUNDLE_KEY_POSITION", 0);
	}

	@Override
	protected int getTitleResId() {
		return R.string.dialog_delete_warning_title;
	}

	@Override
	protected int getDescriptionResId() {
		return R.string.dialog_delete_warning_sub_title;
	}

	@Override
	protected void onYesClicked() {
		// Notifies the listener before dismissing.
		listener.onDeleteConfirmed(position);
		dismissAllowingStateLoss();
	}

	@Override
	protected void onNoClicked() {
		dismissAllowingStateLoss();
	}
}
