package it.openreply.qmaplibrary.net.task;

import android.os.AsyncTask;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.utils.RemoteUtils;

import java.net.HttpURLConnection;

/**
 * Loads a saved route by id; the id is formatted into the URL once, in the constructor.
 */
public class GetRouteLoadTask extends AsyncTask<Void, Void, RoutingData> {

	private String GET_URL = "";
	private GetRouteLoadListener mListener;
	
	public GetRouteLoadTask(String routeId, GetRouteLoadListener listener) {
		GET_URL = String.format(Constants.URL_ROUTE_LOAD, routeId);
		this.mListener = listener;
	}
	
	@Override
	protected RoutingData doInBackground(Void... arg0) {
		RoutingData routingData = null;
		try {
			HttpURLConnection urlConnectionRoute = null;
			
			urlConnectionRoute = RemoteUtils.retrieveRoutingDataEntity(GET_URL);

            routingData = RemoteUtils.decodeRoutingDataEntity(urlConnectionRoute, mListener);
			
			urlConnectionRoute.disconnect();
			
		} catch (Exception e) {
			// Failures reach the listener only here, on the worker thread.
			if (mListener != null) {
				mListener.onFailed(e);
			}
			e.printStackTrace();
		}
		return routingData;
	}
	
	@Override
    protected void onPostExecute(RoutingData result) {
        super.onPostExecute(result);
        // A null result with no exception produces no callback at all.
        if(result != null && mListener != null){
			mListener.onPerformed(result);
        }
    }

	public static abstract class GetRouteLoadListener extends NetworkListener<RoutingData> {}
	

}
