/*
 * Calls the reset-token URL for the UDIDUtils.get value of the context over GET and tells the
 * listener whether it succeeded.
 */
package it.openreply.qmaplibrary.net.task;

import android.content.Context;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.GetRestTask;
import it.openreply.qmaplibrary.utils.UDIDUtils;

public class GetResetPushTask extends GetRestTask<Void> {

    public GetResetPushTask(Context context, GetResetPushListener listener) {
        super(String.format(Constants.URL_GET_RESET_TOKEN, UDIDUtils.get(context)), Void.class, listener);
    }

    @Override
    protected void contentRetrieved(Void result) {
        // The response carries no body to use; Void has no instances, so null is the only value
        // that could be passed anyway.
        this.mListener.onPerformed(null);
    }

    @Override
    protected void handleException(Throwable error) {
        this.mListener.onFailed(error);
    }

    @Override
    protected void handleServiceError(int responseStatusCode) {
        this.mListener.onFailed(responseStatusCode);
    }

    public static abstract class GetResetPushListener extends NetworkListener<Void> {
    }
}
