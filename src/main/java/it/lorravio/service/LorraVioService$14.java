/*
 * A TimerTask that registers the device with GCM and reports the registration id to the backend.
 * run retries gcm.register until an id arrives or the retry delay reaches its limit. It then
 * compares the id with the stored token: no stored token sends an init request, a different token
 * sends an update, and an unchanged token only records a timestamp. The listener classes
 * LorraVioService$14$1 and LorraVioService$14$2 read registrationId and timer to save the token
 * and cancel the timer on success.
 */
package it.lorravio.service;

import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.lorravio.config.AppConfig2;
import it.lorravio.preferences.PreferencesManager;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.ReminderList;
import it.openreply.qmaplibrary.utils.JSONUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class LorraVioService$14 extends TimerTask {
    final LorraVioService service;
    /**
     * Set by run and read by the listeners, which store it as the token once the backend accepts
     * it.
     */
    String registrationId;
    /**
     * Cancelled and purged here or by a listener once a branch of the registration flow completes.
     */
    final Timer timer;

    LorraVioService$14(LorraVioService service, Timer timer) {
        super();
        this.registrationId = null;
        this.service = service;
        this.timer = timer;
    }

    @Override
    public void run() {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(service);
        long retryDelay = 1000L;
        // firstRun stays false and tokenChanged stays true unless the stored token decides
        // otherwise.
        boolean firstRun = false;
        boolean tokenChanged = true;

        do {
            try {
                String storedToken = PreferencesManager.getInstance().getString(PreferencesManager.StringKey.TOKEN_GCM);
                Log.i(LorraVioService.TAG, "PUSH: Start registration to gcm....");
                Log.i(LorraVioService.TAG, "PUSH: SENDER_ID to gcm: " + "YOUR_GCM_SENDER_ID");
                registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                Log.i(LorraVioService.TAG, "PUSH: Registration id received: " + (registrationId != null));

                if (storedToken == null) {
                    firstRun = true;
                } else {
                    // With a stored token but a null id from register, equals returns false, so
                    // tokenChanged is true and the loop runs again.
                    tokenChanged = !storedToken.equals(registrationId);
                }
                // The token is saved only once the backend has it, so a failed post is sent
                // again on the next run.
            } catch (Exception e) {
                Log.e(LorraVioService.TAG, "Error registering device on Google for push notifications, retrying in " + retryDelay + " milliseconds", e);

                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException ignored) {
                    ;
                }

                // doubling delay, gives up once it reaches 4 seconds
                retryDelay *= 2L;
                // The delay goes from 1000 to 2000 after the first failure and to 4000 after the
                // second. So run returns after two failed attempts, with no backend call and no
                // timer cancel.
                if (retryDelay == 4000L) {
                    return;
                }
            }
        } while (registrationId == null);

        // The request body holds the token, an empty reminder list and the device type, plus an
        // app code only when AppConfig2.isTruckApp is set.
        final ReminderList reminderList = new ReminderList();
        reminderList.setToken(registrationId);
        reminderList.setReminders(new ArrayList());
        reminderList.setDev_type("android");

        if (AppConfig2.isTruckApp) {
            reminderList.setApp_code("mywaytruck");
        }

        try {
            // firstRun is checked before tokenChanged, so a device with no stored token always
            // sends init, never update.
            if (firstRun) {
                Log.i(LorraVioService.TAG, "PUSH: First time registration....");
                NetworkService.getInstance().postInitReminder(service, JSONUtils.convertToJsonString(reminderList), new LorraVioService$14$1(this, reminderList));
            } else if (tokenChanged) {
                Log.i(LorraVioService.TAG, "PUSH: Registration id is changed! Start Updating....");
                NetworkService.getInstance().postUpdateToken(service, JSONUtils.convertToJsonString(reminderList), new LorraVioService$14$2(this));
            } else {
                // An unchanged token sends nothing. Only the time of the check is recorded before
                // the timer is stopped.
                PreferencesManager.getInstance().setTimestampNow(PreferencesManager.LongKey.TOKEN_GCM_TIMESTAMP);
                timer.cancel();
                timer.purge();
            }
        } catch (Exception e) {
            // Any exception while building or posting the request stops the timer without saving
            // the token or reporting failure.
            timer.cancel();
            timer.purge();
        }

    }
}
