/*
 * Confirmation dialog for clearing recent destinations. Yes notifies the target fragment through
 * RecentDeleteListener and dismisses; no only dismisses.
 */
package it.lorravio.fragment.dialog;

import android.support.v4.app.Fragment;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.obtazo.R;

public class DeleteRecentDestinationsDialogFragment extends CommonDialogFragment {

	public static final String TAG = DeleteRecentDestinationsDialogFragment.class.getSimpleName();

	public interface RecentDeleteListener {
		public void onRecentDeleteConfirmed();
	}

	public static DeleteRecentDestinationsDialogFragment newInstance(
			RecentDeleteListener listener) {
		// No arguments are needed; the target fragment carries the only state.
		DeleteRecentDestinationsDialogFragment fragment = new DeleteRecentDestinationsDialogFragment();
		fragment.setTargetFragment((Fragment) listener, 0);
		return fragment;
	}

	@Override
	protected int getTitleResId() {
		return R.string.dialog_delete_title;
	}

	@Override
	protected int getDescriptionResId() {
		return R.string.dialog_delete_subtitle;
	}

	@Override
	protected void onYesClicked() {
		// Class.cast throws ClassCastException if the target does not implement
		// RecentDeleteListener. The target is looked up on each click rather than cached.
		RecentDeleteListener.class.cast(getTargetFragment()).onRecentDeleteConfirmed();
		dismissAllowingStateLoss();
	}

	@Override
	protected void onNoClicked() {
		dismissAllowingStateLoss();
	}
}
