/*
 * Warns that location is unavailable and offers to open the system location settings. The base
 * CommonDialogFragment supplies the buttons and the layout, and this class only relabels them and
 * reacts to their clicks. The dialog dismisses itself whenever it stops.
 */
package it.lorravio.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.obtazo.R;

public class GpsWarningDialogFragment extends CommonDialogFragment {

    public static final String TAG = GpsWarningDialogFragment.class.getSimpleName();

    public static GpsWarningDialogFragment newInstance() {
        return new GpsWarningDialogFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The positive button is relabeled as the upper-cased "settings" text and the negative
        // button as "close".
        this.yesButton.setText(getString(R.string.main_menu_item_label_settings).toUpperCase());
        this.noButton.setText(getString(R.string.close));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing on stop means the warning does not linger after the user leaves, for example
        // after jumping to the settings screen.
        dismissAllowingStateLoss();
    }

    @Override
    protected int getTitleResId() {
        // Returns 0 for the title resource, leaving only the description shown.
        return 0;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.dialog_gps_warning;
    }

    @Override
    protected void onYesClicked() {
        // Opens the system location settings screen through its intent action string.
        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNoClicked() {
        dismissAllowingStateLoss();
    }
}
