/*
 * Runs a Wi-Fi connection bootstrap that starts from an incoming route link, and reports its
 * progress. onCreate parses the launching intent into a route and dispatches it back to route.
 * route checks the section and the action, then shows a spinner and calls WifiConnector.start. The
 * connector's success, message and error callbacks are posted through one Handler to the main
 * thread. There they hide the spinner, append to an on-screen log, open a web page or show an
 * error dialog.
 */
package it.lorravio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import it.lorravio.config.AppConfig;
import it.lorravio.fragment.dialog.WifiNoCompatibleVersionDialogFragment;
import it.lorravio.fragment.dialog.WifiServiceErrorDialogFragment;
import it.lorravio.links.RoutingHelper;
import it.lorravio.links.WifiConnector;
import it.lorravio.truck.R;
import it.openreply.qmaplibrary.utils.Utils;

public class WifiProActivity extends FragmentActivity implements RoutingHelper.RoutingFacade, WifiConnector.BootstrapCallback, WifiServiceErrorDialogFragment.ErrorDialogListener {
    public static final String TAG = WifiProActivity.class.getSimpleName();

    private View progressView;
    private RoutingHelper.Route routeInfo;
    private Handler handler;

    private View logView;
    private TextView logText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_pro);

        // Created in onCreate, so it posts to the main thread's looper whatever thread the
        // connector calls back on.
        handler = new Handler();

        progressView = findViewById(R.id.wifi_progress);
        logView = findViewById(R.id.scroll_wifi_pro_log);
        logText = (TextView) findViewById(R.id.tv_wifi_pro_log);

        // Shows the log panel only when DEBUG_MODE is false. This matches onMessage, which appends
        // text under the same condition.
        if (!AppConfig.DEBUG_MODE) {
            logView.setVisibility(View.VISIBLE);
        }

        routeInfo = RoutingHelper.parseIntent(this.getIntent());

        RoutingHelper.dispatchRoute(this, routeInfo);

        // The action bar can be absent depending on the theme, hence the null check.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    @Override
    public void route(RoutingHelper.Route route) {
        if (RoutingHelper.RouteAction.WIFI.matches(route.idSection)) {

            try {

                // Example: action "1" starts the connector; "2" with WIFI_VERSION_CHECK on shows
                // the incompatible-version dialog; "abc" throws NumberFormatException, and only
                // the log line in the catch runs.
                int actionId = Integer.parseInt(route.idAction);

                if (AppConfig.WIFI_VERSION_CHECK && 1 < actionId) {
                    WifiNoCompatibleVersionDialogFragment.newInstance().show(getSupportFragmentManager(), WifiNoCompatibleVersionDialogFragment.TAG);
                } else {
                    showProgress();

                    WifiConnector.start(this, this);
                }

            } catch (Exception e) {
                Utils.d(TAG, "section: " + route.idSection + ", action: " + route.idAction + " error: action is not a number");
            }
        }
    }

    @Override
    public void onSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();

                openSuccessPage();
            }
        });
    }

    @Override
    public void onMessage(final String message) {
        if (!AppConfig.DEBUG_MODE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Appends to the text already shown: with "A\n\n" on screen and message "B",
                    // the view then holds "A\n\nB\n\n".
                    logText.setText((logText.getText() != null ? logText.getText().toString() : "") + message + "\n\n");
                }
            });
        }
    }

    @Override
    public void onError(WifiConnector.BootstrapError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();

                showErrorDialog(getString(R.string.wifi_pro_dialog_error_title), getString(R.string.wifi_pro_dialog_error_description));
            }
        });
    }

    private void openSuccessPage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.highway-portal.example/")));
    }

    private void showErrorDialog(String title, String description) {
        WifiServiceErrorDialogFragment.newInstance(title, description).show(getSupportFragmentManager(), WifiServiceErrorDialogFragment.TAG);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onRetry() {
        // Re-dispatches the route parsed in onCreate, but only in DEBUG_MODE; otherwise a retry
        // from the dialog does nothing.
        if (AppConfig.DEBUG_MODE) {
            RoutingHelper.dispatchRoute(this, routeInfo);
        }
    }
}
