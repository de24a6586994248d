package it.openreply.qmaplibrary.net.task;

import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

import java.util.ArrayList;

public class PostRouteCreateTask extends PostRestTask<RoutingData> {

    public static abstract class PostRouteCreateListener extends NetworkListener<RoutingData>{

    }

    public PostRouteCreateTask(String gpx, LatLng startLoc, PostRouteCreateListener listener)
    {
        super(Constants.URL_ROUTE_CREATE, RoutingData.class, getPostParemeters(gpx, startLoc), listener);
    }

    /**
     * Form encoding matches the pairs built by getPostParemeters.
     */
    @Override
    protected String getContentType()
    {
        return "application/x-www-form-urlencoded";
    }

    /**
     * loc2 must be non-null. Its coordinates are joined with a comma, so latitude 45.07 and
     * longitude 7.68 give "45.07,7.68"; gpx is sent as-is under "locgpx".
     */
    public static ArrayList<Pair<String, String>> getPostParemeters(String gpx, LatLng loc2)
    {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("locgpx", gpx));
        params.add(new Pair<>("loc2", loc2.latitude+","+loc2.longitude));
        return params;
    }

    @Override
    protected void contentRetrieved(RoutingData response) {
        mListener.onPerformed(response);

    }

    @Override
    protected void handleException(Throwable e) {
        mListener.onFailed(e);
    }

    @Override
    protected void handleServiceError(int responseCode) {
        mListener.onFailed(responseCode);

    }
}
