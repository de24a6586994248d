/*
 * Shows the MyWayFragment screen inside the shared in-layout action bar and can close itself with
 * a positive result. Section ids go through switchToSection. MyWayFragment.TAG places the
 * fragment, while PathActivity.TAG places nothing and finishes with RESULT_OK instead. A child
 * activity started with request code 1000 that returns RESULT_OK triggers that second branch, so
 * the positive result passes up to whoever started this screen. When the service is ready, the
 * comfort panel and the redirect handler are fed from it; onStop removes the panel again.
 */
package it.lorravio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import it.lorravio.LorraVioActivity;
import it.lorravio.activity.base.LorraVioBaseServiceActivity;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment.RoutingWarningListener;
import it.lorravio.fragment.main.MyWayFragment;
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

public class MyWayActivity extends LorraVioBaseServiceActivity implements RoutingFacade, RoutingWarningListener, ActionBarCustomInterface {

    public static final String TAG = MyWayActivity.class.getSimpleName();

    // essential component
    private RedirectHandler navigationHelper;
    private ComfortPanel comfortMessageHelper;
    private View actionBarView;
    private View comfortMessageButton;

    @Override
    protected int getLayoutId() {
        // onCreate looks up the action bar container, the menu handle and the comfort button by
        // id, so this layout must contain all three.
        return R.layout.activity_main_custom_actionbar;
    }

    /* LIFECYCLE */

    @Override
    public void onServiceReady(LorraVioService lorraVioService) {
        super.onServiceReady(lorraVioService);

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
        // The menu handle is hidden on this screen.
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
            // This runs only on a fresh start; after recreation the fragment manager brings back
            // the fragment that was showing.
            switchToSection(MyWayFragment.TAG);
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
        // Only the redirect handler's state is kept; this activity has no fields of its own to
        // save.
        navigationHelper.saveState(outState);
    }

    // COMPONENTS
    // ------------------------------------------------------------------

    @Override
    public View getActionBarCustom() {
        // This is null until onCreate has looked the container up.
        return actionBarView;
    }

    @Override
    public void onStop() {
        comfortMessageHelper.removePanel();
        super.onStop();
    }

    // HANDLE ROUTED INTENTS
    // ------------------------------------------------------------------.
    
    /**
     * A successful result for request 1000 closes this activity with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Any other request code, or a cancelled result, is ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Going through switchToSection makes the PathActivity.TAG branch the one place that
            // sets the result and finishes.
            switchToSection(PathActivity.TAG);
        }
    }

    /**
     * Called by the internal routing fragment to route the fragment to the
     * correct position.
     *
     * @param route The {@link Route} object containing input data and request info.
     */
    @Override
    public void route(final Route route) {
        Logger.log(TAG, "internal routing: " + route);

        if (RouteAction.SOCIAL_POI.matches(route.idSection)
                || RouteAction.SOCIAL_POSITION.matches(route.idSection)) {
            // A forced redirection bypasses the dialog and behaves like a confirmation.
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
    
    /**
     * Switch effettivo tra i vari fragments contenuti nell'activity.
     */
    @Override
    public void switchToSection(String sectionId, Object... params) {
        MyWayFragment fragment = null;

        // switch the correct section ids
        if (MyWayFragment.TAG.equals(sectionId)) {
        	fragment = MyWayFragment.newInstance(true);
        } else if (PathActivity.TAG.equals(sectionId)){
        	// The result intent carries no extras, so the caller learns only RESULT_OK.
        	setResult(RESULT_OK, new Intent());
        	finish();
        	// Returning here keeps the null-fragment check below from logging this valid section
        	// as unmatched.
        	return;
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
