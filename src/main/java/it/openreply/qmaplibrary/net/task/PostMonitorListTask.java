package it.openreply.qmaplibrary.net.task;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.MonitorList;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;
import it.openreply.qmaplibrary.utils.Utils;

/**
 * Deprecated; the request always goes to Constants.URL_MONITOR_LIST with null in the form
 * parameter slot.
 */
@Deprecated
public class PostMonitorListTask extends PostRestTask<MonitorList> {

    public static abstract class PostMonitorListListener extends NetworkListener<MonitorList>{

    }

    public PostMonitorListTask(String body, PostMonitorListListener listener)
    {
        super(Constants.URL_MONITOR_LIST, MonitorList.class, null, listener);
    }

    @Override
    protected void contentRetrieved(MonitorList response) {
        Utils.d("PostMonitorListTask", "performed");
        mListener.onPerformed(response);

    }

    @Override
    protected void handleException(Throwable e) {
        // Concatenating with "" turns a null exception message into the text "null" before it is
        // logged.
        Utils.d("PostMonitorListTask", ""+e.getMessage());
        mListener.onFailed(e);
    }

    @Override
    protected void handleServiceError(int responseCode) {
        Utils.d("PostMonitorListTask", ""+responseCode);
        mListener.onFailed(responseCode);

    }
}
