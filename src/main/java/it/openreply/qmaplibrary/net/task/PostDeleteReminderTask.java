package it.openreply.qmaplibrary.net.task;

import android.content.Context;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;
import it.openreply.qmaplibrary.utils.UDIDUtils;
import it.openreply.qmaplibrary.utils.Utils;

public class PostDeleteReminderTask extends PostRestTask<Void> {

    /**
     * The listener PostDeleteReminderListener.
     */
    public static abstract class PostDeleteReminderListener extends NetworkListener<Void> {

    }

    /**
     * The UDIDUtils.get(context) value is formatted into the delete-reminder URL template, and
     * body is passed after it.
     */
    public PostDeleteReminderTask(Context context, String body, PostDeleteReminderListener listener) {
        super(String.format(Constants.URL_POST_DELETE_REMINDER, UDIDUtils.get(context)), body, Void.class, listener);
    }

    /**
     * A Void response carries no data, so success is reported as null.
     */
    @Override
    protected void contentRetrieved(Void response) {
        mListener.onPerformed(null);

    }

    /**
     * Each failure is logged before the listener is notified.
     */
    @Override
    protected void handleException(Throwable e) {
        Utils.d("delete reminder", "Error while deleting reminder: " + e.getMessage());
        mListener.onFailed(e);
    }

    @Override
    protected void handleServiceError(int responseCode) {
        Utils.d("delete reminder", "Error while deleting reminder with status code " + responseCode);
        mListener.onFailed(responseCode);

    }
}
