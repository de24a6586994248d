/*
 * Shows a single settings fragment. The fragment is added on first creation only, and
 * switchToSection accepts just that fragment's TAG and logs any other id.
 */
package it.lorravio.activity;

import android.os.Bundle;

import it.lorravio.activity.base.LorraVioBaseActivity;
import it.lorravio.fragment.ghost._GhostSettingsFragment;
import it.open.androidlab.util.Logger;

public class _GhostActivity extends LorraVioBaseActivity {
    public static final String TAG = _GhostActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFirstCreation()) {
            switchToSection(_GhostSettingsFragment.TAG);
        }
    }

    @Override
    public void switchToSection(String viewId, Object... arguments) {
        _GhostSettingsFragment toFragment = null;

        // Any extra arguments are ignored.
        if (_GhostSettingsFragment.TAG.equals(viewId)) {
            toFragment = _GhostSettingsFragment.newInstance();
        }

        if (toFragment == null) {
            Logger.info(TAG, "can't switchToSection if sectionId doesn't match!");
        } else {
            showFragment(toFragment, viewId, false);
        }
    }
}
