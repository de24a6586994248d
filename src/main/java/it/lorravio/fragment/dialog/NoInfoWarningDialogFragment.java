/*
 * Single-button warning that supplies CommonDialogFragment with a description string and a title
 * id of 0. It is dismissed by its close button and also whenever the fragment stops, so it never
 * reappears when the host resumes.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;
import android.view.View;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.lorravio.truck.R;

public class NoInfoWarningDialogFragment extends CommonDialogFragment {

    public static final String TAG = NoInfoWarningDialogFragment.class.getSimpleName();


    public static NoInfoWarningDialogFragment newInstance() {
        return new NoInfoWarningDialogFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTwoButtonsVisible(false);
        setSingleButtonVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissing with state loss allowed avoids the exception a plain dismiss throws after the
        // state has been saved.
        dismissAllowingStateLoss();
    }
    @Override
    protected int getTitleResId() {
        // No title resource is supplied; only the description carries text.
        return 0;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.dialog_no_info_warning;
    }

    @Override
    protected void onCloseClicked() {
        dismissAllowingStateLoss();
    }
}
