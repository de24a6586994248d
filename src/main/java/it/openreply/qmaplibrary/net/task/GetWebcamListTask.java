package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.WebcamList;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

import org.apache.commons.lang3.StringUtils;

public class GetWebcamListTask extends PostRestTask<WebcamList> {

    /**
     * The listener GetWebcamListListener.
     */
    public static abstract class GetWebcamListListener extends NetworkListener<WebcamList> {

    }

    /**
     * When b_2.a returns true for body, the hard-coded URL is used; otherwise body itself is the
     * request URL. Null fills the form parameter slot.
     */
    public GetWebcamListTask(String body, GetWebcamListListener listener) {
        super(StringUtils.isEmpty(body) ? "http://www2.roadinfo.example/BWA/lorravio/getTelecamereContainerList?cAmb=BAU" : body, WebcamList.class, null, listener);
    }

    @Override
    protected void contentRetrieved(WebcamList response) {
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
