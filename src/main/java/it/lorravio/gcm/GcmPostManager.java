package it.lorravio.gcm;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.lorravio.LorraVioApplication;
import it.lorravio.config.AppConfig2;
import it.lorravio.preferences.PreferencesManager;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.ReminderList;
import it.openreply.qmaplibrary.net.task.GetResetPushTask;
import it.openreply.qmaplibrary.net.task.PostInitPushTask;
import it.openreply.qmaplibrary.net.task.PostUpdateTokenTask;
import it.openreply.qmaplibrary.utils.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Gets a push registration id and syncs it with the backend: init on the first registration, a
 * token update when the id changed, and a reset followed by a new init when the server rejects the
 * init. The logic of the decompiled LorraVioService$14 chain (see README), run on the caller's
 * thread: executeStandalone returns true where that chain cancelled its timer, false where it left
 * it running for another try.
 */
public class GcmPostManager {
    private static final String TAG = GcmPostManager.class.getSimpleName();
    /**
     * Longer than the network tasks' own connect and read timeouts, so a post always reports back
     * first.
     */
    private static final long RESPONSE_WAIT_MS = 90000L;

    private final Context context = LorraVioApplication.context();
    private final CountDownLatch outcome = new CountDownLatch(1);
    private volatile boolean completed;
    /**
     * The response listeners read this after the post, so it must stay the id that was sent in
     * reminderList.
     */
    private String registrationId;

    public boolean executeStandalone() {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        long retryDelay = 1000L;
        boolean firstRun = false;
        // Starts true so that a run with no stored token also counts as changed.
        boolean tokenChanged = true;

        do {
            try {
                String storedToken = PreferencesManager.getInstance().getString(PreferencesManager.StringKey.TOKEN_GCM);
                Log.i(TAG, "PUSH: Start registration to gcm....");
                Log.i(TAG, "PUSH: SENDER_ID to gcm: " + "YOUR_GCM_SENDER_ID");
                registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                Log.i(TAG, "PUSH: Registration id received: " + (registrationId != null));

                // No stored token means this device has not registered before, so init is posted
                // instead of update.
                if (storedToken == null) {
                    firstRun = true;
                } else {
                    tokenChanged = !storedToken.equals(registrationId);
                }
                // The token is saved only once the backend has it, so a failed post is sent
                // again on the next run.
            } catch (Exception e) {
                Log.e(TAG, "Error registering device on Google for push notifications, retrying in " + retryDelay + " milliseconds", e);

                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException ignored) {
                    ;
                }

                // doubling delay, gives up once it reaches 4 seconds
                retryDelay *= 2L;
                // The waits are 1000 ms and then 2000 ms. The second failure gives up for this
                // run, and the caller tries again later.
                if (retryDelay == 4000L) {
                    return false;
                }
            }
        } while (registrationId == null);

        final ReminderList reminderList = new ReminderList();
        reminderList.setToken(registrationId);
        // The reminders list is empty. Only the token, the device type and, for the truck app, the
        // app code carry data.
        reminderList.setReminders(new ArrayList());
        reminderList.setDev_type("android");

        if (AppConfig2.isTruckApp) {
            reminderList.setApp_code("mywaytruck");
        }

        try {
            if (firstRun) {
                Log.i(TAG, "PUSH: First time registration....");
                NetworkService.getInstance().postInitReminder(context, JSONUtils.convertToJsonString(reminderList), new PostInitPushTask.PostInitPushListener() {
                    @Override
                    public void onPerformed(Void result) {
                        PreferencesManager.getInstance().setGcmToken(registrationId);
                        finish(true);
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        onPushRegistrationFailed();
                    }

                    @Override
                    public void onFailed(int code) {
                        onPushRegistrationFailed();
                    }

                    @Override
                    public void customResponseError(JsonNode node) {
                        // A server-side rejection ends this run and starts a reset followed by a
                        // new init, instead of reporting failure.
                        finish(true);
                        Log.e(TAG, node != null ? "postInitReminder failure: " + node.toString() : " Error while sending initDefault push");
                        Log.i(TAG, "PUSH: Resetting token....");
                        NetworkService.getInstance().getResetToken(context, new GetResetPushTask.GetResetPushListener() {
                            @Override
                            public void onPerformed(Void result) {
                                Log.i(TAG, "PUSH: Reset Performed!");
                                Log.i(TAG, "PUSH: Start Init Reminder...");
                                try {
                                    NetworkService.getInstance().postInitReminder(context, JSONUtils.convertToJsonString(reminderList), new PostInitPushTask.PostInitPushListener() {
                                        @Override
                                        public void onPerformed(Void result) {
                                            Log.i(TAG, "PUSH: Init Performed!");
                                            PreferencesManager.getInstance().setGcmToken(registrationId);
                                        }

                                        @Override
                                        public void onFailed(Throwable error) {
                                            Log.e(TAG, "PUSH: Init Failed!");
                                        }

                                        @Override
                                        public void onFailed(int code) {
                                            Log.e(TAG, "PUSH: Init Failed!");
                                        }

                                        @Override
                                        public void customResponseError(JsonNode node) {
                                            Log.i(TAG, "getResetToken failed: " + String.valueOf(node));
                                        }
                                    });
                                } catch (IOException e) {
                                    Log.e(TAG, "PUSH: Init Failed!", e);
                                }
                            }

                            @Override
                            public void onFailed(Throwable error) {
                                onPushRegistrationFailed();
                            }

                            @Override
                            public void onFailed(int code) {
                                onPushRegistrationFailed();
                            }
                        });
                    }
                });
            } else if (tokenChanged) {
                Log.i(TAG, "PUSH: Registration id is changed! Start Updating....");
                NetworkService.getInstance().postUpdateToken(context, JSONUtils.convertToJsonString(reminderList), new PostUpdateTokenTask.PostUpdateTokenListener() {
                    @Override
                    public void onPerformed(Void result) {
                        Log.i(TAG, "PUSH: Update Performed!");
                        PreferencesManager.getInstance().setGcmToken(registrationId);
                        finish(true);
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.e(TAG, "PUSH: Update Failed!");
                        onPushRegistrationFailed();
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        Log.e(TAG, "PUSH: Update Failed!");
                        onPushRegistrationFailed();
                    }

                    @Override
                    public void customResponseError(JsonNode node) {
                        Log.i(TAG, "postUpdateToken failed: " + String.valueOf(node));
                        onPushRegistrationFailed();
                    }
                });
            } else {
                PreferencesManager.getInstance().setTimestampNow(PreferencesManager.LongKey.TOKEN_GCM_TIMESTAMP);
                return true;
            }
        } catch (Exception e) {
            // Serialization or network-call errors end the registration with no failure callback.
            return true;
        }

        try {
            outcome.await(RESPONSE_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return completed;
    }

    /**
     * A failed post or reset leaves the registration to the caller's next try.
     */
    void onPushRegistrationFailed() {
        finish(false);
    }

    /**
     * The first outcome of a run decides it; later callbacks of the same run, such as those of the
     * reset chain, no longer change the result.
     */
    private synchronized void finish(boolean sendingCompleted) {
        if (outcome.getCount() > 0) {
            completed = sendingCompleted;
            outcome.countDown();
        }
    }
}
