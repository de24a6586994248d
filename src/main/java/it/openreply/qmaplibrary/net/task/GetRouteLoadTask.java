/*
 * Loads a saved route by id on a background thread and decodes it into RoutingData. doInBackground
 * keeps any exception in mError, and onPostExecute reports it or the route to the listener on the
 * main thread.
 */
package it.openreply.qmaplibrary.net.task;

import android.os.AsyncTask;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.utils.RemoteUtils;

import java.net.HttpURLConnection;

public class GetRouteLoadTask extends AsyncTask<Void, Void, RoutingData> {

	private String GET_URL = "";
	private GetRouteLoadListener mListener;
	private Exception mError;
	
	public GetRouteLoadTask(String routeId, GetRouteLoadListener listener) {
		// The route id is formatted into URL_ROUTE_LOAD once, at construction.
		GET_URL = String.format(Constants.URL_ROUTE_LOAD, routeId);
		this.mListener = listener;
	}
	
	@Override
	protected RoutingData doInBackground(Void... arg0) {
		RoutingData routingData = null;
		HttpURLConnection urlConnectionRoute = null;
		try {
			
			urlConnectionRoute = RemoteUtils.retrieveRoutingDataEntity(GET_URL);

            routingData = RemoteUtils.decodeRoutingDataEntity(urlConnectionRoute, mListener);
			
		} catch (Exception e) {
			// Failures are recorded here and delivered in onPostExecute, on the main thread.
			mError = e;
			e.printStackTrace();
		} finally {
			// The null check covers a failure inside retrieveRoutingDataEntity, where no
			// connection was returned; otherwise the connection is closed whether decoding
			// succeeded or not.
			if (urlConnectionRoute != null) {
				urlConnectionRoute.disconnect();
			}
		}
		return routingData;
	}
	
	@Override
    protected void onPostExecute(RoutingData result) {
        super.onPostExecute(result);
        // A null route with no error produces no callback at all, and neither branch calls a null
        // listener.
        if (mError != null) {
            if (mListener != null) {
                mListener.onFailed(mError);
            }
        } else if(result != null && mListener != null){
			mListener.onPerformed(result);
        }
    }

	public static abstract class GetRouteLoadListener extends NetworkListener<RoutingData> {}
	

}
