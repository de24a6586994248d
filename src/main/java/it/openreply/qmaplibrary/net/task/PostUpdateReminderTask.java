package it.openreply.qmaplibrary.net.task;

import android.content.Context;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;
import it.openreply.qmaplibrary.utils.UDIDUtils;
import it.openreply.qmaplibrary.utils.Utils;

public class PostUpdateReminderTask extends PostRestTask<Void> {

    /**
     * The listener PostUpdateReminderListener.
     */
    public static abstract class PostUpdateReminderListener extends NetworkListener<Void> {

    }

    /**
     * The template gets the UDIDUtils.get(context) value first and reminderId second, so this
     * order must match the placeholders in Constants.URL_POST_UPDATE_REMINDER.
     */
    public PostUpdateReminderTask(Context context, String reminderId, String body, PostUpdateReminderListener listener) {
        super(String.format(Constants.URL_POST_UPDATE_REMINDER, UDIDUtils.get(context), reminderId), body, Void.class, listener);
    }

    /**
     * Void response, so success is reported as null.
     */
    @Override
    protected void contentRetrieved(Void response) {
        mListener.onPerformed(null);
    }

    @Override
    protected void handleException(Throwable e) {
        Utils.d("update reminder", "Error while updating reminder: " + e.getMessage());
        mListener.onFailed(e);
    }

    @Override
    protected void handleServiceError(int responseCode) {
        Utils.d("update reminder", "Error while updating reminder with status code " + responseCode);
        mListener.onFailed(responseCode);

    }
}
