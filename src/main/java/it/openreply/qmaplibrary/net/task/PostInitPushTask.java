package it.openreply.qmaplibrary.net.task;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;
import it.openreply.qmaplibrary.utils.UDIDUtils;
import it.openreply.qmaplibrary.utils.Utils;

public class PostInitPushTask extends PostRestTask<Void> {

    /**
     * The listener PostInitPushListener.
     */
    public static abstract class PostInitPushListener extends NetworkListener<Void> {

    }

    public PostInitPushTask(Context context, String body, PostInitPushListener listener) {
        super(String.format(Constants.URL_POST_INIT_PUSH, UDIDUtils.get(context)), body, Void.class, listener);
    }

    /**
     * Success unless the reply has an "error_message" field; a null JSON reply also counts as
     * success.
     */
    @Override
    protected boolean isResponseOk(JsonNode json) {
        boolean ok = true;

        if (json != null)
            ok = !json.has("error_message");

        // This log line runs on every response, whether the check passes or not.
        Utils.d("isResponseOK", "fail initReminder: " + json);

        return ok;
    }

    @Override
    protected void contentRetrieved(Void response) {
        mListener.onPerformed(null);

    }

    /**
     * The listener is notified first and the error is logged afterwards.
     */
    @Override
    protected void handleException(Throwable e) {
        mListener.onFailed(e);
        Utils.d("init push", "Error while init push: " + e.getMessage());
    }

    @Override
    protected void handleServiceError(int responseCode) {
        mListener.onFailed(responseCode);
        Utils.d("init push", "Error while init push with status code " + responseCode);

    }
}
