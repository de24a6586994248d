package it.openreply.qmaplibrary.net.task;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;
import it.openreply.qmaplibrary.utils.UDIDUtils;
import it.openreply.qmaplibrary.utils.Utils;

public class PostInsertReminderTask extends PostRestTask<Void> {

    /**
     * The listener PostInsertReminderListener.
     */
    public static abstract class PostInsertReminderListener extends NetworkListener<Void> {

    }

    public PostInsertReminderTask(Context context, String body, PostInsertReminderListener listener) {
        super(String.format(Constants.URL_POST_INSERT_REMINDER, UDIDUtils.get(context)), body, Void.class, listener);
    }

    /**
     * Success requires a "status" field whose integer value is 200. Jackson's intValue() gives 0
     * for non-numeric nodes, so a text status of "200" is rejected.
     */
    @Override
    protected boolean isResponseOk(JsonNode json) {

        return json.has("status") && json.get("status").intValue() == 200;
    }

    /**
     * The Void response carries no data, so the listener receives null.
     */
    @Override
    protected void contentRetrieved(Void response) {
        Utils.d("insert reminder", "Reminder insert OK");
        mListener.onPerformed(null);
    }

    @Override
    protected void handleException(Throwable e) {
        Utils.d("insert reminder", "Error while inserting reminder: " + e.getMessage());
        mListener.onFailed(e);
    }

    @Override
    protected void handleServiceError(int responseCode) {
        Utils.d("insert reminder", "Error while inserting reminder with status code " + responseCode);
        mListener.onFailed(responseCode);

    }
}
