/*
 * Posts to the caller-supplied address with no body parameters, then hands the parsed
 * ComfortMessageBean, a thrown exception or an HTTP status error to the listener.
 */
package it.lorravio.net.task;

import it.lorravio.model.ComfortMessageBean;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

public class ComfortMessageTask extends PostRestTask {
	
	/**
	 * Callers subclass this to receive onPerformed or one of the two onFailed overloads used
	 * below.
	 */
	public abstract static class ComfortMessageListener extends NetworkListener<ComfortMessageBean> {}
	
	public ComfortMessageTask(String stradeToUse, ComfortMessageListener listener) {
		// The null sits in the parent's parameter slot; GpxTask passes its form field list in the
		// same position.
		super(stradeToUse, ComfortMessageBean.class, null, listener);

	}
	
	@Override
	protected void contentRetrieved(Object content) {
		// The cast depends on the response having been parsed into ComfortMessageBean, the class
		// passed to the parent constructor.
		deliverComfortMessage((ComfortMessageBean) content);
	}

	protected void deliverComfortMessage(ComfortMessageBean comfortMessageBean) {
		mListener.onPerformed(comfortMessageBean);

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
