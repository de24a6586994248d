/*
 * Keeps a saved route and its server-side push reminder in step with the local route table.
 * saveRoute first persists the route on the server; only after that does it register a reminder
 * when the route has an alarm, and the local insert comes last. syncReminder picks update, delete
 * or insert from whether a reminder already exists and whether the route still has an alarm. All
 * network calls are asynchronous and report back through ReminderCallback, and the passed
 * RouteBean is changed in place: its routeId is set after an insert and its alarm is cleared when
 * reminder registration fails.
 */
package it.lorravio.links;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

import it.lorravio.LorraVioApplication;
import it.lorravio.config.AppConfig2;
import it.lorravio.data.RouteBean;
import it.lorravio.preferences.PreferencesManager;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.Reminder;
import it.openreply.qmaplibrary.net.model.ReminderItem;
import it.openreply.qmaplibrary.net.model.ReminderList;
import it.openreply.qmaplibrary.net.model.RouteResponse;
import it.openreply.qmaplibrary.net.task.GetRouteSaveTask;
import it.openreply.qmaplibrary.net.task.PostDeleteReminderTask;
import it.openreply.qmaplibrary.net.task.PostInitPushTask;
import it.openreply.qmaplibrary.net.task.PostInsertReminderTask;
import it.openreply.qmaplibrary.net.task.PostUpdateReminderTask;
import it.openreply.qmaplibrary.utils.JSONUtils;
import it.openreply.qmaplibrary.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReminderSync {
    private static final String TAG = ReminderSync.class.getSimpleName();

    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls share one
     * instance. The class keeps no other state.
     */
    private static ReminderSync instance = null;

    public static synchronized ReminderSync getInstance() {
        if (instance == null)
            instance = new ReminderSync();

        return instance;
    }

    private ReminderSync() {
    }

    /**
     * Saves the route on the server by its path id, then stores it locally. When the route has an
     * alarm, the local save waits until the reminder is registered. Server-side errors are
     * reported through onSaveFailed, not onFailure.
     */
    public void saveRoute(final Context context, final RouteBean route, final ReminderCallback callback) {
        // The route and callback are captured as finals, so the later listener calls act on the
        // same objects the caller passed in.
        NetworkService.getInstance().getRouteActionSave(new GetRouteSaveTask.GetRouteSaveListener() {
            @Override
            public void onPerformed(RouteResponse response) {
                handleResponse(response);
            }

            public void handleResponse(RouteResponse response) {
                // Status 0 is the only success code; any other status reports onSaveFailed without
                // touching the local table.
                if (response.getStatus() == 0) {
                    // route persistence ok
                    if (route.getAlarm() != null) {
                        // se c'è un reminder, lo salvo
                        saveReminder(context, route, callback);
                    } else {
                        // se non c'è un reminder, salvo sul db
                        long id = LorraVioApplication.getInstance().getServiceManager().getRouteDao().insert(route, true);
                        // insert returns -1 when nothing was stored. Only a real id is written
                        // back into the route.
                        if (id != -1) {
                            route.setRouteId(id);
                            callback.onSuccessWithRoute(route);
                        } else {
                            callback.onSaveFailed();
                        }
                    }
                } else {
                    Utils.d(TAG, "save route performed ERR: in route persistence");
                    callback.onSaveFailed();
                }
            }

            @Override
            public void onFailed(Throwable error) {
                // Both transport failure forms report onSaveFailed, whereas failures inside the
                // reminder branch use onFailure, which lets the caller tell the two stages apart.
                Utils.d(TAG, "save route ERR: " + error.getMessage());
                callback.onSaveFailed();
            }

            @Override
            public void onFailed(int statusCode) {
                Utils.d(TAG, "save route ERR: statusCode=" + statusCode);
                callback.onSaveFailed();
            }
        }, route.getPathId(), false);
    }

    private void saveReminder(final Context context, final RouteBean route, final ReminderCallback callback) {
        // Registers route.getAlarm() on the server under the stored GCM token and only then
        // inserts the route locally. On a reminder failure the route is still inserted, but with
        // its alarm cleared.
        String token = PreferencesManager.getInstance().getString(PreferencesManager.StringKey.TOKEN_GCM);

        // Without a token nothing is sent and no row is written; the caller just gets onFailure.
        if (token != null) {
            final ReminderItem reminder = new ReminderItem();
            reminder.setToken(token);
            reminder.setReminder(route.getAlarm());
            try {
                // Serialization may throw IOException, handled by the catch below with onFailure
                // and no network call.
                String body = JSONUtils.convertToJsonString(reminder);

                Utils.d(TAG, "save reminder performed: " + body);
                NetworkService.getInstance().postInsertReminder(context, body, new PostInsertReminderTask.PostInsertReminderListener() {
                    @Override
                    public void onPerformed(Void response) {
                        handleSuccess(response);
                    }

                    public void handleSuccess(Void response) {
                        // On this path the row is stored with its alarm only after the server has
                        // accepted the reminder.
                        long id = LorraVioApplication.getInstance().getServiceManager().getRouteDao().insert(route, true);
                        if (id != -1) {
                            route.setRouteId(id);
                            callback.onSuccessWithRoute(route);
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailed(int statusCode) {
                        Utils.d(TAG, "save reminder ERR: statusCode=" + statusCode);
                        // salvo il percorso senza reminder
                        route.setAlarm(null);
                        // The insert result is ignored here; the caller gets onFailure even when
                        // the row was stored.
                        LorraVioApplication.getInstance().getServiceManager().getRouteDao().insert(route, true);
                        callback.onFailure();
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        Utils.d(TAG, "save reminder ERR: " + error.getMessage());
                        // salvo il percorso senza reminder
                        route.setAlarm(null);
                        LorraVioApplication.getInstance().getServiceManager().getRouteDao().insert(route, true);
                        callback.onFailure();
                    }

                    @Override
                    public void customResponseError(JsonNode errors) {
                        // Called when the server answers with a JSON error body instead of
                        // success.
                        Utils.d(TAG, "save reminder ERR: " + errors.toString());
                        // salvo il percorso senza reminder
                        route.setAlarm(null);
                        LorraVioApplication.getInstance().getServiceManager().getRouteDao().insert(route, true);
                        // Only an error_code equal to "NRDB-1" diverts to initReminder, and the
                        // early return leaves the callback to initReminder; any other or missing
                        // code ends in onFailure.
                        if (errors.has("error_code")) {
                            String code = errors.get("error_code").textValue();
                            if ("NRDB-1".equals(code)) {
                                initReminder(context, callback);
                                return;
                            }
                        }
                        callback.onFailure();
                    }
                });
            } catch (IOException e) {
                Utils.d(TAG, "save reminder ERR: " + e.getMessage());
                callback.onFailure();
            }
        } else {
            Utils.d(TAG, "save reminder ERR: token null");
            callback.onFailure();
        }
    }

    private void initReminder(final Context context, final ReminderCallback callback) {
        // Sends an empty reminder list with the token, device type "android" and, when
        // AppConfig2.isTruckApp is set, an app code to the init endpoint. With a null token it
        // returns without calling the callback.
        String token = PreferencesManager.getInstance().getString(PreferencesManager.StringKey.TOKEN_GCM);

        if (token != null) {
            final ReminderList reminder = new ReminderList();
            reminder.setToken(token);
            reminder.setReminders(new ArrayList<Reminder>());
            reminder.setDev_type("android");
            if (AppConfig2.isTruckApp)
                reminder.setApp_code("mywaytruck");
            try {
                String body = JSONUtils.convertToJsonString(reminder);

                NetworkService.getInstance().postInitReminder(context, body, new PostInitPushTask.PostInitPushListener() {
                    @Override
                    public void onPerformed(Void response) {
                        handleSuccess(response);
                    }

                    public void handleSuccess(Void response) {
                        // Even a successful init reports onFailure, because the reminder for this
                        // route was never registered and the row was stored without its alarm.
                        callback.onFailure();
                    }

                    @Override
                    public void onFailed(int statusCode) {
                        // A failed init also resets the GCM token through setGcmToken(null) before
                        // reporting onFailure.
                        PreferencesManager.getInstance().setGcmToken(null);
                        callback.onFailure();
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        PreferencesManager.getInstance().setGcmToken(null);
                        callback.onFailure();
                    }
                });
            } catch (IOException e) {
                callback.onFailure();
            }
        }
    }

    public void syncReminder(final Context context, final RouteBean route, final Reminder reminderObj, final ReminderCallback callback) {
        // Decision table: existing reminder plus alarm goes to updateReminder; existing reminder
        // without alarm goes to deleteReminder; no reminder but an alarm goes to saveReminder;
        // neither means a plain local insert. The token is checked here only for an existing
        // reminder, since saveReminder checks it itself.
        if (reminderObj != null) {
            // ho già il reminder
            String token = PreferencesManager.getInstance().getString(PreferencesManager.StringKey.TOKEN_GCM);
            if (token != null) {
                if (route.getAlarm() != null) {
                    final ReminderItem reminder = new ReminderItem();
                    reminder.setToken(token);
                    // The existing reminder's date is sent as keyDate next to the new alarm.
                    reminder.setKeyDate(reminderObj.getDate());
                    reminder.setReminder(route.getAlarm());
                    updateReminder(context, route, callback, reminder);
                } else {
                    deleteReminder(context, route, reminderObj, callback, token);
                }
            } else {
                callback.onFailure();
            }
        } else {
            // non ho il reminder, verifico se ce l'ho ora
            if (route.getAlarm() != null) {
                saveReminder(context, route, callback);
            } else {
                // No reminder before and none now, so only the local row is written and no network
                // call is made.
                long id = LorraVioApplication.getInstance()
                        .getServiceManager()
                        .getRouteDao()
                        .insert(route, true);

                if (id != -1) {
                    route.setRouteId(id);
                    callback.onSuccessWithRoute(route);
                } else {
                    callback.onFailure();
                }
            }
        }
    }

    private void deleteReminder(final Context context, final RouteBean route, final Reminder reminderObj, final ReminderCallback callback, String token) {
        // Posts the one existing reminder as a single-element path list. On success the local
        // alarm rows for the route are deleted and the route is reinserted; on network failure
        // only onFailure is called and local rows stay as they were.
        try {
            ReminderItem reminder = new ReminderItem();
            reminder.setToken(token);
            List<Reminder> pathList = new ArrayList<>();
            pathList.add(reminderObj);
            reminder.setPathList(pathList);
            String body = JSONUtils.convertToJsonString(reminder);
            NetworkService.getInstance().postDeleteReminder(context, body, new PostDeleteReminderTask.PostDeleteReminderListener() {
                @Override
                public void onPerformed(Void response) {
                    handleSuccess(response);
                }

                @Override
                public void onFailed(int statusCode) {
                    callback.onFailure();
                }

                @Override
                public void onFailed(Throwable error) {
                    callback.onFailure();
                }

                public void handleSuccess(Void response) {
                    // elimino dal db le voci legate al percorso
                    LorraVioApplication.getInstance()
                            .getServiceManager()
                            .getAlarmDao()
                            .delete(false, "routeID", route.getPathId());

                    long id = LorraVioApplication.getInstance()
                            .getServiceManager()
                            .getRouteDao()
                            .insert(route, true);

                    if (id != -1) {
                        route.setRouteId(id);
                        callback.onSuccessWithRoute(route);
                    } else {
                        callback.onFailure();
                    }
                }

            });
        } catch (IOException e) {
            callback.onFailure();
        }
    }

    private void updateReminder(final Context context, final RouteBean route, final ReminderCallback callback, final ReminderItem reminder) {
        try {
            // Unlike saveReminder, a failed update still inserts the route with its alarm cleared
            // and reports onSuccessWithRoute when that insert succeeds, so the caller sees success
            // without a reminder.
            String body = JSONUtils.convertToJsonString(reminder);

            // The path id goes in as a separate argument next to the JSON body.
            NetworkService.getInstance().postUpdateReminder(context, route.getPathId(), body, new PostUpdateReminderTask.PostUpdateReminderListener() {
                @Override
                public void onPerformed(Void response) {
                    handleSuccess(response);
                }

                public void handleSuccess(Void response) {
                    long id = LorraVioApplication.getInstance().getServiceManager().getRouteDao().insert(route, true);
                    if (id != -1) {
                        route.setRouteId(id);
                        callback.onSuccessWithRoute(route);
                    } else {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailed(int statusCode) {
                    Utils.d(TAG, "update reminder ERR: statusCode=" + statusCode);
                    // se non ha aggiornato il reminder sovrascrivo l'elemento con l'oggetto con "alarm null"
                    route.setAlarm(null);
                    long id = LorraVioApplication.getInstance().getServiceManager().getRouteDao().insert(route, true);
                    if (id != -1) {
                        route.setRouteId(id);
                        callback.onSuccessWithRoute(route);
                    } else {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    Utils.d(TAG, "update reminder ERR: " + error.getMessage());
                    // se non ha aggiornato il reminder sovrascrivo l'elemento con l'oggetto con "alarm null"
                    route.setAlarm(null);
                    long id = LorraVioApplication.getInstance().getServiceManager().getRouteDao().insert(route, true);
                    if (id != -1) {
                        route.setRouteId(id);
                        callback.onSuccessWithRoute(route);
                    } else {
                        callback.onFailure();
                    }
                }
            });
        } catch (IOException e) {
            callback.onFailure();
        }
    }

    /**
     * Interface contenente i metodi per ottenere i risultati della sync del reminder
     */
    public interface ReminderCallback {

        /**
         * Raised only by saveRoute, when the server save or the local insert of a route without
         * alarm fails.
         */
        void onSaveFailed();

        /**
         * The route passed here has its routeId set to the id returned by the local insert.
         */
        void onSuccessWithRoute(RouteBean route);

        /**
         * Raised by the reminder and sync paths: missing token, serialization error, reminder
         * request failure or a failed local insert.
         */
        void onFailure();
    }
}
