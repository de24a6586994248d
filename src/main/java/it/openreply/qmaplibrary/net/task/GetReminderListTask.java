/*
 * Loads the reminder list for one tile over GET and reports the parsed ReminderList, an error, or
 * a status code to the listener.
 */
package it.openreply.qmaplibrary.net.task;

import android.content.Context;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.ReminderList;
import it.openreply.qmaplibrary.net.task.abstracts.GetRestTask;
import it.openreply.qmaplibrary.utils.UDIDUtils;

public class GetReminderListTask extends GetRestTask<ReminderList> {

    public GetReminderListTask(Context context, GetReminderListListener listener, String tileId) {
        // The URL template receives the UDIDUtils.get value for this context first and the tile id
        // second, so the argument order must match the placeholders in URL_GET_REMINDER_LIST.
        super(String.format(Constants.URL_GET_REMINDER_LIST, UDIDUtils.get(context), tileId), ReminderList.class, listener);
    }

    @Override
    protected void contentRetrieved(ReminderList result) {
        this.mListener.onPerformed(result);
    }

    @Override
    protected void handleException(Throwable error) {
        this.mListener.onFailed(error);
    }

    @Override
    protected void handleServiceError(int responseStatusCode) {
        this.mListener.onFailed(responseStatusCode);
    }

    public static abstract class GetReminderListListener extends NetworkListener<ReminderList> {
    }
}
