/*
 * Sends a status code and a GPX payload as form fields to ServiceEndpoints.abilitationUrl, then
 * reports the parsed SosAvailabilityCheck, or the failure, to the listener. Unlike the other post
 * tasks, it overrides getContentType so that the pair list from buildGpxParams is declared as
 * URL-encoded form data.
 */
package it.lorravio.net.task;

import android.util.Pair;

import it.lorravio.data.SosAvailabilityCheck;
import it.lorravio.routing.ServiceEndpoints;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

import java.util.ArrayList;
import java.util.List;

public class GpxTask extends PostRestTask {
	
	public abstract static class GpxListener extends NetworkListener<SosAvailabilityCheck> {}
	
	private static List<Pair<String,String>> buildGpxParams(int c_sta, String data) {
		// The list holds c_sta first, then gpxdata. The status is sent as decimal text, so 2
		// becomes "2".
		List<Pair<String,String>> params = new ArrayList<Pair<String,String>>();
		params.add(new Pair<String,String>("c_sta", c_sta+""));
		params.add(new Pair<String,String>("gpxdata", data));
		return params;
	}
	
	public GpxTask(int c_sta, String data, GpxListener listener) {
		super(	ServiceEndpoints.abilitationUrl, 
				SosAvailabilityCheck.class, 
				buildGpxParams(c_sta, data), 
				listener);
	}
	
	@Override
	protected void contentRetrieved(Object content) {
		deliverGpx((SosAvailabilityCheck) content);
	}

	protected void deliverGpx(SosAvailabilityCheck content) {
		mListener.onPerformed(content);

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.onFailed(t);

	}
	
	@Override
	protected String getContentType(){
		
		// Declares the body as form-encoded name=value pairs, matching the pair list given to the
		// parent.
		return "application/x-www-form-urlencoded";
	}

	@Override
	protected void handleServiceError(int statusCode) {
		mListener.onFailed(statusCode);


	}

}
