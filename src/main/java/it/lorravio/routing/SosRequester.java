package it.lorravio.routing;

import android.os.Handler;

import com.facebook.FacebookSdk;

import it.lorravio.activity.SosActivity;
import it.lorravio.data.SosAvailabilityCheck;
import it.lorravio.data.SosCallInfo;
import it.lorravio.net.NetworkRequester;
import it.lorravio.net.task.GpxTask.GpxListener;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.support.LorraVioServiceConnector;
import it.open.androidlab.activity.base.ActivityHost;
import it.open.androidlab.activity.base.EmptyActivity;
import it.open.androidlab.exception.ReadException;
import it.open.androidlab.util.InternalStorage;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.CooInjectorBean;
import it.openreply.qmaplibrary.utils.ListUtils;
import it.openreply.qmaplibrary.utils.NetworkUtils;
import it.openreply.qmaplibrary.utils.StringEncoder;

import java.util.List;

/**
 * Wraps SoS requesting functionalities.
 */
public class SosRequester {

    private static final String TAG = SosRequester.class.getSimpleName();

    private SosRequester() {}

    /**
     * Submits an SoS request to the remote service.
     * <p>
     * This method submits the request asynchronously, using the provided handler to deliver the reply.
     * This method calls back one of the {@link ActivityHost} methods to show a short progress indicator while the
     * service is running.
     * <p>
     * In case of success, this method invokes {@link SosActivity#start(EmptyActivity, SosAvailabilityCheck)} to show
     * the SoS options. In case of error, an empty error response is built and passed to SosActivity, for
     * proper handling.
     *
     * @param host          an activity that is able to show a (short) progress indicator, and that can invoke
     *                      SosActivity.
     * @param handler       a handler used to post the result.
     * @param serviceHelper a reference to the service connection helper. This is used to retrieve current positioning
     *                      information.
     */
    public static void requestSos(final ActivityHost host, final Handler handler, LorraVioServiceConnector serviceHelper) {
        // If encoding fails, the request is still sent with a null segment, so a GPX error never
        // blocks the SOS.
        String gpxSegment = null;
        try {
            // Encoding holds the lock on the pending point list, so code synchronizing on that
            // list cannot change it mid-read.
            synchronized (serviceHelper.getService().getPendingCooPoints()) {
                gpxSegment = StringEncoder.encodeGpx(FacebookSdk.getApplicationContext(), serviceHelper.getService().getPendingCooPoints());
            }
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage());
        }

        // Quality runs from 0 (good) to 3 (no location). See getLocationQuality.
        final int sosType = getLocationQuality(serviceHelper);
        final EmptyActivity emptyActivity = host.castTo(EmptyActivity.class);
        // Every outcome below dismisses this indicator, unless the activity has already been
        // destroyed.
        host.showProgress();
        NetworkRequester.getInstance().submitGpx(sosType, gpxSegment, new GpxListener() {
            @Override
            public void onPerformed(SosAvailabilityCheck result) {
                deliverGpx(result);
            }

            public void deliverGpx(final SosAvailabilityCheck result) {

                // Fall back to the locally stored road data
                if (ListUtils.isEmpty(result.getRoadDataItemList())) {
                    // If the stored list cannot be read, the result goes on with its empty list
                    // and localRoadLoaded left unset.
                    try {
                        result.setRoadDataItemList((List) InternalStorage.readObject(emptyActivity, "sos_road"));
                        result.setLocalRoadLoaded(true);
                    } catch (ReadException e) {
                        e.printStackTrace();
                    }
                }

                // UI work is posted to the caller's handler instead of running inside the network
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // All UI is skipped if the activity was destroyed while the request was
                        // pending.
                        if (!host.isActivityDestroyed()) {
                            host.dismissProgress();
                            SosActivity.start(emptyActivity, result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(Throwable throwable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!host.isActivityDestroyed()) {
                            host.dismissProgress();
                            showSosError(emptyActivity);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int responseCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!host.isActivityDestroyed()) {
                            host.dismissProgress();
                            showSosError(emptyActivity);
                        }
                    }
                });
            }
        });
    }

    /**
     * A result code of -2 means connected but failed, and -1 means no connection. Both responses
     * carry the default call center number, so the SOS screen can still offer a call.
     */
    private static void showSosError(EmptyActivity host) {
        SosAvailabilityCheck emptyResponse = new SosAvailabilityCheck();
        if (NetworkUtils.isConnected(host)) {
            emptyResponse.setResultCode(-2);
            emptyResponse.setResultMessageMeccanico(host.getString(R.string.generic_error_description_2));
            emptyResponse.setResultMessageSanitario(host.getString(R.string.generic_error_description_2));
        } else {
            emptyResponse.setResultCode(-1);
            emptyResponse.setResultMessageMeccanico(host.getString(R.string.generic_error_connection));
            emptyResponse.setResultMessageSanitario(host.getString(R.string.generic_error_connection));
        }
        emptyResponse.setResultMessageCall(host.getString(R.string.sos_callcenter_info));
        SosCallInfo callInfo = new SosCallInfo();
        callInfo.setNumber(host.getString(R.string.sos_callcenter_phone_number_default));
        emptyResponse.setCallInfo(callInfo);
        SosActivity.start(host, emptyResponse);
    }

    /**
     * Returns 3 when no location is available, 2 when one of the last two points is inaccurate,
     * 1 when the last two points are more than 30 apart, 0 otherwise.
     */
    public static int getLocationQuality(LorraVioServiceConnector serviceHelper) {
        int locationQuality = 3;
        // A location must be available and the service bound. Otherwise the result stays 3.
        if (LorraVioService.isLocationAvailable() && serviceHelper.isBound()) {
            List<CooInjectorBean.CooPoint> pendingPoints = serviceHelper.getService().getPendingCooPoints();
            if (!ListUtils.isEmpty(pendingPoints)) {
                // A single point has nothing to compare against, so it counts as good.
                if (pendingPoints.size() == 1) {
                    locationQuality = 0;
                } else {
                    CooInjectorBean.CooPoint last = pendingPoints.get(pendingPoints.size() - 1);
                    CooInjectorBean.CooPoint prev = pendingPoints.get(pendingPoints.size() - 2);
                    // Accuracy is checked before distance, so an inaccurate pair reports 2 even
                    // when the two points are also far apart.
                    if (prev.accuracy > 30 || last.accuracy > 30) {
                        locationQuality = 2;
                    } else if (RouteMapper.distancePoint2Point(RouteMapper.getLatLngFromCooPoint(last), RouteMapper.getLatLngFromCooPoint(prev)) > 30) {
                        locationQuality = 1;
                    } else {
                        locationQuality = 0;
                    }
                }
            }
        }
        return locationQuality;
    }

}
