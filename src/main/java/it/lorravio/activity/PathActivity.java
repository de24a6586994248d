/*
 * Hosts the path-planning screens: it shows a create fragment or a route summary fragment in one
 * container, or hands the route to TravelActivity and closes. start() packs a section id plus
 * positional extras into the intent. On first creation only, onCreate turns those extras into
 * flags and picks the initial section through switchToSection. A RedirectHandler receives the
 * lifecycle, saved state, new intents and the bound service, while route() and the warning dialog
 * callbacks decide when to leave for LorraVioActivity. hasExtras and normalizeBackStack steer the
 * fragment back stack and onBackPressed.
 */
package it.lorravio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import it.lorravio.LorraVioActivity;
import it.lorravio.LorraVioApplication;
import it.lorravio.activity.base.LorraVioBaseServiceActivity;
import it.lorravio.data.RouteBean;
import it.lorravio.fragment.abstracts.LorraVioServiceBaseFragment;
import it.lorravio.fragment.dialog.RoutingInternalWarningDialogFragment;
import it.lorravio.fragment.path.CreatePathFragment;
import it.lorravio.fragment.path.PathSummaryFragment;
import it.lorravio.links.RoutingHelper;
import it.lorravio.social.redirect.RedirectHandler;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ComfortPanel;
import it.obtazo.activity.interfaces.ActionBarCustomInterface;
import it.open.androidlab.util.Logger;
import it.open.androidlab.util.ViewUtils;

import java.io.Serializable;

/**
 * Implements route() and the confirm/cancel callbacks for social redirects, and exposes
 * actionBarView through getActionBarCustom for the custom action bar.
 */
public class PathActivity extends LorraVioBaseServiceActivity implements RoutingHelper.RoutingFacade, RoutingInternalWarningDialogFragment.RoutingWarningListener, ActionBarCustomInterface {

    // debug information
    public static final String TAG = PathActivity.class.getSimpleName();

    /* height of the fragment container, measured after the first layout */
    public static int fragmentHeight;

    /* routing/redirect helper */
    private RedirectHandler routingHelper;

    // il layout della actionbar
    private View actionBarView;
    // helper per la visualizzazione del comfort message
    private ComfortPanel comfortMessageHelper;
    // il tasto del comfort message nella actionbar
    private View comfortMessageButton;
    // flag che indica se l'activity è stata avviata con degli extras
    private boolean hasExtras;

    /**
     * Runs once the service is bound: shows its current comfort message, applies the same
     * foreground rule as onResume, then hands the service to the redirect helper. onResume skips
     * that rule while unbound, so this covers the first connection.
     */
    @Override
    public void onServiceReady(LorraVioService service) {
        super.onServiceReady(service);
        onComfortMessageChanged(service.getComfortMessage());
        if (service.isBackgroundDisabledWhenNotInTravel()) {
            service.stopForeground(true);
        } else {
            service.startForegroundNotification(PathActivity.class);
        }
        routingHelper.onServiceConnected(service);
    }

    @Override
    public void onComfortMessageChanged(ComfortMessageBean message) {
        super.onComfortMessageChanged(message);
        comfortMessageHelper.showPanel(message);
        comfortMessageHelper.bindPanelClick(comfortMessageButton, message, "main");
    }

    /**
     * Extras are positional: [0] route (Serializable), [1] normalize-back-stack flag, [2]
     * redirect-from-Portami flag. Each is cast directly, so a wrong type throws
     * ClassCastException, and setting a later flag requires passing the earlier ones. For example,
     * start(a, PathSummaryFragment.TAG, route, true) sets only the route and the back flag. The
     * push flag read in onCreate is never set here.
     */
    public static void start(Activity callingActivity, String sectionId, Object... extras) {
        Intent intent = new Intent(callingActivity, PathActivity.class);
        intent.putExtra("intent_extra_section_id", sectionId);
        if (extras.length >= 1) {
            intent.putExtra("intent_extra_route", (Serializable) extras[0]);
        }
        if (extras.length >= 2) {
            intent.putExtra("intent_extra_normalize_back_stack", (Boolean) extras[1]);
        }
        if (extras.length >= 3) {
            intent.putExtra("intent_extra_redirect_from_portami", (Boolean) extras[2]);
        }
        callingActivity.startActivity(intent);
    }

    /**
     * flag that indicates if back has to use the default behaviour instead of navigating up
     */
    private boolean normalizeBackStack;

    /**
     * flag that indicates if this activity has been launched from a redirection from Portami,
     * passed on to the path summary
     */
    private boolean redirectFromPortami;
    private boolean redirectFromPush;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_path_custom_actionbar;
    }

    /**
     * The flags must be read before the initial switchToSection, which passes redirectFromPortami
     * to the summary fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // step 0) recupera il flag che indica se la backstack è impostata correttamente
        this.normalizeBackStack = getIntent().getBooleanExtra("intent_extra_normalize_back_stack", false);
        // step 0.1) recupera i flag di redirect da Portami e da push
        this.redirectFromPortami = getIntent().getBooleanExtra("intent_extra_redirect_from_portami", false);
        this.redirectFromPush = getIntent().getBooleanExtra("intent_extra_redirect_from_push", false);
        // se sei arrivato da un push
        if (savedInstanceState == null) {
            // Tracked only when savedInstanceState is null, so a recreation after rotation doesn't
            // count the visit again.
            if (redirectFromPush) {
                // registra la visita
                LorraVioApplication.getInstance().getTracker().sendScreen("traffico");
            }
        }

        // recupera la layout positions per la actionbar custom
        this.actionBarView = findViewById(it.obtazo.R.id.action_bar_container);

        // init the routing helper
        this.routingHelper = new RedirectHandler(this, getServiceConnector());
        this.routingHelper.onCreate(savedInstanceState);
        this.routingHelper.restoreState(savedInstanceState);

        this.comfortMessageHelper = new ComfortPanel(this);

        // getActionBarCustom() returns actionBarView, so that view must be assigned above. The
        // back button goes through onBackPressed so it follows the same back-stack rules.
        getActionBarCustom().findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.comfortMessageButton = findViewById(R.id.action_bar_btn_comfort_message);

        // The fragment manager restores fragments on recreation, so the initial section is chosen
        // only on first creation to avoid adding it twice.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Any extras bundle counts, even just the section id that start() always adds, so
                // every launch through start() sets this flag. switchToSection then keeps the
                // summary off the back stack unless asked. Example: start(a,
                // PathSummaryFragment.TAG, route) gives addToBackStack = false || !true = false.
                hasExtras = true;
                final String sectionId = extras.getString("intent_extra_section_id");
                final RouteBean route = (RouteBean) extras.getSerializable("intent_extra_route");

                Logger.log(TAG, "sectionId: " + sectionId);
                Logger.log(TAG, "route: " + route);

                // A missing or empty section id falls back to the create section, still passing
                // the route along.
                if (sectionId == null || sectionId.isEmpty()) {
                    // general section
                    switchToSection(CreatePathFragment.TAG, route);
                } else {
                    // section
                    switchToSection(sectionId, route);
                }
            } else {
                // general section
                switchToSection(CreatePathFragment.TAG);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the redirect helper sees the new intent; the section shown is not chosen again.
        routingHelper.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        routingHelper.saveState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final View fragmentContainer = findViewById(it.obtazo.R.id.fragment_container);
        ViewTreeObserver viewTreeObserver = fragmentContainer.getViewTreeObserver();
        // One-shot listener, removed on its first callback. fragmentHeight therefore keeps the
        // container height from the first completed layout (0 until then), and every instance
        // shares it through the static field.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // container is ready, can remove this listener and inspect size of the container
                ViewUtils.removeOnGlobalLayoutListener(fragmentContainer, this);
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                fragmentContainer.measure(widthMeasureSpec, heightMeasureSpec);

                fragmentHeight = fragmentContainer.getHeight();
            }
        });
    }

    @Override
    public View getActionBarCustom() {
        return actionBarView;
    }

    /**
     * Applies the foreground rule on each resume when the service is already bound; an unbound
     * service gets it later from onServiceReady.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getServiceConnector().isBound()) {
            if (getServiceConnector().getService().isBackgroundDisabledWhenNotInTravel()) {
                // rimuovi il servizio in backgroud (tolgo foreground, diventa davvero normale)
                getServiceConnector().getService().stopForeground(true);
            } else {
                // metti il servizio in foreground
                getServiceConnector().getService().startForegroundNotification(PathActivity.class);
            }
        }
    }

    @Override
    public void onStop() {
        comfortMessageHelper.removePanel();
        super.onStop();
    }

    /**
     * Only SOCIAL_POI and SOCIAL_POSITION sections are handled; any other id is just logged.
     * forceRedirection leaves at once. Otherwise the warning dialog asks the user and calls back
     * onRedirectConfirmed or onRedirectCancelled.
     */
    @Override
    public void route(RoutingHelper.Route route) {
        Logger.log(TAG, "internal routing: " + route);
        if (RoutingHelper.RouteAction.SOCIAL_POI.matches(route.idSection)) {
            if (route.forceRedirection) {
                onRedirectConfirmed(route);
            } else {
                RoutingInternalWarningDialogFragment fragment = RoutingInternalWarningDialogFragment.newInstance(route);
                fragment.show(getSupportFragmentManager(), RoutingInternalWarningDialogFragment.TAG);
            }
        } else if (RoutingHelper.RouteAction.SOCIAL_POSITION.matches(route.idSection)) {
            if (route.forceRedirection) {
                onRedirectConfirmed(route);
            } else {
                RoutingInternalWarningDialogFragment fragment = RoutingInternalWarningDialogFragment.newInstance(route);
                fragment.show(getSupportFragmentManager(), RoutingInternalWarningDialogFragment.TAG);
            }
        }
    }

    @Override
    public void onRedirectConfirmed(RoutingHelper.Route route) {
        // The route argument is not used: the helper starts LorraVioActivity, and finish() removes
        // this screen from the task.
        routingHelper.startActivity(LorraVioActivity.class, true);
        finish();
    }

    /**
     * Cancelling leaves the user on the current section unchanged.
     */
    @Override
    public void onRedirectCancelled(RoutingHelper.Route route) {
    }

    /**
     * switch delle sezioni ad interno
     */
    @Override
    public void switchToSection(String sectionId, Object... extras) {
        // Stays null for an unknown section id, which ends in the log below instead of a fragment
        // change.
        LorraVioServiceBaseFragment fragment = null;

        // new back stack status
        boolean addToBackStack = false;

        // general section
        if (CreatePathFragment.TAG.equals(sectionId)) {
            fragment = CreatePathFragment.newInstance();
            // se sei in summary
        } else if (PathSummaryFragment.TAG.equals(sectionId)) {
            // extras being sent
            // 0) route (required not null)
            // 1) addToBackStack (not required, default is false)
            if (extras.length == 0) {
                // Without a route the summary can't be built, so the call returns without changing
                // sections.
                Logger.log(TAG, "non è stata passata la Route al PathSummary");
                return;
            }

            // parse the parameters
            RouteBean route = (RouteBean) extras[0];
            fragment = PathSummaryFragment.newInstance(route, redirectFromPortami);

            // extras[1] is an optional Boolean: (route, true) gives true, and (route) alone gives
            // false.
            boolean shouldRedirectToMainSetBackToTrue = extras.length < 2 ? false : ((Boolean) extras[1]).booleanValue();
            // Adds the summary to the back stack when asked, or when the activity started with no
            // extras, so back then returns to the create section shown first. Example: a plain
            // launch has hasExtras false, giving false || true = true.
            addToBackStack = shouldRedirectToMainSetBackToTrue || !hasExtras;

        } else if (TravelActivity.TAG.equals(sectionId)) {
            // The extras go straight to TravelActivity.start, which reads extras[0] as a
            // RouteBean. finish() closes this screen, and return skips the fragment step.
            TravelActivity.start(this, extras);
            finish();
            return;
        }

        if (fragment == null) {
            Logger.log(TAG, "can't switchToSection if sectionId doesn't match!");
        } else {
            showFragment(fragment, sectionId, addToBackStack);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses default back, which pops a fragment or finishes, when the caller asked for a normal
        // back stack or fragments are stacked. Otherwise NavUtils navigates to the parent activity
        // declared for this one.
        if (normalizeBackStack || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            NavUtils.navigateUpFromSameTask(PathActivity.this);
        }
    }

}
