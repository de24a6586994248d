/*
 * Tells the user that the installed version is not compatible and sends them to the store. It
 * reuses the common dialog layout with one button, relabelled from a string resource. Title and
 * description come from fixed string resources.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.lorravio.truck.R;
import it.open.androidlab.util.Logger;

public class WifiNoCompatibleVersionDialogFragment extends CommonDialogFragment {

    public static final String TAG = WifiNoCompatibleVersionDialogFragment.class.getSimpleName();

    public static WifiNoCompatibleVersionDialogFragment newInstance() {
        Bundle args = new Bundle();
        WifiNoCompatibleVersionDialogFragment dialog = new WifiNoCompatibleVersionDialogFragment();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The back key does not close it, and the button opens the store without dismissing, so
        // the dialog stays on screen.
        getDialog().setCancelable(false);
        setSingleButtonVisible(true);
        setTwoButtonsVisible(false);

        closeButton.setText(R.string.dialog_go_to_store);
    }

    @Override
    protected int getTitleResId() {
        return R.string.wifi_pro_dialog_warning_no_compatible_version_title;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.wifi_pro_dialog_warning_no_compatible_version_description;
    }

    @Override
    protected void onCloseClicked() {
        // Opens the store page for the package id given here.
        Logger.openAppStore(getActivity(), "it.lorravio.truck");
    }
}
