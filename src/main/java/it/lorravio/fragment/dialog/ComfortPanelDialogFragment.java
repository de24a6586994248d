/*
 * Deprecated dialog built as an AlertDialog with a fixed title and the no-frame style. After its
 * view is created, a posted runnable makes the window non-modal and removes the dimming behind it.
 */
package it.lorravio.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

@Deprecated
public class ComfortPanelDialogFragment extends DialogFragment {
	public static final String TAG = ComfortPanelDialogFragment.class.getSimpleName();

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public ComfortPanelDialogFragment() {
		// public constructor to handle Fragment onRestoreInstance
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
	    super.onViewCreated(view, savedInstanceState);

	    getView().post(new Runnable() {
			@Override
			public void run() {
				final Window window = ComfortPanelDialogFragment.this.getDialog().getWindow();
				// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's bounds reach the windows
				// behind it.
				window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				getView().invalidate();
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
		.setTitle("prova")
		.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
}
