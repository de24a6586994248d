package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.BluPointList;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;

import org.apache.commons.lang3.StringUtils;

public class PostBluPointListTask extends PostRestTask<BluPointList> {

    public static abstract class PostBluPointListListener extends NetworkListener<BluPointList>{

    }

    /**
     * A body for which b_2.a returns true is replaced by the fixed https URL; any other body is
     * used directly as the request URL.
     */
    public PostBluPointListTask(String body, PostBluPointListListener listener)
    {
        super(StringUtils.isEmpty(body) ? "https://www2.roadinfo.example/BWA/lorravio/getPuntiBlu" : body, BluPointList.class, null, listener);
    }

    @Override
    protected void contentRetrieved(BluPointList response) {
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
