package it.open.androidlab.dialog;

import it.open.androidlab.Resources2;

/**
 * The progress dialog EmptyActivity shows under the tag "progress_dialog".
 */
public class BaseProgressDialogFragment extends BaseStyledDialogFragment {

    public static BaseProgressDialogFragment newInstance() {
        return new BaseProgressDialogFragment();
    }

    @Override
    protected int getContentResourceId() {
        return Resources2.Layout.lab_dialog_progress;
    }
}
