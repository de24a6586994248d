/*
 * A deprecated yes/no dialog that warns about a page problem, with its buttons relabelled as
 * reload and exit. It reports the user's choice to its target fragment through RetryListener. With
 * no target, either button only dismisses.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.lorravio.truck.R;

@Deprecated
public class WebViewReTryDialogFragment extends CommonDialogFragment {

    public static final String TAG = WebViewReTryDialogFragment.class.getSimpleName();

    private RetryListener retryListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws if the target fragment does not implement RetryListener. A null target
        // gives a null listener, which both click handlers check.
        retryListener = (RetryListener) getTargetFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Labels are replaced after super.onActivityCreated, which this code relies on to have set
        // up the inherited noButton and yesButton.
        noButton.setText(getString(R.string.truck_section_popup_btn_exit));
        yesButton.setText(getString(R.string.truck_section_popup_btn_reload));
    }

    @Override
    protected int getTitleResId() {
        return R.string.truck_section_popup_warning_title;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.truck_section_popup_warning_content;
    }

    @Override
    protected void onYesClicked() {
        if (retryListener != null) {
            retryListener.onReload();
        }
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNoClicked() {
        if (retryListener != null) {
            retryListener.onExit();
        }
        dismissAllowingStateLoss();
    }

    /**
     * Implemented by the target fragment: onReload runs for Yes and onExit runs for No, each
     * before the dismiss.
     */
    public interface RetryListener {
        void onExit();

        void onReload();
    }
}
