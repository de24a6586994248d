/*
 * Single-button dialog that shows the reset-tutorial subtitle with a title id of 0; closing only
 * dismisses it. It is created through newInstance and shown under TAG.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.obtazo.R;

public class ResetTutorialDialogFragment extends CommonDialogFragment {

    public static final String TAG = ResetTutorialDialogFragment.class.getSimpleName();

    public static ResetTutorialDialogFragment newInstance() {
        return new ResetTutorialDialogFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Button visibility is switched once the activity is created, after the base view exists.
        setSingleButtonVisible(true);
        setTwoButtonsVisible(false);
    }

    @Override
    protected int getTitleResId() {
        // No title resource is supplied; the description alone is shown.
        return 0;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.dialog_reset_tutorial_subtitle;
    }

    @Override
    protected void onCloseClicked() {
        dismissAllowingStateLoss();
    }
}
