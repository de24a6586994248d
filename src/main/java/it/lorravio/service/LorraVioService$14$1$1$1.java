/*
 * Handles the init request that is retried after a token reset. Success saves the registration id
 * of the original LorraVioService$14 as the GCM token and cancels its timer. Failures and custom
 * error responses are only logged, and neither onPushRegistrationFailed nor the timer cancel is
 * called.
 */
package it.lorravio.service;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import it.lorravio.preferences.PreferencesManager;
import it.openreply.qmaplibrary.net.task.PostInitPushTask;

class LorraVioService$14$1$1$1 extends PostInitPushTask.PostInitPushListener {
    final LorraVioService$14$1$1 resetListener;

    LorraVioService$14$1$1$1(LorraVioService$14$1$1 resetListener) {
        super();
        this.resetListener = resetListener;
    }

    @Override
    public void onPerformed(Void result) {
        onInitComplete((Void) result);
    }

    public void onInitComplete(Void result) {
        Log.i(LorraVioService.TAG, "PUSH: Init Performed!");
        // The task is reached through two listener links to read its registrationId and timer.
        PreferencesManager.getInstance().setGcmToken(resetListener.initListener.registrationTask.registrationId);
        resetListener.initListener.registrationTask.timer.cancel();
        resetListener.initListener.registrationTask.timer.purge();
    }

    @Override
    public void onFailed(Throwable error) {
        Log.e(LorraVioService.TAG, "PUSH: Init Failed!");
    }

    @Override
    public void onFailed(int code) {
        Log.e(LorraVioService.TAG, "PUSH: Init Failed!");
    }

    @Override
    public void customResponseError(JsonNode node) {
        Log.i(LorraVioService.TAG, "getResetToken failed: " + String.valueOf(node));
    }
}
