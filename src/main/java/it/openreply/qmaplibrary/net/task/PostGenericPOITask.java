package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.net.task.abstracts.GetRestTask;
import it.openreply.qmaplibrary.parser.GenericPOIParser;

import java.util.List;

/**
 * Built on GetRestTask; GenericPOIParser, not a bean class, turns the reply into a POI list.
 */
public class PostGenericPOITask extends GetRestTask<List<POI>> {

    public static abstract class PostGenericPOITaskListener extends NetworkListener<List<POI>> {

    }

    public PostGenericPOITask(String url, PostGenericPOITaskListener listener) {
        super(url, new GenericPOIParser(null), listener);
    }

    @Override
    protected void contentRetrieved(List<POI> response) {
        mListener.onPerformed(response);

    }

    @Override
    protected void handleException(Throwable e) {
        mListener.onFailed(e);
    }

    /**
     * The response code is forwarded unchanged.
     */
    @Override
    protected void handleServiceError(int responseCodeCode) {
        mListener.onFailed(responseCodeCode);

    }

}
