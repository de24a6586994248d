package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.WonderfulCountryInfo;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

public class PostWonderfulPlaceInfoTask extends PostRestTask<WonderfulCountryInfo> {

    /**
     * The listener PostWonderfulPlaceInfoListener.
     */
    public static abstract class PostWonderfulPlaceInfoListener extends NetworkListener<WonderfulCountryInfo> {

    }

    /**
     * The body string goes in the URL slot, where other tasks pass a URL constant; null fills the
     * form parameter position.
     */
    public PostWonderfulPlaceInfoTask(String body, PostWonderfulPlaceInfoListener listener) {
        super(body, WonderfulCountryInfo.class, null, listener);
    }

    @Override
    protected void contentRetrieved(WonderfulCountryInfo response) {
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
