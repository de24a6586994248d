package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.WebcamADSList;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

public class GetWebcamADSListTask extends PostRestTask<WebcamADSList> {

    /**
     * The listener GetWebcamADSListListener.
     */
    public static abstract class GetWebcamADSListListener extends NetworkListener<WebcamADSList> {

    }

    /**
     * The body argument sits in the URL position of this PostRestTask constructor, where
     * PostRouteCreateTask passes a URL constant; null fills the form parameter slot.
     */
    public GetWebcamADSListTask(String body, GetWebcamADSListListener listener) {
        super(body, WebcamADSList.class, null, listener);
    }

    @Override
    protected void contentRetrieved(WebcamADSList response) {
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
