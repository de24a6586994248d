/*
 * Shows a single information screen inside an in-layout action bar. On a fresh start it places
 * InfoFragment. After recreation the fragment manager brings that fragment back, and only the
 * redirect handler's state is saved and restored. When the service connects, the comfort panel is
 * refreshed from the service's current message and the redirect handler receives the service;
 * onStop removes the panel again. Routes for the two social sections either leave at once or wait
 * for the warning dialog's confirm or cancel callback.
 */
package it.lorravio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import it.lorravio.LorraVioActivity;
import it.lorravio.activity.base.LorraVioBaseServiceActivity;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment.RoutingWarningListener;
import it.lorravio.fragment.main.InfoFragment;
import it.lorravio.links.RoutingHelper.Route;
import it.lorravio.links.RoutingHelper.RouteAction;
import it.lorravio.links.RoutingHelper.RoutingFacade;
import it.lorravio.social.redirect.RedirectHandler;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ComfortPanel;
import it.obtazo.activity.interfaces.ActionBarCustomInterface;
import it.open.androidlab.util.Logger;

/**
 * Hosts InfoFragment as its only section and forwards social redirects to LorraVioActivity.
 */
public class InfoActivity extends LorraVioBaseServiceActivity implements RoutingFacade, RoutingWarningListener, ActionBarCustomInterface {

    public static final String TAG = InfoActivity.class.getSimpleName();

    // essential component
    private RedirectHandler navigationHelper;
    private ComfortPanel comfortMessageHelper;
    private View actionBarView;
    private View comfortMessageButton;

    @Override
    protected int getLayoutId() {
        // onCreate looks up action_bar_container, actionbar_menu_handle and
        // action_bar_btn_comfort_message by id, so the content view must contain all three.
        return R.layout.activity_main_custom_actionbar;
    }

    /* LIFECYCLE */

    @Override
    public void onServiceReady(LorraVioService lorraVioService) {
        super.onServiceReady(lorraVioService);

        // The panel shows the message the service already holds instead of waiting for a change
        // callback.
        onComfortMessageChanged(lorraVioService.getComfortMessage());

        navigationHelper.onServiceConnected(lorraVioService);
    }

    @Override
    public void onComfortMessageChanged(final ComfortMessageBean comfortMessageBean) {
        super.onComfortMessageChanged(comfortMessageBean);

        comfortMessageHelper.showPanel(comfortMessageBean);
        comfortMessageHelper.bindPanelClick(comfortMessageButton, comfortMessageBean, "main");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bluebox - action bar
        actionBarView = findViewById(it.obtazo.R.id.action_bar_container);

        // The menu handle of the shared action bar layout is hidden on this screen.
        actionBarView.findViewById(R.id.actionbar_menu_handle).setVisibility(View.GONE);

        // redirect handling
        navigationHelper = new RedirectHandler(this, getServiceConnector());
        navigationHelper.onCreate(savedInstanceState);
        // Both calls receive savedInstanceState, which is null on a fresh start.
        navigationHelper.restoreState(savedInstanceState);

        // comfort messages
        comfortMessageHelper = new ComfortPanel(this);

        // bluebox - action bar
        comfortMessageButton = findViewById(R.id.action_bar_btn_comfort_message);

        // set default
        if (savedInstanceState == null) {
            // This is skipped on recreation because the fragment manager restores the fragment
            // that was already showing.
            switchToSection(InfoFragment.TAG);
        }

    }

    // REDIRECT (EXTERNAL)
    // ------------------------------------------------------------------

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        navigationHelper.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the redirect handler has state to keep; this activity stores nothing of its own.
        navigationHelper.saveState(outState);
    }

    // COMPONENTS
    // ------------------------------------------------------------------

    @Override
    public View getActionBarCustom() {
        // This returns the in-layout container found in onCreate, not the platform action bar's
        // custom view, so it is null before onCreate runs.
        return actionBarView;
    }

    @Override
    public void onStop() {
        // The panel is removed before the base class handles the stop.
        comfortMessageHelper.removePanel();
        super.onStop();
    }

    // HANDLE ROUTED INTENTS
    // ------------------------------------------------------------------.

    /**
     * Called by the internal routing fragment to route the fragment to the
     * correct position.
     *
     * @param route The {@link Route} object containing input data and request info.
     */
    @Override
    public void route(final Route route) {
        Logger.log(TAG, "internal routing: " + route);

        // Routes for any other section fall through, leaving only the log line.
        if (RouteAction.SOCIAL_POI.matches(route.idSection)
                || RouteAction.SOCIAL_POSITION.matches(route.idSection)) {
            // A forced redirection skips the warning dialog and acts as if the user had confirmed.
            if (route.forceRedirection) {
                // no dialog
                onRedirectConfirmed(route);
            } else {
                // show dialog - onwards handled through onRedirect* callbacks
                RoutingInternalWarningDialogFragment.newInstance(route).show(getSupportFragmentManager(),
                        RoutingInternalWarningDialogFragment.TAG);
            }
        }

    }

    @Override
    public void onRedirectConfirmed(Route route) {
        // finish() follows so this screen does not stay behind LorraVioActivity.
        navigationHelper.startActivity(LorraVioActivity.class, true);
        finish();
    }

    @Override
    public void onRedirectCancelled(Route route) {
        // by default nothing
    }

    // FRAGMENTS HANDLING
    // ------------------------------------------------------------------

    @Override
    public void switchToSection(String sectionId, Object... params) {
        InfoFragment fragment = null;

        // switch the correct section ids
        if (InfoFragment.TAG.equals(sectionId)) {
            // InfoFragment takes no arguments, so any params passed in are ignored.
            fragment = InfoFragment.newInstance();
        }
        if (fragment == null) {
            // nothing to do !
            Logger.log(TAG, "can't switchToSection if sectionId doesn't match!");
            return;
        }

        // show the new fragment
        showFragment(fragment, sectionId, false);
    }
}
