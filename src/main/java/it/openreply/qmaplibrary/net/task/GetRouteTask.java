/*
 * Requests a route through a list of points on a background thread and decodes it into
 * RoutingData. The constructor builds the query from the points and the UDIDUtils value, leaving a
 * %b placeholder that doInBackground fills from its first argument to choose whether instructions
 * are included. Errors are stored during the background step and reported in onPostExecute, along
 * with the route or a null-route failure.
 */
package it.openreply.qmaplibrary.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.utils.RemoteUtils;
import it.openreply.qmaplibrary.utils.UDIDUtils;
import it.openreply.qmaplibrary.utils.Utils;

import java.net.HttpURLConnection;

public class GetRouteTask extends AsyncTask<Double, Void, RoutingData> {

    private static final String GET_URL_APPENDIX = "?instructions=%b";
    private Exception mException;
    private String GET_URL = Constants.URL_ROUTE_CREATE;
    private GetRouteListener mListener;

    public GetRouteTask(LatLng[] locations, Context context) {
        this(locations, context, null);
    }

    public GetRouteTask(LatLng[] locations, Context context, GetRouteListener listener) {
        String locationsParam = "";
        // Fewer than two points only logs: the URL gets no query and mListener stays null, so the
        // task later reports nothing.
        if (locations.length < 2) {
            Utils.d("getRoute", "less than 2 points passed");
        } else {
            for (int i = 0; i < locations.length; i++) {
                // Points are numbered from 1 as latitude,longitude: (45.0, 7.0) and (45.1, 7.1)
                // give &loc1=45.0,7.0&loc2=45.1,7.1, then &did= is appended.
                locationsParam = locationsParam + "&loc" + (i + 1) + "=" + locations[i].latitude + "," + locations[i].longitude;
            }
            GET_URL += GET_URL_APPENDIX + locationsParam + "&did=" + UDIDUtils.get(context);
            mListener = listener;
        }
    }

    @Override
    protected RoutingData doInBackground(Double... params) {
        // Execute with 1.0 to get instructions=true; any other value gives false. At least one
        // argument must be passed, since params[0] is read.
        String url = String.format(GET_URL, params[0] == 1d);
        RoutingData routingData = null;
        try {
            HttpURLConnection urlConnection = null;

            urlConnection = RemoteUtils.retrieveRoutingDataEntity(url);

            try {
                routingData = RemoteUtils.decodeRoutingDataEntity(urlConnection, mListener);
            } finally {
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            mException = e;
            e.printStackTrace();
        }
        return routingData;
    }

    @Override
    protected void onPostExecute(RoutingData result) {
        super.onPostExecute(result);
        if (mListener != null) {
            if (mException != null) {
                if (mListener != null) {
                    mListener.onFailed(mException);
                }
            } else if (result != null) {
                mListener.onPerformed(result);
            } else {
                mListener.onFailed(new RuntimeException("Route retrieved is null"));
            }
        }
    }

    public static abstract class GetRouteListener extends NetworkListener<RoutingData> {
    }
}
