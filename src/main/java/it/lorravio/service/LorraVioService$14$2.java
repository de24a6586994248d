/*
 * Handles the token update request sent when the new registration id differs from the stored one.
 * Success stores the new id and cancels the task's timer. Every failure path, including a custom
 * error response, calls onPushRegistrationFailed without cancelling the timer.
 */
package it.lorravio.service;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import it.lorravio.preferences.PreferencesManager;
import it.openreply.qmaplibrary.net.task.PostUpdateTokenTask;

class LorraVioService$14$2 extends PostUpdateTokenTask.PostUpdateTokenListener {
    final LorraVioService$14 registrationTask;

    LorraVioService$14$2(LorraVioService$14 registrationTask) {
        super();
        this.registrationTask = registrationTask;
    }

    @Override
    public void onPerformed(Void result) {
        onUpdatePerformed((Void) result);
    }

    public void onUpdatePerformed(Void result) {
        Log.i(LorraVioService.TAG, "PUSH: Update Performed!");
        // Until this runs, the old token stays stored, so the next run still sees a mismatch and
        // sends the update again.
        PreferencesManager.getInstance().setGcmToken(registrationTask.registrationId);
        registrationTask.timer.cancel();
        registrationTask.timer.purge();
    }

    @Override
    public void onFailed(int code) {
        Log.e(LorraVioService.TAG, "PUSH: Update Failed!");
        registrationTask.service.onPushRegistrationFailed();
    }

    @Override
    public void onFailed(Throwable error) {
        Log.e(LorraVioService.TAG, "PUSH: Update Failed!");
        registrationTask.service.onPushRegistrationFailed();
    }

    @Override
    public void customResponseError(JsonNode node) {
        Log.i(LorraVioService.TAG, "postUpdateToken failed: " + String.valueOf(node));
        registrationTask.service.onPushRegistrationFailed();
    }
}
