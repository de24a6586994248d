/*
 * Shows a service error whose title and description are passed as strings, not resource ids. Its
 * single button calls back a retry listener, taken from the host activity when that activity
 * implements ErrorDialogListener. The button then closes the dialog.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;

import it.lorravio.config.AppConfig2;
import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.lorravio.truck.R;

public class WifiServiceErrorDialogFragment extends CommonDialogFragment {

    public interface ErrorDialogListener {
        void onRetry();
    }

    public static final String TAG = WifiServiceErrorDialogFragment.class.getSimpleName();

    private static final String BUNDLE_TITLE = "bundle_title";
    private static final String BUNDLE_DESCRIPTION = "bundle_description";

    private ErrorDialogListener listener;
    private String title;
    private String description;

    public static WifiServiceErrorDialogFragment newInstance(String title, String description) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, title);
        args.putString(BUNDLE_DESCRIPTION, description);

        WifiServiceErrorDialogFragment dialog = new WifiServiceErrorDialogFragment();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString(BUNDLE_TITLE);
        description = getArguments().getString(BUNDLE_DESCRIPTION);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity is used as the listener only if one is not already set and the activity
        // implements the interface.
        if (listener == null && getActivity() instanceof ErrorDialogListener) {
            listener = (ErrorDialogListener) getActivity();
        }

        setSingleButtonVisible(true);
        setTwoButtonsVisible(false);

        // When retry is disabled, the button keeps the layout's own label, but a click still calls
        // onRetry.
        if (AppConfig2.retryEnabled) {
            closeButton.setText(R.string.dialog_retry);
        }
    }

    @Override
    protected int getTitleResId() {
        // Returns 0 because both texts come from the arguments through the getTitleText and
        // getDescriptionText overrides below.
        return 0;
    }

    @Override
    protected int getDescriptionResId() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        // A null title becomes an empty string, which the base class treats as empty and hides.
        return title == null ? "" : title;
    }

    @Override
    protected String getDescriptionText() {
        return description == null ? "" : description;
    }

    @Override
    protected void onCloseClicked() {
        // The listener is notified before the dismiss.
        listener.onRetry();
        dismissAllowingStateLoss();
    }
}
