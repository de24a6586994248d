/*
 * Tracks whether the route from the current intent has been dispatched, so it runs once per
 * intent. The owning activity forwards its lifecycle calls. Calling restoreState before onCreate
 * lets a restored flag skip parsing. Either onServiceConnected with ready data or
 * onServiceDataSetup performs the dispatch, and onNewIntent resets the flag for the new intent.
 */
package it.lorravio.social.redirect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import it.lorravio.activity.SocialBridgeActivity;
import it.lorravio.links.RoutingHelper;
import it.lorravio.service.LorraVioService;
import it.lorravio.ui.support.LorraVioServiceConnector;
import it.open.androidlab.util.UriUtils;
import it.openreply.qmaplibrary.utils.Utils;

/**
 * Dispatches the route carried by the activity's intent once the service data is ready.
 */
public class RedirectHandler {

  private static final String logTag = RedirectHandler.class.getSimpleName();

  private final Activity activity;
  private final LorraVioServiceConnector sessionState;
  private RoutingHelper.Route pendingRedirect;
  private String persistenceKey = "PERSISTENCE_INTENT_REDIRECT_CONSUMED";
  /**
   * Set just before each dispatch and saved under persistenceKey; while it is true, none of the
   * dispatch paths fire again.
   */
  private boolean redirected;

  public RedirectHandler(Activity activity, LorraVioServiceConnector sessionState) {
    this.activity = activity;
    this.sessionState = sessionState;
  }

  public void onCreate(Bundle savedInstanceState) {
    // only read the intent while the redirect has not been consumed yet
    if (!redirected) {
      // If the flag was restored as true, pendingRedirect stays null, so hasNoRedirect reports
      // true after a recreate.
      pendingRedirect = RoutingHelper.parseIntent(activity.getIntent());
    }
  }

  public void onServiceConnected(LorraVioService service) {
    if (!redirected && service.isDataReady()) {
      Utils.d("input_poi", "onServiceConnected performed with redirect");
      redirected = true;

      RoutingHelper.dispatchRoute(activity, pendingRedirect);
    }
  }

  /**
   * Unlike onServiceConnected, this does not check isDataReady.
   */
  public void onServiceDataSetup() {
    if (!redirected) {
      Utils.d("input_poi", "onServiceDataSetupEvent performed with redirect");
      redirected = true;

      RoutingHelper.dispatchRoute(activity, pendingRedirect);
    }
  }

  public void onNewIntent(Intent intent) {
    activity.setIntent(intent);
    redirected = false;
    pendingRedirect = RoutingHelper.parseIntent(intent);

    // Dispatch at once when the activity is a SocialBridgeActivity or a bound service already has
    // data; otherwise the route waits for one of the service callbacks.
    if (activity instanceof SocialBridgeActivity || (sessionState != null && sessionState.isBound() && sessionState.getService().isDataReady())) {
      Utils.d("input_poi", "onNewIntent performed with redirect");
      redirected = true;
      RoutingHelper.dispatchRoute(activity, pendingRedirect);
    }
  }

  public void saveState(Bundle output) {
    output.putBoolean(persistenceKey, redirected);
  }

  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      redirected = savedInstanceState.getBoolean(persistenceKey);
    }
  }

  public void startActivity(Class<? extends Activity> clazz, boolean forwardRouteInfo) {
    Intent intent = new Intent(activity, clazz);
    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task, finishing
    // the activities above it and delivering the intent through onNewIntent.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    if (forwardRouteInfo) {
      // Forwarding adds forceRedirection=true to the current URI; otherwise the URI is copied as
      // it is.
      intent.setData(UriUtils.replaceQueryParameter(activity.getIntent().getData(), "forceRedirection", "true"));
    } else {
      intent.setData(activity.getIntent().getData());
    }
    activity.startActivity(intent);
  }

  public void startActivityWithRedirect(Class<? extends Activity> clazz, RoutingHelper.Route routeInfo, boolean forwardRouteInfo) {
    Intent intent = new Intent(activity, clazz);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    if (forwardRouteInfo) {
      intent.setData(UriUtils.replaceQueryParameter(routeInfo.uri, "forceRedirection", "true"));
    } else {
      // Without forwarding, routeInfo is not used and the current intent's URI is passed instead.
      intent.setData(activity.getIntent().getData());
    }
    activity.startActivity(intent);
  }

  public boolean hasPendingRedirect() {
    return pendingRedirect != null && !redirected;
  }

  /**
   * Ignores the redirected flag, unlike hasPendingRedirect, so a route that was already dispatched
   * still counts as present.
   */
  public boolean hasNoRedirect() {
    return pendingRedirect == null;
  }

  public RoutingHelper.Route getRedirectInfo() {
    return pendingRedirect;
  }
}
