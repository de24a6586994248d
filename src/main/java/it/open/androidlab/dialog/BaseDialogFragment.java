/*
 * Dialog fragment base that, on attach, keeps the hosting activity as an ActivityHost when it
 * implements that interface.
 */
package it.open.androidlab.dialog;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;

import it.open.androidlab.activity.base.ActivityHost;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Reference to the hosting Activity, set when it implements ActivityHost.
     */
    protected ActivityHost mBridge;
    protected View mContentView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Otherwise mBridge is left as it was, null on a first attach, so subclasses must check it
        // before use.
        if (activity instanceof ActivityHost) {
            mBridge = (ActivityHost) activity;
        }
    }
}
