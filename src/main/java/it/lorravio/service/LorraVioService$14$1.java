/*
 * Handles the result of the first-time init request sent by LorraVioService$14. Success saves the
 * registration id as the GCM token and cancels the task's timer, while failures report to the
 * service through onPushRegistrationFailed. A custom error response cancels the timer, then asks
 * the backend to reset the token with LorraVioService$14$1$1, which resends the same reminder
 * list.
 */
package it.lorravio.service;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import it.lorravio.preferences.PreferencesManager;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.ReminderList;
import it.openreply.qmaplibrary.net.task.PostInitPushTask;

class LorraVioService$14$1 extends PostInitPushTask.PostInitPushListener {
    final LorraVioService$14 registrationTask;
    /**
     * This is kept so the reset path can resend the identical request body.
     */
    final ReminderList reminderList;

    LorraVioService$14$1(LorraVioService$14 registrationTask, ReminderList reminderList) {
        super();
        this.registrationTask = registrationTask;
        this.reminderList = reminderList;
    }

    @Override
    public void onPerformed(Void result) {
        onInitPerformed((Void) result);
    }

    public void onInitPerformed(Void result) {
        PreferencesManager.getInstance().setGcmToken(registrationTask.registrationId);
        registrationTask.timer.cancel();
        registrationTask.timer.purge();
    }

    @Override
    public void onFailed(Throwable error) {
        registrationTask.service.onPushRegistrationFailed();
    }

    @Override
    public void onFailed(int code) {
        registrationTask.service.onPushRegistrationFailed();
    }

    @Override
    public void customResponseError(JsonNode node) {
        // The timer is cancelled before the reset starts, so the reset and the retried init finish
        // outside it. Their outcome is handled by the nested listeners.
        registrationTask.timer.cancel();
        registrationTask.timer.purge();
        Log.e(LorraVioService.TAG, node != null ? "postInitReminder failure: " + node.toString() : " Error while sending initDefault push");
        Log.i(LorraVioService.TAG, "PUSH: Resetting token....");
        NetworkService.getInstance().getResetToken(registrationTask.service, new LorraVioService$14$1$1(this));
    }
}
