/*
 * Sends GPX text to the route-creation URL on a background thread and decodes the reply into
 * RoutingData. doInBackground does the network work and stores any exception in a field;
 * onPostExecute then runs on the main thread and reports the exception, the route, or a null-route
 * failure to the listener. Progress goes to the ProgressListener passed in.
 */
package it.openreply.qmaplibrary.net.task;

import android.os.AsyncTask;
import android.util.Log;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.UrlEncodedFormEntityWithProgress;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.utils.RemoteUtils;

import java.net.HttpURLConnection;

public class GetRouteCreateGpxTask extends AsyncTask<Void, Void, RoutingData> {

	private String GET_URL = Constants.URL_ROUTE_CREATEGPX;
    private String mGpxData;
	private GetRouteCreateGpxListener mListener;
    private UrlEncodedFormEntityWithProgress.ProgressListener mProgress;
    private Exception mException;
	
	public GetRouteCreateGpxTask(String gpxData, GetRouteCreateGpxListener listener, UrlEncodedFormEntityWithProgress.ProgressListener progress) {
        mGpxData = gpxData;
		this.mListener = listener;
        this.mProgress = progress;
	}
	
	@Override
	protected RoutingData doInBackground(Void... arg0) {
		Log.i("RouteGpxCreate url", GET_URL);
		
		RoutingData routingData = null;
		try {
			
			HttpURLConnection urlConnection = null;
			
            // RemoteUtils receives the URL, the GPX text and the progress listener; if this call
            // throws, there is no connection to close and the outer catch records the error.
            urlConnection = RemoteUtils.retrieveRoutingDataEntity(GET_URL, mGpxData, mProgress);

            try {
                routingData = RemoteUtils.decodeRoutingDataEntity(urlConnection, mListener);
            } finally {
                urlConnection.disconnect();
            }
			
		} catch (Exception e) {
			// Kept so onPostExecute reports it once, on the UI thread.
			mException = e;
			e.printStackTrace();
		}
		return routingData;
	}
	
	@Override
    protected void onPostExecute(RoutingData result) {
        super.onPostExecute(result);
        // With no listener nothing is reported; a null route without an exception is still
        // reported as a failure.
        if(mListener!=null){
            if (mException != null) {
                mListener.onFailed(mException);
            } else if(result!=null){
                mListener.onPerformed(result);
            } else {
                mListener.onFailed(new RuntimeException("Route retrieved is null (RouteGpxCreate)"));
            }
        }
    }

	public static abstract class GetRouteCreateGpxListener extends NetworkListener<RoutingData> {}
	

}
