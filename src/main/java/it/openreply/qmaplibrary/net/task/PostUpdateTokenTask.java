package it.openreply.qmaplibrary.net.task;

import android.content.Context;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;
import it.openreply.qmaplibrary.utils.UDIDUtils;
import it.openreply.qmaplibrary.utils.Utils;

public class PostUpdateTokenTask extends PostRestTask<Void> {

    /**
     * The listener PostUpdateTokenListener.
     */
    public static abstract class PostUpdateTokenListener extends NetworkListener<Void> {

    }

    /**
     * The UDIDUtils.get(context) value is formatted into the update-token URL template, and body
     * is passed after it.
     */
    public PostUpdateTokenTask(Context context, String body, PostUpdateTokenListener listener) {
        super(String.format(Constants.URL_POST_UPDATE_TOKEN, UDIDUtils.get(context)), body, Void.class, listener);
    }

    @Override
    protected void contentRetrieved(Void response) {
        mListener.onPerformed(null);
    }

    /**
     * Failures are logged with their message before the listener is called.
     */
    @Override
    protected void handleException(Throwable e) {
        Utils.d("update token", "Error while updating token: " + e.getMessage());
        mListener.onFailed(e);
    }

    @Override
    protected void handleServiceError(int responseCode) {
        Utils.d("update token", "Error while updating token with status code " + responseCode);
        mListener.onFailed(responseCode);

    }
}
