/*
 * Fetches the given URL with a GET request that expects a HighwayData response, and forwards the
 * parsed result, a thrown exception or an HTTP status error to the listener.
 */
package it.lorravio.net.task;

import it.lorravio.data.HighwayData;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.GetRestTask;

public class InfoTask extends GetRestTask {
	
	public abstract static class InfoListener extends NetworkListener<HighwayData> {}
	
	public InfoTask(String url, InfoListener listener) {
		// The url goes to the parent unchanged.
		super(url, HighwayData.class, listener);
	}
	
	@Override
	protected void contentRetrieved(Object content) {
		deliverInfo((HighwayData) content);
	}

	protected void deliverInfo(HighwayData content) {
		mListener.onPerformed(content);

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.onFailed(t);


	}

	@Override
	protected void handleServiceError(int statusCode) {
		mListener.onFailed(statusCode);


	}

}
