/*
 * Starts navigation from the device's last known position to a given point. It first checks
 * preconditions, showing a warning dialog when the target is missing or a no-GPS dialog when the
 * location service has no usable position, and then requests a route from the network service. On
 * success the response is mapped to a RouteBean and the host switches to the path summary section;
 * on failure a warning dialog is shown. Progress and section switching need the activity to
 * implement ActivityHost, and results arriving while the app is in the background are not shown.
 */
package it.lorravio.links;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.data.RouteBean;
import it.lorravio.fragment.dialog.NoGpsDialogFragment;
import it.lorravio.fragment.dialog.NoInfoWarningDialogFragment;
import it.lorravio.fragment.path.PathSummaryFragment;
import it.lorravio.routing.RouteMapper;
import it.lorravio.service.LorraVioService;
import it.open.androidlab.activity.base.ActivityHost;
import it.openreply.qmaplibrary.handler.AppStateHandler;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.task.GetRouteTask;
import it.openreply.qmaplibrary.utils.Utils;

public class RouteLauncher {

    private static final String TAG = RouteLauncher.class.getSimpleName();

    /**
     * Private constructor: only the static navigateTo is offered.
     */
    private RouteLauncher() {   }

    public static void navigateTo(final FragmentActivity activity, final LatLng position) {
        if (position == null) {
            NoInfoWarningDialogFragment.newInstance()
                    .show(activity.getSupportFragmentManager(), NoInfoWarningDialogFragment.TAG);

        } else if (LorraVioService.getLastPosition() == null || !LorraVioService.isLocationAvailable()) {
            // Reached when the target exists but the service has no last position or reports
            // location as unavailable; no request is sent.
            NoGpsDialogFragment.newInstance()
                    .show(activity.getSupportFragmentManager(), NoGpsDialogFragment.TAG);

        } else {
            // Two-element array, origin first and destination second, as passed to getRoute.
            final LatLng[] positions = { LorraVioService.getLastPosition(), position };

            // An activity that is not an ActivityHost still gets the request and error dialogs,
            // but no progress indicator and no switch to the summary.
            final ActivityHost activityHost = (activity instanceof ActivityHost) ? (ActivityHost) activity : null;

            if (activityHost != null)
                activityHost.showProgress();

            NetworkService.getInstance().getRoute(new GetRouteTask.GetRouteListener() {

                @Override
                public void onPerformed(RoutingData response) {
                    handleRoute(response);
                }

                public void handleRoute(RoutingData response) {
                    Utils.d(TAG, "portami OK: " + response);

                    // In the background the response is discarded and dismissProgress is not
                    // called here.
                    if (activityHost != null && AppStateHandler.isApplicationInForeground()) {
                        activityHost.dismissProgress();

                        RouteBean route = RouteMapper.toRoute(response);
                        // The true flags are passed to switchToSection together with the mapped
                        // route.
                        activityHost.switchToSection(PathSummaryFragment.TAG, route, true, true);
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    Utils.d(TAG, "portami KO: " + error.getMessage());

                    // Failure dialogs are shown only in the foreground; both onFailed variants act
                    // the same apart from the log text.
                    if (AppStateHandler.isApplicationInForeground()) {
                        if (activityHost != null)
                            activityHost.dismissProgress();

                        NoInfoWarningDialogFragment.newInstance()
                                .show(activity.getSupportFragmentManager(), NoInfoWarningDialogFragment.TAG);
                    }
                }

                @Override
                public void onFailed(int statusCode) {
                    Utils.d(TAG, "portami KO: statusCode -> " + statusCode);

                    if (AppStateHandler.isApplicationInForeground()) {
                        if (activityHost != null)
                            activityHost.dismissProgress();

                        NoInfoWarningDialogFragment.newInstance()
                                .show(activity.getSupportFragmentManager(), NoInfoWarningDialogFragment.TAG);
                    }
                }
            }, positions, activity, true);
        }
    }
}
