/*
 * Fetches a list of POIs over GET and parses it with a MixedPOIParser built from the filter
 * strings. The endpoint is the default POI URL, a bounding-box query built from map bounds, or a
 * URL given by the caller; results and failures go to the listener.
 */
package it.openreply.qmaplibrary.net.task;

import com.google.android.gms.maps.model.LatLngBounds;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.net.task.abstracts.GetRestTask;
import it.openreply.qmaplibrary.parser.MixedPOIParser;
import it.openreply.qmaplibrary.utils.Utils;

import java.util.List;

public class GetPOITask extends GetRestTask<List<POI>> {

    public GetPOITask(GetPOITaskListener listener, String... filter) {
        super(getEndpoint(null), new MixedPOIParser(filter), listener);
    }

    public GetPOITask(LatLngBounds bounds, GetPOITaskListener listener, String... filter) {
        super(getEndpoint(bounds), new MixedPOIParser(filter), listener);
    }

    /**
     * The caller's endpoint is used as given, without the bounds logic.
     */
    public GetPOITask(String endpoint, GetPOITaskListener listener, String... filter) {
        super(endpoint, new MixedPOIParser(filter), listener);
    }

    /**
     * With bounds, the path holds the southwest then the northeast corner, each as
     * longitude,latitude: southwest lat 45.0, lon 7.0 and northeast lat 45.1, lon 7.1 become
     * api/poi/7.0,45.0,7.1,45.1/all. Null bounds select the default POI URL.
     */
    private static String getEndpoint(LatLngBounds bounds) {
        String endpoint;

        if (bounds != null) {
            String swPoint = bounds.southwest.longitude + "," + bounds.southwest.latitude;
            String nePoint = bounds.northeast.longitude + "," + bounds.northeast.latitude;

            endpoint = Constants.URL_SERVER_NEW_API + "api/poi/" +
                    swPoint + "," + nePoint + "/all";
        } else {
            endpoint = Constants.URL_GET_POI;
        }

        Utils.d("GetPOITask", "GetPOITask endpoint: " + endpoint);
        return endpoint;
    }

    @Override
    protected void contentRetrieved(List<POI> result) {
        this.mListener.onPerformed(result);
    }

    @Override
    protected void handleException(Throwable error) {
        this.mListener.onFailed(error);
    }

    @Override
    protected void handleServiceError(int responseStatusCode) {
        this.mListener.onFailed(responseStatusCode);
    }

    public static abstract class GetPOITaskListener extends NetworkListener<List<POI>> {
    }
}
