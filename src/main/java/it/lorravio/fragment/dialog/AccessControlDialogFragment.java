/*
 * Offers an update when the installed version string compares lower than the remote
 * "currentVersion" constant, with a button to open the store and one to close. Callers use
 * showIfExpired: it returns at once if the stored timestamp for this dialog falls on today.
 * Otherwise it compares the versions and, if the installed one is older, records the current time
 * and shows the dialog. The text comes from getDescriptionText rather than resource ids, and each
 * exit path dismisses with state loss allowed.
 */
package it.lorravio.fragment.dialog;

import org.apache.commons.lang3.StringUtils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import it.lorravio.config.AppConfig2;
import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.obtazo.R;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.manager.RemoteConstantManager;
import it.openreply.qmaplibrary.preference.TimestampPref;
import it.openreply.qmaplibrary.utils.DateUtils;

/**
 * Shown at most once a day when the installed version is older than the remote current version.
 */
public class AccessControlDialogFragment extends CommonDialogFragment {

    public static final String TAG = AccessControlDialogFragment.class.getSimpleName();

    public static AccessControlDialogFragment newInstance() {
        AccessControlDialogFragment fdf = new AccessControlDialogFragment();
        return fdf;
    }

    public static void showIfExpired(FragmentActivity activity) {
        // The stored timestamp marks the last time the dialog was shown, so a second call on the
        // same day skips the version check entirely.
        if (!DateUtils.isTodayDay(TimestampPref.getTimestamp(activity, TimestampPref.CONFIG_KEY.ACCESS_CONTROL_DIALOG))) {
            // Both branches yield "2.1.6": splitting on a space keeps the text before the first
            // space, and this literal has none.
            String v1 = AppConfig2.DEBUG ? "2.1.6" : "2.1.6".split(" ")[0];
            // defaultString turns a missing remote value into an empty string, so compareVersions
            // never receives null.
            String v2 = StringUtils.defaultString(RemoteConstantManager.getStringById("currentVersion"));
            // If the comparison throws, the error is only logged and no timestamp is written, so
            // the next call tries the comparison again.
            try {
                boolean expired = Logger.compareVersions(v1, v2) < 0;
                if (expired) {
                    // The timestamp is written before showing, so any later call today returns
                    // early even if this dialog is dismissed at once.
                    TimestampPref.setTimestamp(activity, TimestampPref.CONFIG_KEY.ACCESS_CONTROL_DIALOG, DateUtils.now());
                    newInstance().show(activity.getSupportFragmentManager(), TAG);
                }
            } catch (Exception e) {
                Logger.log(TAG, "ERR: " + e.getMessage());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        yesButton.setText(getString(R.string.go_to_store));
        noButton.setText(getString(R.string.close));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping closes the dialog, so it does not come back when the screen resumes. Because
        // today's timestamp is already set, it reappears only on a later day.
        dismissAllowingStateLoss();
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
    protected String getDescriptionText() {
        // The app name fills the placeholder in the expired-version text. The title and
        // description ids above return 0, so this string carries the message.
        return String.format(getString(it.lorravio.truck.R.string.dialog_version_expired), getString(R.string.app_name));
    }

    @Override
    protected void onYesClicked() {
        Logger.openAppStore(getActivity(), "it.lorravio.truck");
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNoClicked() {
        dismissAllowingStateLoss();
    }

}
