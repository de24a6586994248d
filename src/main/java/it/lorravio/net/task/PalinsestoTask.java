/*
 * Posts with no body parameters to a path looked up in RemoteConstantManager under the id
 * "palinsestoPath", and passes the parsed PalinsestoRoot, or the failure, to the listener.
 */
package it.lorravio.net.task;

import it.lorravio.model.PalinsestoRoot;
import it.openreply.qmaplibrary.manager.RemoteConstantManager;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

public class PalinsestoTask extends PostRestTask {
	
	public abstract static class PalinsestoListener extends NetworkListener<PalinsestoRoot> {}
	
	public PalinsestoTask(PalinsestoListener listener) {
		// The path is looked up once, at construction, so a later change to the remote constant
		// affects only tasks created afterwards.
		super(	RemoteConstantManager.getStringById("palinsestoPath"), PalinsestoRoot.class, null, listener);
	}
	
	@Override
	protected void contentRetrieved(Object content) {
		deliverPalinsesto((PalinsestoRoot) content);
	}

	protected void deliverPalinsesto(PalinsestoRoot content) {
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
