package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.WebcamDetail;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

public class GetWebcamDetailTask extends PostRestTask<WebcamDetail> {

    /**
     * The listener GetWebcamDetailListener.
     */
    public static abstract class GetWebcamDetailListener extends NetworkListener<WebcamDetail> {

    }

    /**
     * As in the other webcam tasks, body occupies the URL slot of the superclass constructor, and
     * null stands where form parameters would go.
     */
    public GetWebcamDetailTask(String body, GetWebcamDetailListener listener) {
        super(body, WebcamDetail.class, null, listener);
    }

    @Override
    protected void contentRetrieved(WebcamDetail response) {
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
