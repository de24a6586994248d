/*
 * Asks whether to repeat a tutorial, using the yes/no dialog from CommonDialogFragment with a
 * description and no title. The tutorial is identified by a PreferencesManager.FlagKey passed
 * through the arguments. Yes writes false under that key and No writes true, and both then
 * dismiss.
 */
package it.lorravio.fragment.dialog;

import android.os.Bundle;

import it.lorravio.fragment.dialog.base.CommonDialogFragment;
import it.lorravio.preferences.PreferencesManager;
import it.obtazo.R;

public class TutorialReDoDialogFragment extends CommonDialogFragment {

    public static final String TAG = TutorialReDoDialogFragment.class.getSimpleName();

    private static final String BUNDLE_TUTORIAL_KEY = "bundle_tutorial_key";

    private PreferencesManager.FlagKey tutorialKey;

    public TutorialReDoDialogFragment() {
    }

    public static TutorialReDoDialogFragment newInstance(PreferencesManager.FlagKey tutorialKey) {
        TutorialReDoDialogFragment fragment = new TutorialReDoDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_TUTORIAL_KEY, tutorialKey);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is read in onCreate, before either button can be pressed, so both handlers see
        // it set.
        tutorialKey = (PreferencesManager.FlagKey) getArguments().getSerializable(BUNDLE_TUTORIAL_KEY);
    }

    @Override
    protected int getTitleResId() {
        // Zero is not a valid resource id. It is returned here because the dialog has no title,
        // and how the base class handles zero is up to CommonDialogFragment.
        return 0;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.tutorial_redo_label;
    }

    @Override
    protected void onYesClicked() {
        PreferencesManager.getInstance().setFlag(tutorialKey, false);
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNoClicked() {
        PreferencesManager.getInstance().setFlag(tutorialKey, true);
        dismissAllowingStateLoss();
    }
}
