/*
 * Recap shown when recording ends: it asks LorraVioService to stop GPX tracking and shows transfer
 * progress while the route comes back. It then draws the route on a child map with distance and
 * elapsed-time text and lets the user save or cancel. The service call waits until the host's
 * service connector is bound. Results arrive on listener callbacks, are guarded by isAdded, and
 * reach the views through mHandler or runOnUiThread. Save and close outcomes go to the host
 * activity as a RecapListener.
 */
package it.lorravio.fragment.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.TravelActivity;
import it.lorravio.activity.base.LorraVioEmptyServiceActivity;
import it.lorravio.data.RouteBean;
import it.lorravio.routing.RouteDefaults;
import it.lorravio.routing.RouteMapper;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.support.LorraVioServiceConnector;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.obtazo.fragment.base.LorraVioMapFragment;
import it.open.androidlab.util.Logger;
import it.open.androidlab.util.ScreenUtils;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.UrlEncodedFormEntityWithProgress;
import it.openreply.qmaplibrary.net.model.RouteResponse;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.task.GetRouteCreateGpxTask;
import it.openreply.qmaplibrary.net.task.GetRouteSaveTask;

import java.util.concurrent.TimeUnit;

public class RouteRecapDialogFragment extends LorraVioDialogFragment implements OnMapReadyCallback {

    public static final String TAG = RouteRecapDialogFragment.class.getSimpleName();

    /**
     * Child map fragment in map_container; after recreation it is found again instead of being
     * added a second time.
     */
    private LorraVioMapFragment mapFragment;

    private View saveButton;
    private View cancelButton;
    private View savingLayout;
    private View resultContainer;
    private View cancelSavingView;
    private View savingErrorHeader;
    private View savingProgressHeader;
    private View retrySavingContainer;
    private ProgressBar savingProgressBar;
    private TextView routeLabel;

    /**
     * The host activity, cast in onActivityCreated; it is told when the route is saved or the
     * recap is closed.
     */
    private RecapListener listener;

    /**
     * Set only when the route arrives in handleRoutingData and null until then, which keeps the
     * save button inert.
     */
    private RouteBean routeData;

    /**
     * Milliseconds from the arguments, split into whole hours and the minutes left within the last
     * hour.
     */
    private long elapsedTime, elapsedHours, elapsedMinutes;

    public interface RecapListener {
        void onRouteSaved(RouteBean routeBean);
        void onRecapDismissed();
    }

    /**
     * The time goes into the arguments so it survives recreation; onCreate reads it back under the
     * same key.
     */
    public static RouteRecapDialogFragment newInstance(long timeMillis) {
        RouteRecapDialogFragment dialogFragment = new RouteRecapDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("elapsed_time", timeMillis);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        elapsedTime = getArguments().getLong("elapsed_time");
        // Example: 5,400,000 ms gives 1 hour and 90 - 60 = 30 minutes. 2,700,000 ms gives 0 hours
        // and 45 minutes, which later selects the minutes-only label. Leftover seconds are
        // truncated, so 119,999 ms is 1 minute.
        elapsedHours = TimeUnit.MILLISECONDS.toHours(elapsedTime);
        elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(elapsedTime) - TimeUnit.HOURS.toMinutes(elapsedHours);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back is consumed on both key down and key up, so the dialog's default cancel
                // never runs. The work happens on ACTION_DOWN only, so one press notifies the
                // listener once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (listener != null) {
                            listener.onRecapDismissed();
                        }
                        dismissAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            }
        });

        mContentView = inflater.inflate(R.layout.fragment_route_recap, container, false);

        // On recreation the child FragmentManager has already restored the map fragment; adding it
        // again would put a second map in the container.
        if (savedInstanceState != null) {
            mapFragment = (LorraVioMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        } else {
            mapFragment = LorraVioMapFragment.addTo(getChildFragmentManager(), R.id.map_container);
        }
        // Once the map loads, onMapReady centres the camera on the last known position.
        mapFragment.getExtendedMapAsync(this);
        routeLabel = (TextView) mContentView.findViewById(R.id.recap_route_label);
        saveButton = mContentView.findViewById(R.id.btn_route_save);
        cancelButton = mContentView.findViewById(R.id.btn_route_cancel);

        savingProgressBar = (ProgressBar) mContentView.findViewById(R.id.saving_progress_bar);
        savingLayout = mContentView.findViewById(R.id.saving_layout_container);
        resultContainer = mContentView.findViewById(R.id.result_route_container);
        cancelSavingView = mContentView.findViewById(R.id.cancel_saving_textview);
        savingErrorHeader = mContentView.findViewById(R.id.header_saving_error);
        retrySavingContainer = mContentView.findViewById(R.id.retry_saving_container);
        savingProgressHeader = mContentView.findViewById(R.id.header_saving_progress);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement RecapListener, or this cast throws ClassCastException.
        listener = (RecapListener) getActivity();

        // loadRouteTrack calls getService directly, so the track is requested now only if the
        // connector is bound. Otherwise a listener waits for the service.
        if (mBridge.castTo(LorraVioEmptyServiceActivity.class).getServiceConnector().isBound()) {
            loadRouteTrack();
        } else {
            mBridge.castTo(LorraVioEmptyServiceActivity.class).getServiceConnector().addListeners(new LorraVioServiceConnector.ServiceListener() {
                @Override
                public void onServiceReady(LorraVioService service) {
                    // The listener removes itself inside its own callback, so the track is
                    // requested at most once from this path.
                    mBridge.castTo(LorraVioEmptyServiceActivity.class).getServiceConnector().removeListeners(this);
                    loadRouteTrack();
                }
            });
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the route has loaded do nothing.
                if (routeData != null) {
                    NetworkService.getInstance().getRouteActionSave(new GetRouteSaveTask.GetRouteSaveListener() {
                        @Override
                        public void onPerformed(RouteResponse result) {
                            handleSaveResponse(result);
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            showSaveError();
                        }

                        @Override
                        public void onFailed(Throwable exception) {
                            showSaveError();
                        }

                        private void handleSaveResponse(RouteResponse routeResponse) {
                            // The reply may arrive after the dialog has been removed; then nothing
                            // is tracked or reported. The dialog stays open here after a
                            // successful save.
                            if (RouteRecapDialogFragment.this.isAdded()) {
                                LorraVioApplication.getInstance().getTracker().trackRecapSaveTap(mBridge.castTo(TravelActivity.class).isPathTravel());
                                // onRouteSaved runs through mHandler instead of on the network
                                // callback's thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onRouteSaved(routeData);
                                        }
                                    }
                                });
                            }
                        }
                    }, routeData.getPathId(), false);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LorraVioApplication.getInstance().getTracker().trackRecapCancelTap(mBridge.castTo(TravelActivity.class).isPathTravel());
                // The dialog is dismissed before the listener is told, the reverse of the order on
                // the back-key path.
                RouteRecapDialogFragment.this.dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onRecapDismissed();
                }
            }
        });

        cancelSavingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same close path as the cancel button, but tracked as a cancel after a failure.
                LorraVioApplication.getInstance().getTracker().trackRecapFailureCancel(mBridge.castTo(TravelActivity.class).isPathTravel());
                RouteRecapDialogFragment.this.dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onRecapDismissed();
                }
            }
        });

        retrySavingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LorraVioApplication.getInstance().getTracker().trackRecapRetrySave(mBridge.castTo(TravelActivity.class).isPathTravel());
                // Restores the saving state that showSaveError replaced and sets the bar to 0,
                // then asks the service for the track again.
                savingProgressHeader.setVisibility(View.VISIBLE);
                cancelSavingView.setVisibility(View.VISIBLE);
                savingErrorHeader.setVisibility(View.GONE);
                retrySavingContainer.setVisibility(View.GONE);
                savingProgressBar.setProgress(0);
                loadRouteTrack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracked on every resume, so each return to the dialog counts as a screen view.
        LorraVioApplication.getInstance().getTracker().sendRecapScreen(mBridge.castTo(TravelActivity.class).isPathTravel());
    }

    /**
     * Asks the bound service to stop GPX tracking and return the route; the two listeners below
     * receive the outcome and the transfer progress. getService is used without a check, so the
     * connector must already be bound.
     */
    private void loadRouteTrack() {
        GetRouteCreateGpxTask.GetRouteCreateGpxListener gpxListener = new GetRouteCreateGpxTask.GetRouteCreateGpxListener() {
            @Override
            public void onPerformed(RoutingData result) {
                handleRoutingData(result);
            }

            @Override
            public void onFailed(int errorCode) {
                Logger.log(TAG, "track failed: " + errorCode);
                // Failures are logged even after the dialog has gone, but the error UI is shown
                // only while it is added.
                if (RouteRecapDialogFragment.this.isAdded()) {
                    showSaveError();
                }
            }

            @Override
            public void onFailed(Throwable exception) {
                Logger.log(TAG, "track failed: " + exception.getMessage());
                if (RouteRecapDialogFragment.this.isAdded()) {
                    showSaveError();
                }
            }

            private void handleRoutingData(final RoutingData routingData) {
                if (RouteRecapDialogFragment.this.isAdded()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // From this point routeData is set and the save button works; the path
                            // is drawn from the route's decoded points.
                            routeData = RouteMapper.toRoute(routingData);
                            mapFragment.addPath(routeData.getDecodedPoints());

                            // Hours appear only when at least one full hour has passed; both
                            // labels take their distance string from RouteDefaults with the unit
                            // Km.
                            if (elapsedHours > 0) {
                                routeLabel.setText(String.format(getActivity().getString(it.obtazo.R.string.recap_route_time_label_h_m), RouteDefaults.formatDistanceApproximation(routeData.getDistance(), "Km"), elapsedHours, elapsedMinutes));
                            } else {
                                routeLabel.setText(String.format(getActivity().getString(it.obtazo.R.string.recap_route_time_label_m), RouteDefaults.formatDistanceApproximation(routeData.getDistance(), "Km"), elapsedMinutes));
                            }

                            // The result panel is shown before the camera move, so it appears even
                            // if the bounds step fails.
                            showResult();

                            // build() throws IllegalStateException when no point was included; the
                            // camera then stays where it is.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (LatLng point : routeData.getDecodedPoints()) {
                                builder.include(point);
                            }
                            // The route is fitted into a box the full screen width wide and 300 dp
                            // tall, with 40 dp padding, rather than into the map view's measured
                            // size.
                            int padding40 = (int) Logger.dpToPx(getActivity(), 40);
                            int screenWidth = ScreenUtils.getScreenWidth(getActivity());
                            int screenHeight = (int) Logger.dpToPx(getActivity(), 300);

                            try {
                                mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), screenWidth, screenHeight, padding40));
                            } catch (Exception e) { Logger.log(TAG, e.getMessage()); }
                        }
                    });
                }
            }
        };

        UrlEncodedFormEntityWithProgress.ProgressListener progressListener = new UrlEncodedFormEntityWithProgress.ProgressListener() {
            @Override
            public void transferred(float progress, long totalSize) {
                if (RouteRecapDialogFragment.this.isAdded()) {
                    // progress is a float, so the division is floating point: 512 of 2048 gives
                    // 25. A totalSize of 0 gives Infinity or NaN, and both fail the <= 100 check,
                    // as does any value above 100, so the bar keeps its value.
                    float percentage = progress / totalSize * 100f;
                    if (percentage <= 100f) {
                        savingProgressBar.setProgress((int) percentage);
                    }
                }
            }
        };

        // The service both stops recording and reports back through these listeners; this is the
        // only place the track is requested.
        mBridge.castTo(LorraVioEmptyServiceActivity.class).getServiceConnector().getService().stopGpxTracking(gpxListener, progressListener);
    }

    /**
     * Swaps the saving panel for the result panel on the UI thread, and does nothing once the
     * fragment is no longer added.
     */
    private void showResult() {
        if (this.isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    savingLayout.setVisibility(View.GONE);
                    resultContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Puts the saving panel into its error state for both track and save failures: the progress
     * header is hidden, the error header, retry and cancel are shown, and the bar is set to 0.
     */
    private void showSaveError() {
        if (this.isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    savingProgressHeader.setVisibility(View.GONE);
                    cancelSavingView.setVisibility(View.VISIBLE);
                    savingErrorHeader.setVisibility(View.VISIBLE);
                    retrySavingContainer.setVisibility(View.VISIBLE);
                    savingProgressBar.setProgress(0);
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Centres on the service's last position, using the fragment's extended map rather than
        // the map argument.
        mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLng(LorraVioService.getLastPosition()));
    }
}
