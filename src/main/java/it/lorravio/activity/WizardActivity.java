/*
 * Hosts the first-run wizard screen, or forwards straight to the main activity when the wizard is
 * disabled by config. On first creation it sets the SKIP_WIZARD preference flag. The wizard
 * fragment is added only when there is no saved state. Internal links follow the same route,
 * warning-dialog and RedirectHandler flow as the video screen.
 */
package it.lorravio.activity;

import android.content.Intent;
import android.os.Bundle;

import it.lorravio.LorraVioActivity;
import it.lorravio.activity.base.LorraVioBaseActivity;
import it.lorravio.config.AppConfig;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment;
import it.lorravio.fragment.wizard.WizardFragment;
import it.lorravio.links.RoutingHelper;
import it.lorravio.social.redirect.RedirectHandler;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.truck.R;
import it.open.androidlab.util.Logger;

public class WizardActivity extends LorraVioBaseActivity implements RoutingHelper.RoutingFacade, RoutingInternalWarningDialogFragment.RoutingWarningListener {
    public static final String TAG = WizardActivity.class.getSimpleName();

    private RedirectHandler delegate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wizard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the flag at first creation, before the wizard is shown, so it is already true even
        // if the user leaves partway through.
        if(isFirstCreation()){
            PreferencesManager.getInstance().setFlag(PreferencesManager.FlagKey.SKIP_WIZARD, true);
        }

        delegate = new RedirectHandler(this, null);
        delegate.onCreate(savedInstanceState);
        delegate.restoreState(savedInstanceState);

        if (AppConfig.WIZARD_ENABLED) {

            // Skipped on recreation because the fragment manager restores the fragment already
            // shown, and adding it again could create a second copy.
            if (savedInstanceState == null) {
                switchToSection(WizardFragment.TAG);
            }

        } else {
            // Runs on every creation while the wizard is off, including recreation.
            openMainActivity();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delegate.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.saveState(outState);
    }

    @Override
    public void route(RoutingHelper.Route route) {
        Logger.info(TAG, "internal routing: " + route);

        if (route.forceRedirection) {
            onRedirectConfirmed(route);
        } else {
            RoutingInternalWarningDialogFragment.newInstance(route).show(getSupportFragmentManager(), RoutingInternalWarningDialogFragment.TAG);
        }
    }

    @Override
	public void onRedirectConfirmed(RoutingHelper.Route route) {
        delegate.startActivity(LorraVioActivity.class, true);
        finish();
    }

    @Override
    public void onRedirectCancelled(RoutingHelper.Route route) {
        // do nothing
    }

    @Override
	public void switchToSection(String sectionId, Object... arguments) {
        WizardFragment toFragment = null;

        // Accepts only WizardFragment.TAG. Any other id, or null, leaves toFragment null and is
        // only logged.
        if (WizardFragment.TAG.equals(sectionId)) {
            toFragment = WizardFragment.newInstance();
        }

        if (toFragment == null) {
            Logger.info(TAG, "can't switchToSection if sectionId doesn't match!");
        } else {
            showFragment(toFragment, sectionId, false);
        }
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, LorraVioActivity.class);
        // Calling finish first still works: it only marks the activity to close, and startActivity
        // still launches the main screen.
        finish();
        startActivity(intent);
    }
}
