/*
 * Opens the GPS warning dialog when LocationUtils reports that location is off, and does nothing
 * otherwise. Each call while location is off shows the dialog again.
 */
package it.lorravio.ui.support;

import android.support.v4.app.FragmentActivity;

import it.lorravio.fragment.dialog.GpsWarningDialogFragment;
import it.open.androidlab.util.LocationUtils;

public class GpsWarning {
    private FragmentActivity activity;

    public GpsWarning(FragmentActivity activity) {
        this.activity = activity;
    }

    public void showIfGpsOff() {
        if (!LocationUtils.isLocationEnabled(activity)) {
            GpsWarningDialogFragment.newInstance().show(activity.getSupportFragmentManager(), GpsWarningDialogFragment.TAG);
        }
    }

}
