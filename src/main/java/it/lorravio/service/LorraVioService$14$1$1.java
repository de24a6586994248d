/*
 * Handles the token reset requested after an init error response. On success it posts the init
 * request again, reusing the reminder list kept by LorraVioService$14$1, and hands the result to
 * LorraVioService$14$1$1$1. On failure it reports to the service. All shared task state is reached
 * through initListener.registrationTask.
 */
package it.lorravio.service;

import android.util.Log;

import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.task.GetResetPushTask;
import it.openreply.qmaplibrary.utils.JSONUtils;

import java.io.IOException;

class LorraVioService$14$1$1 extends GetResetPushTask.GetResetPushListener {
    final LorraVioService$14$1 initListener;

    LorraVioService$14$1$1(LorraVioService$14$1 initListener) {
        super();
        this.initListener = initListener;
    }

    @Override
    public void onPerformed(Void result) {
        onResetPerformed((Void) result);
    }

    public void onResetPerformed(Void result) {
        Log.i(LorraVioService.TAG, "PUSH: Reset Performed!");
        Log.i(LorraVioService.TAG, "PUSH: Start Init Reminder...");

        try {
            // The body is the same reminder list the first init sent, so the retried request
            // carries the same token and app code.
            NetworkService.getInstance().postInitReminder(initListener.registrationTask.service, JSONUtils.convertToJsonString(initListener.reminderList), new LorraVioService$14$1$1$1(this));
        } catch (IOException e) {
            // A conversion failure cancels the timer without saving the token or reporting a
            // failure to the service.
            initListener.registrationTask.timer.cancel();
            initListener.registrationTask.timer.purge();
        }

    }

    @Override
    public void onFailed(Throwable error) {
        initListener.registrationTask.service.onPushRegistrationFailed();
    }

    @Override
    public void onFailed(int code) {
        initListener.registrationTask.service.onPushRegistrationFailed();
    }
}
