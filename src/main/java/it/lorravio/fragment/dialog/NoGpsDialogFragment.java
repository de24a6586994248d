/*
 * Shows a single-button notice built by CommonDialogFragment from the title and description
 * resource ids returned by the two getters. Both the close button and onStop dismiss it, so the
 * dialog does not outlive a stop of its host. Callers create it with newInstance and show it under
 * TAG.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;
import android.view.View;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.obtazo.R;

public class NoGpsDialogFragment extends CommonDialogFragment {

    public static final String TAG = NoGpsDialogFragment.class.getSimpleName();


    @Override
    protected int getTitleResId() {
        return R.string.dialog_delete_warning_title;
    }

    @Override
    protected int getDescriptionResId() {
        return it.lorravio.truck.R.string.dialog_no_gps;
    }

    @Override
    protected void onCloseClicked() {
        dismissAllowingStateLoss();
    }

    public static NoGpsDialogFragment newInstance() {
        return new NoGpsDialogFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the two-button row and shows only the single button once super.onViewCreated has
        // run.
        setTwoButtonsVisible(false);
        setSingleButtonVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // dismissAllowingStateLoss is used because onStop can come after the state is saved, where
        // a plain dismiss throws IllegalStateException.
        dismissAllowingStateLoss();
    }

}
