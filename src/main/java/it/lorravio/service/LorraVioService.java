/*
 * Keeps map point-of-interest data, travel tracking and background uploads running in a bound
 * Android service built on QMapService. When a POI config arrives, each dataset is read from
 * internal storage, or downloaded when the config's timestamp for it is newer than the stored one;
 * it is then cached, merged into one aggregated list and pushed to listeners through
 * propagatePOIUpdate. Timers refresh the work, dynamic generic POI and comfort message data, and a
 * one-minute timer uploads every received location as GPX. While recording is on, locations also
 * build a track that stopGpxTracking uploads. saveState and restoreState carry the data across
 * restarts, and a notification action or broadcast can shut the whole app down through
 * killService.
 */
package it.lorravio.service;

import org.apache.commons.lang3.StringUtils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.lorravio.LorraVioActivity;
import it.lorravio.LorraVioApplication;
import it.lorravio.activity.base.KillerActivity;
import it.lorravio.autovelox.AutoveloxConverter;
import it.lorravio.config.AppConfig;
import it.lorravio.data.HighwayData;
import it.lorravio.data.HighwayDataItem;
import it.lorravio.gcm.GcmPostManager;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.net.NetworkRequester;
import it.lorravio.net.task.ComfortMessageTask;
import it.lorravio.net.task.InfoTask;
import it.lorravio.preferences.ConfigPreferences;
import it.lorravio.preferences.PoiFilterPreferences;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.preferences.TrackingPreferences;
import it.lorravio.routing.RouteMapper;
import it.lorravio.routing.ServiceEndpoints;
import it.open.androidlab.exception.ReadException;
import it.open.androidlab.exception.WriteException;
import it.open.androidlab.util.FileExportTask;
import it.open.androidlab.util.InternalStorage;
import it.open.androidlab.util.ListUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.manager.RemoteConstantManager;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.UrlEncodedFormEntityWithProgress;
import it.openreply.qmaplibrary.net.model.AutoveloxBean;
import it.openreply.qmaplibrary.net.model.BluPointList;
import it.openreply.qmaplibrary.net.model.CooInjectorBean;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.net.model.PuntoBlu;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.model.TutorBean;
import it.openreply.qmaplibrary.net.model.WebcamADSContainer;
import it.openreply.qmaplibrary.net.model.WebcamADSList;
import it.openreply.qmaplibrary.net.model.WebcamList;
import it.openreply.qmaplibrary.net.model.WonderfulCountryInfo;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.net.task.GetPOITask;
import it.openreply.qmaplibrary.net.task.GetRouteCreateGpxTask;
import it.openreply.qmaplibrary.net.task.GetWebcamADSListTask;
import it.openreply.qmaplibrary.net.task.GetWebcamListTask;
import it.openreply.qmaplibrary.net.task.PostBluPointListTask;
import it.openreply.qmaplibrary.net.task.PostGenericPOITask;
import it.openreply.qmaplibrary.net.task.PostTrackGpsTask;
import it.openreply.qmaplibrary.net.task.PostWonderfulPlaceInfoTask;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.preference.TimestampPref;
import it.openreply.qmaplibrary.service.QMapService;
import it.openreply.qmaplibrary.utils.BackgroundExecutor;
import it.openreply.qmaplibrary.utils.DateUtils;
import it.openreply.qmaplibrary.utils.QMapUtils;
import it.openreply.qmaplibrary.utils.StringEncoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * I servizi mantengono lo stato indipendentemente dal lifecycle
 * delle activity. In questo modo è possibile eseguire operazioni
 * che possano protrarsi nel tempo indipendetemente dallo stato
 * dellle activity.
 *
 */
public class LorraVioService extends QMapService {
    /**
     * Simple class name, used as the log tag by most Logger.debug and Log calls in the class.
     */
    public static final String TAG = LorraVioService.class.getSimpleName();
    /**
     * This static initializer needs the application context, so LorraVioApplication must be set up
     * before this class is loaded. Example: a package "p" gives the action "p.kill".
     */
    public static final String KILL_ACTION = LorraVioApplication.context().getPackageName() + ".kill";
    /**
     * Read from an integer resource when the class loads, so, like KILL_ACTION, it needs the
     * application context to exist already. It is the id that startForeground gives the ongoing
     * notification, so each call to startForegroundNotification replaces that same notification
     * rather than adding another.
     */
    private static final int killerNotificationId =
            LorraVioApplication.context().getResources().getInteger(it.lorravio.truck.R.integer.notification_killer_key);

    /**
     * POI service data
     */
    private boolean dataReady = false;
    /**
     * One in-flight flag per remote dataset. Each request method sets its flag before the network
     * call and clears it in both failure callbacks and at the end of its success handler. A second
     * call made while a request is outstanding therefore does nothing. For example, a retry and a
     * new config delivery asking for the same list result in a single download.
     */
    private boolean comfortRequestPending,
            webcamRequestPending,
            webcamADSRequestPending,
            sosRoadRequestPending,
            bluPointRequestPending,
            serviceAreaRequestPending,
            tutorRequestPending,
            autoveloxRequestPending,
            wonderfulCountryRequestPending,
            workRequestPending,
            genericPoiRequestPending,
            dynamicGenericPoiRequestPending;
    /**
     * Times of the last successful fetch, saved by saveState and read back in restoreState. The
     * schedulers pass them to calculateWaitDeltaTime to choose the first delay of their timer.
     * comfortMessageTimestamp is set to DateUtils.now() each time a comfort message arrives.
     */
    private long comfortMessageTimestamp,
            workTimestamp,
            dynamicGenericPoiTimestamp;
    /**
     * Each java.util.Timer owns one background thread. The scheduler methods cancel and purge an
     * existing timer before creating its replacement, and stopTimers cancels these four. gcmTimer
     * is only cancelled in onDestroy or by its own task once sending succeeds.
     */
    private Timer comfortTimer, gpxUploadTimer, workTimer, dynamicGenericPoiTimer;
    private Timer gcmTimer;
    /**
     * Registered on the Context in onCreate, because it must receive the system broadcast sent by
     * the notification's PendingIntent.
     */
    private BroadcastReceiver killReceiver;
    /**
     * Registered through LocalBroadcastManager in registerReceivers. It is set back to null after
     * unregistering, so a second unregister call is skipped.
     */
    private BroadcastReceiver remoteImageReceiver;

    /**
     * Counts consecutive comfort message failures. It goes back to 0 on success or after the fifth
     * failure in a row.
     */
    private int comfortRetryCount = 0;
    /**
     * Metres travelled in the current recording, summed by onLocationChanged from
     * Location.distanceTo between successive locations. It is held at 0 whenever recording is off.
     */
    private float recordingDistance = 0;
    /**
     * Value of SystemClock.elapsedRealtime() when recording started, so elapsed time is
     * elapsedRealtime() minus this value. resetTracking sets it to 0.
     */
    private long recordingStartTime;
    /**
     * Previous location, used only to add up recordingDistance. It is separate from the static
     * getLastLocation() used elsewhere.
     */
    private Location lastLocation = null;
    // aggregated list (vecchia lista pois)
    private List<POI> aggregatedPOIList;
    // lista CoordinateInjector
    private List<CooInjectorBean.CooPoint> trackedCooPoints, pendingCooPoints;
    // lista coordinate per calcolo traccia
    private List<LatLng> trackedLatLngs;
    /**
     * Dati stored sull'intero percorso di guida
     */
    private boolean trackingActive;
    /**
     * Per-source datasets. Each is filled by its branch in loadPOIData or by its request handler,
     * saved in saveState and merged by refreshAggregatedPOIList. A null or empty list makes the
     * matching load branch read or fetch it again. webcamList, webcamADSList and
     * wonderfulCountryInfo are reloaded only when null.
     */
    private List<PuntoBlu> puntiBlu;
    private List<POI> serviceAreas;
    private List<POI> tutors;
    private List<POI> autovelox;
    private List<POI> works;
    private List<POI> genericPois;
    /**
     * No load branch, saveState or restoreState touches this list. Only the dynamic timer fills
     * it, and that timer sets the field to null before each fetch so that the guard in
     * requestDynamicGenericPois lets the request through.
     */
    private List<POI> dynamicGenericPois;
    /**
     * Latest comfort message. It is null until the first success or a restored value, and is
     * replaced on each timer refresh.
     */
    private ComfortMessageBean comfortMessage;
    private WebcamList webcamList;
    private WebcamADSList webcamADSList;
    private WonderfulCountryInfo wonderfulCountryInfo;
    /**
     * Filled from the sos_road download or file. It is not part of the aggregated POI list, and no
     * POI update is sent when it changes.
     */
    private List<HighwayDataItem> highwayList;
    /**
     * One binder instance, returned to every client by onBind.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Set after the setup job in onGetPOIConfigRetrieved has run its load, schedule and propagate
     * steps. onCreate sets it back to false.
     */
    public boolean isDataReady() {
        return dataReady;
    }

    /**
     * Fixed to true for this service. onCreate checks it before deciding whether to start the
     * foreground notification.
     */
    @Override
    public boolean isBackgroundDisabledWhenNotInTravel() {
        return true;
    }

    /**
     * <p>
     * Evento chiamato quando viene eseguita la risposta
     * alla richiesta del POI config.
     * </p>
     *
     * @param poiConfig
     */
    @Override
    protected void onGetPOIConfigRetrieved(final POIConfig poiConfig) {
        // Runs when the superclass delivers a POI config. The SOS base URL, the filter defaults
        // and the image cache check are handled on the calling thread. Loading, scheduling and the
        // first POI propagation are handed to BackgroundExecutor, so storage reads and request
        // starts do not run on the caller's thread. broadcast_poi_config goes out at once, while
        // broadcast_service_data_setup_event is sent only after the background job has set
        // dataReady.
        super.onGetPOIConfigRetrieved(poiConfig);

        // In caso di configurazione SOS
        ServiceEndpoints.setBaseUrl(RemoteConstantManager.getStringById("apiSOSRootPath"));

        Intent intent = new Intent("broadcast_poi_config");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        LorraVioApplication.getInstance().getLogger().logInfo("POI config retrieved: " + poiConfig);
        // Stores this config's filter list as the defaults, on every config delivery.
        PoiFilterPreferences.saveFilterDefaults(this, poiConfig.getFilterList());

        // reset cache
        resetImageCacheIfNeeded();

        BackgroundExecutor.getInstance().exec(new Runnable() {

            @Override
            public void run() {
                // Loads run first, so by the time the timers are created each dataset either sits
                // in memory or has a request under way.
                loadPOIData(poiConfig);
                loadHighwayData(poiConfig);
                // Each scheduler replaces any timer left from an earlier config, so repeated
                // deliveries never stack timers.
                scheduleRoutines(poiConfig);
                // The first push uses whatever is already in memory or was read from storage.
                // Requests still under way push again from their own success handlers.
                propagatePOIUpdate();

                dataReady = true;

                // Sent only after dataReady is true, so a receiver that calls isDataReady sees
                // true.
                Intent setupIntent = new Intent("broadcast_service_data_setup_event");
                LocalBroadcastManager.getInstance(LorraVioService.this).sendBroadcast(setupIntent);
            }
        });
    }

    /**
     * Loads highwayList once per service instance, using the cache rule that every block of
     * loadPOIData shares. If the config entry's timestamp is greater than the one stored in
     * TimestampPref, the data is downloaded. Otherwise the file with the same key is read, and a
     * ReadException falls back to a download. Example: config timestamp 200 against stored 150
     * downloads, and the handler then stores 200, so the next config carrying 200 reads the file
     * instead.
     */
    @SuppressWarnings("unchecked")
    private void loadHighwayData(POIConfig poiConfig) {
        // highway data
        if (highwayList == null) {
            // A null config or a missing sos_road item also takes the file-read branch, because
            // the whole condition is then false.
            if (poiConfig != null
                    && poiConfig.getItemByType("sos_road") != null
                    && poiConfig.getItemByType("sos_road").getTimestamp() > TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.SOS_ROAD)) {
                Logger.debug(TAG, "exec chiamata per highway data");
                LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per highway data");
                requestSosRoad(poiConfig.getItemByType("sos_road").getUrl());
            } else {
                try {
                    LorraVioApplication.getInstance().getLogger().logInfo("load dati di highway data");
                    Logger.debug(TAG, "load dati di highway data");
                    // Unchecked cast of the List that handleHighwayData writes under the same key.
                    // If the read returns null, highwayList stays null, so the next config
                    // delivery tries the load again.
                    highwayList = (List<HighwayDataItem>) InternalStorage.readObject(this, "sos_road");
                } catch (ReadException readException) {
                    readException.printStackTrace();
                    LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel caricamento delle highway data da file locale");
                    Logger.debug(TAG, "ERRORE nel caricamento delle highway datada file locale");
                    // A failed read falls back to the network even when the stored timestamp is
                    // current.
                    requestSosRoad(poiConfig.getItemByType("sos_road").getUrl());
                }
            }
        }
    }

    /**
     * Applies the cache rule described at loadHighwayData to nine datasets in turn: webcamADSList,
     * webcamList, puntiBlu, serviceAreas, tutors, autovelox, wonderfulCountryInfo, works and
     * genericPois. Each block runs only while its field is still missing (null for the three
     * objects, ListUtils.isEmpty for the lists). Data already in memory, restored or fetched
     * earlier, is kept and triggers no request. Each file key equals the config item type and the
     * key the matching handler writes.
     */
    @SuppressWarnings("unchecked")
    private void loadPOIData(POIConfig poiConfig) {
        // webcamADSList
        if (webcamADSList == null) {
            // The ADS webcam list is downloaded when its config timestamp is newer. Otherwise it
            // is read from the telecamere_ads file.
            if (poiConfig != null && poiConfig.getItemByType("telecamere_ads") != null
                    && poiConfig.getItemByType("telecamere_ads").getTimestamp() > TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.TELECAMERE_ADS)) {
                Logger.debug(TAG, "exec chiamata per TELECAMERE ADS");
                LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per TELECAMERE ADS");
                requestWebcamADSList(poiConfig.getItemByType("telecamere_ads").getUrl());
            } else {
                try {
                    LorraVioApplication.getInstance().getLogger().logInfo("load dati di TELECAMERE ADS");
                    Logger.debug(TAG, "load dati di TELECAMERE ADS");
                    // The file holds the whole WebcamADSList object written by
                    // handleWebcamADSList.
                    webcamADSList = (WebcamADSList) InternalStorage.readObject(this, "telecamere_ads");
                } catch (ReadException readException) {
                    readException.printStackTrace();
                    LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel caricamento delle TELECAMERE ADS da file locale");
                    Logger.debug(TAG, "ERRORE nel caricamento delle TELECAMERE ADS da file locale");
                    requestWebcamADSList(poiConfig.getItemByType("telecamere_ads").getUrl());
                }
            }
        }

        // webcamlist
        if (webcamList == null) {
            // Same rule for the plain webcam list under the telecamere key.
            if (poiConfig != null && poiConfig.getItemByType("telecamere") != null
                    && poiConfig.getItemByType("telecamere").getTimestamp() > TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.TELECAMERE)) {
                Logger.debug(TAG, "exec chiamata per TELECAMERE");
                LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per TELECAMERE");
                requestWebcamList(poiConfig.getItemByType("telecamere").getUrl());
            } else {
                try {
                    LorraVioApplication.getInstance().getLogger().logInfo("load dati di TELECAMERE");
                    Logger.debug(TAG, "load dati di TELECAMERE");
                    // The file holds the whole WebcamList object written by handleWebcamList.
                    webcamList = (WebcamList) InternalStorage.readObject(this, "telecamere");
                } catch (ReadException readException) {
                    readException.printStackTrace();
                    LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel caricamento delle TELECAMERE da file locale");
                    Logger.debug(TAG, "ERRORE nel caricamento delle TELECAMERE da file locale");
                    requestWebcamList(poiConfig.getItemByType("telecamere").getUrl());
                }
            }
        }

        // punti blu
        if (ListUtils.isEmpty(puntiBlu)) {
            // puntiBlu is checked with ListUtils.isEmpty, so an empty list read from the file
            // leads to the same check on the next config.
            if (poiConfig != null && poiConfig.getItemByType("punti_blu") != null
                    && poiConfig.getItemByType("punti_blu").getTimestamp() > TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.PUNTI_BLU)) {
                Logger.debug(TAG, "exec chiamata per PUNTI_BLU");
                LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per PUNTI_BLU");
                requestBluPointList(poiConfig.getItemByType("punti_blu").getUrl());
            } else {
                try {
                    Logger.debug(TAG, "load dati di PUNTI_BLU");
                    LorraVioApplication.getInstance().getLogger().logInfo("load dati di PUNTI_BLU");
                    // The file holds the whole BluPointList, the type written by
                    // requestBluPointList, and only its PuntoBlu list is kept. A null read leaves
                    // puntiBlu as it was.
                    BluPointList list = (BluPointList) InternalStorage.readObject(this, "punti_blu");
                    if (list != null) {
                        puntiBlu = list.getPuntiBlu();
                    }
                } catch (ReadException readException) {
                    readException.printStackTrace();
                    Logger.debug(TAG, "ERRORE nel caricamento dei PUNTI_BLU da file locale");
                    LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel caricamento dei PUNTI_BLU da file locale");
                    requestBluPointList(poiConfig.getItemByType("punti_blu").getUrl());
                }
            }
        }

        // aree di servizio
        if (ListUtils.isEmpty(serviceAreas)) {
            // The config type and file key are service_area, but the stored timestamp uses
            // AREA_SERVIZIO. handleServiceAreas writes the same pair, so the two sides stay
            // matched.
            if (poiConfig != null && poiConfig.getItemByType("service_area") != null
                    && poiConfig.getItemByType("service_area").getTimestamp() > TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.AREA_SERVIZIO)) {
                Logger.debug(TAG, "exec chiamata per AREE_SERVIZIO");
                LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per AREE_SERVIZIO");
                requestServiceAreas(poiConfig.getItemByType("service_area").getUrl());
            } else {
                try {
                    Logger.debug(TAG, "load dati di AREE_SERVIZIO");
                    LorraVioApplication.getInstance().getLogger().logInfo("load dati di AREE_SERVIZIO");
                    // onCreate leaves serviceAreas as an empty list, and an empty list counts as
                    // missing here. The block runs unless a non-empty list was restored or
                    // fetched.
                    serviceAreas = (List<POI>) InternalStorage.readObject(this, "service_area");
                } catch (ReadException readException) {
                    readException.printStackTrace();
                    Logger.debug(TAG, "ERRORE nel caricamento dei AREE_SERVIZIO da file locale");
                    LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel caricamento dei AREE_SERVIZIO da file locale");
                    requestServiceAreas(poiConfig.getItemByType("service_area").getUrl());
                }
            }
        }

        // tutor
        if (ListUtils.isEmpty(tutors)) {
            // Tutors follow the same rule. onCreate also starts them as an empty list.
            if (poiConfig != null && poiConfig.getItemByType("tutor") != null
                    && poiConfig.getItemByType("tutor").getTimestamp() > TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.TUTOR)) {
                Logger.debug(TAG, "exec chiamata per TUTOR");
                LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per TUTOR");
                requestTutors(poiConfig.getItemByType("tutor").getUrl());
            } else {
                try {
                    Logger.debug(TAG, "load dati di TUTOR");
                    LorraVioApplication.getInstance().getLogger().logInfo("load dati di TUTOR");
                    tutors = (List<POI>) InternalStorage.readObject(this, "tutor");
                } catch (ReadException readException) {
                    readException.printStackTrace();
                    Logger.debug(TAG, "ERRORE nel caricamento dei TUTOR da file locale");
                    LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel caricamento dei TUTOR da file locale");
                    requestTutors(poiConfig.getItemByType("tutor").getUrl());
                }
            }
        }

        // autovelox
        if (ListUtils.isEmpty(autovelox)) {
            // autovelox follows the same rule and also starts as an empty list from onCreate.
            if (poiConfig != null && poiConfig.getItemByType("autovelox") != null
                    && poiConfig.getItemByType("autovelox").getTimestamp() > TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.AUTOVELOX)) {
                Logger.debug(TAG, "exec chiamata per AUTOVELOX");
                LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per AUTOVELOX");
                requestAutovelox(poiConfig.getItemByType("autovelox").getUrl());
            } else {
                try {
                    Logger.debug(TAG, "load dati di AUTOVELOX");
                    LorraVioApplication.getInstance().getLogger().logInfo("load dati di AUTOVELOX");
                    autovelox = (List<POI>) InternalStorage.readObject(this, "autovelox");
                } catch (ReadException readException) {
                    readException.printStackTrace();
                    Logger.debug(TAG, "ERRORE nel caricamento dei AUTOVELOX da file locale");
                    LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel caricamento dei AUTOVELOX da file locale");
                    requestAutovelox(poiConfig.getItemByType("autovelox").getUrl());
                }

            }
        }

        // wonderful country
        if (wonderfulCountryInfo == null) {
            // Only a null wonderfulCountryInfo triggers a load. A loaded object with no steps
            // counts as present.
            if (poiConfig != null && poiConfig.getItemByType("wonderful_country") != null
                    && poiConfig.getItemByType("wonderful_country").getTimestamp() > TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.WONDERFUL_COUNTRY)) {
                Logger.debug(TAG, "exec chiamata per WONDERFUL_COUNTRY");
                LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per WONDERFUL_COUNTRY");
                requestWonderfulCountry(poiConfig.getItemByType("wonderful_country").getUrl());
            } else {
                try {
                    Logger.debug(TAG, "load dati di WONDERFUL_COUNTRY");
                    LorraVioApplication.getInstance().getLogger().logInfo("load dati di WONDERFUL_COUNTRY");
                    wonderfulCountryInfo = (WonderfulCountryInfo) InternalStorage.readObject(this, "wonderful_country");
                } catch (ReadException readException) {
                    readException.printStackTrace();
                    Logger.debug(TAG, "ERRORE nel caricamento dei WONDERFUL_COUNTRY da file locale");
                    LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel caricamento dei WONDERFUL_COUNTRY da file locale");
                    requestWonderfulCountry(poiConfig.getItemByType("wonderful_country").getUrl());
                }

            }
        }

        // current work
        if (ListUtils.isEmpty(works)) {
            // works can also be refreshed later by workTimer. Its requestWork is guarded only by
            // the pending flag, so that refresh downloads even when works is filled.
            if (poiConfig != null && poiConfig.getItemByType("work") != null
                    && poiConfig.getItemByType("work").getTimestamp() > TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.WORK)) {
                Logger.debug(TAG, "exec chiamata per WORK");
                LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per WORK");
                requestWork(poiConfig.getItemByType("work").getUrl());
            } else {
                try {
                    Logger.debug(TAG, "load dati di WORK");
                    LorraVioApplication.getInstance().getLogger().logInfo("load dati di WORK");
                    works = (List<POI>) InternalStorage.readObject(this, "work");
                } catch (ReadException readException) {
                    readException.printStackTrace();
                    Logger.debug(TAG, "ERRORE nel caricamento dei WORK da file locale");
                    LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel caricamento dei WORK da file locale");
                    requestWork(poiConfig.getItemByType("work").getUrl());
                }
            }
        }

        // generic POIs
        if (ListUtils.isEmpty(genericPois)) {
            // genericPois starts as null, so this block runs on the first config unless a
            // non-empty list was restored.
            if (poiConfig != null && poiConfig.getItemByType("generic_poi") != null
                    && poiConfig.getItemByType("generic_poi").getTimestamp() > TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.GENERIC_POI)) {
                Logger.debug(TAG, "exec chiamata per GENERIC_POI");
                LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per GENERIC_POI");
                requestGenericPois(poiConfig.getItemByType("generic_poi").getUrl());
            } else {
                try {
                    Logger.debug(TAG, "load dati di GENERIC_POI");
                    LorraVioApplication.getInstance().getLogger().logInfo("load dati di GENERIC_POI");
                    genericPois = (List<POI>) InternalStorage.readObject(this, "generic_poi");
                } catch (ReadException readException) {
                    readException.printStackTrace();
                    Logger.debug(TAG, "ERRORE nel caricamento dei GENERIC_POI da file locale");
                    LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel caricamento dei GENERIC_POI da file locale");
                    requestGenericPois(poiConfig.getItemByType("generic_poi").getUrl());
                }

            }
        }
    }

    /**
     * Starts the three periodic refreshes. scheduleWorkRefresh reads the work item's refresh value
     * directly, and scheduleDynamicGenericPoi calls getItemByType on poiConfig directly, so both
     * expect a non-null config, and the work refresh also expects a work item.
     */
    private void scheduleRoutines(final POIConfig poiConfig) {
        scheduleWorkRefresh(poiConfig);

        scheduleDynamicGenericPoi(poiConfig);

        scheduleComfortRefresh(poiConfig);
    }

    /**
     * Controlla che se impostato il reset della cache, l'operazione sia effettivamente eseguita.
     */
    private void resetImageCacheIfNeeded() {
        // Compares the remote cacheReset timestamp, or -1 when the constant is absent, with the
        // one stored locally. Only when the remote value is larger is it stored and both image
        // caches cleared, so each new remote value clears the cache once. Example: remote 500 and
        // stored 400 clears the caches and stores 500; a later config with 500 does nothing.
        final String cacheResetKey = "cacheReset";
        if (RemoteConstantManager.getTimestamp(cacheResetKey, -1L) > TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.CACHE_RESET)) {
            // The new timestamp is stored before the caches are cleared.
            TimestampPref.setTimestamp(this, TimestampPref.CONFIG_KEY.CACHE_RESET, RemoteConstantManager.getTimestamp(cacheResetKey, -1L));

            // actually reset image cache
            ImageLoader.getInstance().clearDiskCache();
            // Clears the memory cache as well as the disk cache, so images already decoded are not
            // reused either.
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The superclass handles the location first. Here every non-null location is queued for
        // the periodic upload, and, while recording, it is also added to the track and to the
        // distance.
        super.onLocationChanged(location);

        if (location != null) {
            // Queued whether or not recording is on. The upload timer sends the queue every
            // minute.
            appendCooPoint(location);

            if (trackingActive) {
                recordTrackPoint(location);

                if (lastLocation != null) {
                    // distanceTo returns metres. The first location after recording starts only
                    // sets lastLocation; for example, later moves of 10 m and 15 m give a
                    // recordingDistance of 25.
                    recordingDistance = recordingDistance + location.distanceTo(lastLocation);
                }

                lastLocation = location;
            } else {
                // Keeps both values reset while not recording, so a new recording never adds a
                // jump from a location taken before it started.
                recordingDistance = 0;
                lastLocation = null;
            }
        }
    }

    @Override
    protected void onPOIUpdateExtended(List<POI> poiList) {
        super.onPOIUpdateExtended(poiList);
    }

    @Override
    protected void onKeepAliveUpdateExtended(List<POI> poiList, Highway highway, boolean isOnPath) {
        // The superclass runs first, on the original entries. In verbose debug builds each POI is
        // logged as [complexId,typeId], together with the highway and the on-path state.
        super.onKeepAliveUpdateExtended(poiList, highway, isOnPath);

        if (AppConfig.DEBUG_VERBOSE) {
            String str = "";
            for (POI poi : poiList) {
                str += "[" + poi.getComplexId()
                        + "," + poi.getPOITypeId()
                        + "]\n";
            }

            LorraVioApplication.getInstance().getLogger().logInfo("poi travel returned: " + poiList.size() + "\n" + str);
            LorraVioApplication.getInstance().getLogger().logInfo("hightway: " + highway);
            LorraVioApplication.getInstance().getLogger().logInfo("isOnPath: " + isOnPath);
        }

        if (AppConfig.TEST_AUTOVELOX && poiList != null) {
            // The converted list is built before poiList is cleared, because clearing first would
            // leave nothing to convert. The list passed in is then changed in place for whoever
            // holds it afterwards.
            List<POI> autoveloxs = AutoveloxConverter.toAutoveloxBeans(poiList);
            poiList.clear();
            poiList.addAll(autoveloxs);
        }

    }

    @Override
    public void onCreate() {
        // dataReady and the five lists are reset before super.onCreate(), so they already exist
        // when the superclass startup runs. puntiBlu, genericPois and dynamicGenericPois stay null
        // until they are restored or loaded.
        dataReady = false;
        aggregatedPOIList = ListUtils.synchronizedOrNew(new LinkedList<POI>());
        serviceAreas = ListUtils.synchronizedOrNew(new LinkedList<POI>());
        tutors = ListUtils.synchronizedOrNew(new LinkedList<POI>());
        autovelox = ListUtils.synchronizedOrNew(new LinkedList<POI>());
        works = ListUtils.synchronizedOrNew(new LinkedList<POI>());
        super.onCreate();

        Logger.debug(TAG, TAG + " started!");

        if (!isBackgroundDisabledWhenNotInTravel()) {
            startForegroundNotification(LorraVioActivity.class);
        }

        // The kill receiver, the GPX upload timer and the GCM registration start once each time
        // the service is created. The upload timer runs its first tick at once.
        registerKillReceiver();

        startGpxUploadTimer();

        requestGcmRegistration();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same LocalBinder. Casting it to reach this instance directly only
        // works for clients in the same process.
        return binder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task from the recent list ends the whole service through killService.
        killService();
    }

    @Override
    protected void saveState() {
        // Writes the data fields after the superclass state. Every key here must match the one
        // restoreState reads, with the same type, so a new field needs both sides changed.
        // highwayList, dynamicGenericPois and pendingCooPoints are not saved.
        super.saveState();

        // Dati di sessione
        TrackingPreferences.setGpxStarted(getApplicationContext(), trackingActive);

        // Dati storati
        LorraVioApplication.getInstance().getServiceManager().getCooPointDao().insertAll(trackedCooPoints);
        LorraVioApplication.getInstance().saveData("memory_stored_comfort_message_data_key", comfortMessage);
        LorraVioApplication.getInstance().saveData("memory_stored_comfort_message_timestamp_key", comfortMessageTimestamp);
        LorraVioApplication.getInstance().saveData("memory_stored_webcam_list_data_key", webcamList);
        LorraVioApplication.getInstance().saveData("memory_stored_webcam_ads_list_data_key", webcamADSList);
        LorraVioApplication.getInstance().saveData("memory_stored_blupoint_list_data_key", puntiBlu);
        LorraVioApplication.getInstance().saveData("memory_stored_service_area_list_data_key", serviceAreas);
        LorraVioApplication.getInstance().saveData("memory_stored_tutor_list_data_key", tutors);
        LorraVioApplication.getInstance().saveData("memory_stored_autovelox_list_data_key", autovelox);
        LorraVioApplication.getInstance().saveData("memory_stored_wonderful_country_data_key", wonderfulCountryInfo);
        LorraVioApplication.getInstance().saveData("memory_stored_generic_poi_data_key", genericPois);

        LorraVioApplication.getInstance().saveData("memory_stored_current_work_list_data_key", works);
        LorraVioApplication.getInstance().saveData("memory_stored_current_work_list_last_timestamp_key", workTimestamp);

        LorraVioApplication.getInstance().saveData("memory_stored_current_dynamic_generic_poi_last_timestamp_key", dynamicGenericPoiTimestamp);

        // Distance is saved as a float and start time as a long. restoreState casts them back to
        // exactly those types.
        LorraVioApplication.getInstance().saveData("memory_stored_recording_distance", recordingDistance);
        LorraVioApplication.getInstance().saveData("memory_stored_recording_start_time", recordingStartTime);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void restoreState() {
        // Reads back what saveState wrote. The whole body sits in one try, so an exception at any
        // step is logged and leaves every later field at its current value. Timestamp and
        // recording values are assigned only when non-null, because unboxing a null would throw.
        super.restoreState();

        try {

            // Recording state comes from preferences, so a recording started before a restart is
            // still active after it.
            trackingActive = TrackingPreferences.isGpxStarted(getApplicationContext());

            trackedCooPoints = ListUtils.synchronizedOrNew(LorraVioApplication.getInstance().getServiceManager().getCooPointDao().findAll());

            // subList(0, size - 2) needs at least two stored points. With fewer, trackedLatLngs
            // starts as an empty list.
            if (trackedCooPoints != null && trackedCooPoints.size() >= 2) {
                // Example: five stored points give a track line holding the LatLngs of the first
                // three.
                trackedLatLngs = ListUtils.synchronizedOrNew(RouteMapper.getLatLngListFromCooPointList(trackedCooPoints).subList(0, trackedCooPoints.size() - 2));
            } else {
                trackedLatLngs = ListUtils.synchronizedOrNew(new LinkedList<LatLng>());
            }

            comfortMessage = (ComfortMessageBean) LorraVioApplication.getInstance().getData("memory_stored_comfort_message_data_key", true);
            Object o = QMapApplication.self().getData("memory_stored_comfort_message_timestamp_key", true);
            if (o != null) {
                // (long) o casts the Object to Long and then unboxes it, so the stored value must
                // be a Long. Any other boxed type throws ClassCastException and stops the rest of
                // the restore.
                comfortMessageTimestamp = (long) o;
            }

            webcamList = (WebcamList) LorraVioApplication.getInstance().getData("memory_stored_webcam_list_data_key", true);
            webcamADSList = (WebcamADSList) LorraVioApplication.getInstance().getData("memory_stored_webcam_ads_list_data_key", true);

            puntiBlu = ListUtils.synchronizedOrNew((List<PuntoBlu>) LorraVioApplication.getInstance().getData("memory_stored_blupoint_list_data_key", true));

            serviceAreas = ListUtils.synchronizedOrNew((List<POI>) LorraVioApplication.getInstance().getData("memory_stored_service_area_list_data_key", true));

            tutors = ListUtils.synchronizedOrNew((List<POI>) LorraVioApplication.getInstance().getData("memory_stored_tutor_list_data_key", true));

            autovelox = ListUtils.synchronizedOrNew((List<POI>) LorraVioApplication.getInstance().getData("memory_stored_autovelox_list_data_key", true));

            wonderfulCountryInfo = (WonderfulCountryInfo) LorraVioApplication.getInstance().getData("memory_stored_wonderful_country_data_key", true);

            genericPois = ListUtils.synchronizedOrNew((List<POI>) LorraVioApplication.getInstance().getData("memory_stored_generic_poi_data_key", true));

            works = ListUtils.synchronizedOrNew((List<POI>) LorraVioApplication.getInstance().getData("memory_stored_current_work_list_data_key", true));
            o = QMapApplication.self().getData("memory_stored_current_work_list_last_timestamp_key", true);
            if (o != null) {
                workTimestamp = (long) o;
            }

            o = QMapApplication.self().getData("memory_stored_current_dynamic_generic_poi_last_timestamp_key", true);
            if (o != null) {
                dynamicGenericPoiTimestamp = (long) o;
            }

            o = QMapApplication.self().getData("memory_stored_recording_distance", true);
            if (o != null) {
                recordingDistance = (float) o;
            }

            o = QMapApplication.self().getData("memory_stored_recording_start_time", true);
            if (o != null) {
                recordingStartTime = (long) o;
            }

        } catch (Exception e) {
            Logger.error(e);
            Log.d(TAG, String.format("Strana eccezione di chiusura del db: %s", e.getMessage()));
        }
    }

    @Override
    public void onDestroy() {
        // Superclass shutdown runs first. Then both receivers are removed and the GCM timer is
        // stopped; gcmTimer is null when registration was skipped because it had already run
        // today.
        super.onDestroy();
        unregisterKillReceiver();
        unregisterRemoteImageReceiver();
        if (gcmTimer != null) {
            gcmTimer.cancel();
        }
    }

    //region Kill service

    public void killService() {
        // The KILLING_ACTIVITIES flag is stored before KillerActivity starts, so it is already set
        // when that activity runs. NEW_TASK is required to start an activity from a service
        // context, and CLEAR_TASK clears the existing task first.
        PreferencesManager.getInstance().setFlag(PreferencesManager.FlagKey.KILLING_ACTIVITIES, true);
        Intent intent = new Intent(getBaseContext(), KillerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplication().startActivity(intent);
        // Removes the ongoing notification before stopSelf ends the service.
        stopForeground(true);
        stopSelf();
    }

    @Override
    protected void stopTimers() {
        // Adds this class's four timers to the superclass stop. cancel prevents future runs and
        // purge drops cancelled tasks from the queue.
        super.stopTimers();

        if (comfortTimer != null) {
            comfortTimer.cancel();
            comfortTimer.purge();
        }

        if (gpxUploadTimer != null) {
            gpxUploadTimer.cancel();
            gpxUploadTimer.purge();
        }

        if (workTimer != null) {
            workTimer.cancel();
            workTimer.purge();
        }

        if (dynamicGenericPoiTimer != null) {
            dynamicGenericPoiTimer.cancel();
            dynamicGenericPoiTimer.purge();
        }
    }

    /**
     * Registra il receiver che aggiorna i POI al caricamento delle immagini remote.
     */
    @Override
    protected void registerReceivers() {
        // Any earlier image receiver is removed first, so calling this twice never leaves two
        // registered. Each remote_image_load_success broadcast rebuilds the aggregated list and
        // republishes it.
        super.registerReceivers();
        unregisterRemoteImageReceiver();
        remoteImageReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Logger.debug(TAG, "[GenericPOIIconUtils] receive BROADCAST_REMOTE_IMAGE_LOAD_SUCCESS event");
                        propagatePOIUpdate();
                    }
                };
        LocalBroadcastManager.getInstance(LorraVioService.this).registerReceiver(remoteImageReceiver
                , new IntentFilter("remote_image_load_success")
        );
    }

    @Override
    protected void unregisterReceivers() {
        // Removes the local image receiver together with the superclass receivers.
        super.unregisterReceivers();
        unregisterRemoteImageReceiver();
    }
    //endregion

    //🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧Utils🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧🔧

    public void startForegroundNotification(Class<?> activityShifting) {

        // Builds the ongoing, high-priority notification used to run as a foreground service.
        // Before Jelly Bean, notification action buttons are not shown, so tapping the
        // notification itself sends KILL_ACTION. From Jelly Bean on, tapping reopens
        // activityShifting and a separate close action sends KILL_ACTION.
        NotificationCompat.Builder mBuilder;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier kill PendingIntent, so
            // only the newest one stays valid.
            PendingIntent broadcast = PendingIntent.getBroadcast(this, 1, new Intent(KILL_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);

            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(it.lorravio.truck.R.drawable.ic_launcher)
                            .setOngoing(true)
                            .setContentTitle(getResources().getString(it.obtazo.R.string.app_name))
                            .setContentText(getResources().getString(it.obtazo.R.string.notification_kill_service_content))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(broadcast);
        } else {
            Intent notificationIntent = new Intent(this, activityShifting);
            // SINGLE_TOP with CLEAR_TOP brings an existing instance of the activity forward
            // instead of stacking a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            PendingIntent broadcast = PendingIntent.getBroadcast(this, 1, new Intent(KILL_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);

            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(it.lorravio.truck.R.drawable.ic_launcher)
                            .setOngoing(true)
                            .setContentTitle(getResources().getString(it.obtazo.R.string.app_name))
                            .setContentText(getResources().getString(it.lorravio.truck.R.string.notification_return_to_app))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel
                            , getResources().getString(it.obtazo.R.string.notification_kill_service_content)
                            , broadcast);
        }

        // Moves the service into the foreground under killerNotificationId, which lowers the
        // chance the system stops it.
        startForeground(killerNotificationId, mBuilder.build());
    }

    private void registerKillReceiver() {
        // Registered on the Context and not through LocalBroadcastManager, because the
        // notification's broadcast is delivered by the system and would never reach a local
        // receiver.
        killReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(KILL_ACTION)) {
                    killService();
                }
            }
        };

        registerReceiver(killReceiver, new IntentFilter(KILL_ACTION));
    }

    private void unregisterKillReceiver() {
        // Must follow registerKillReceiver: Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(killReceiver);
    }

    private void unregisterRemoteImageReceiver() {
        if (remoteImageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(remoteImageReceiver);
            remoteImageReceiver = null;
        }
    }

    /**
     * The comfort refresh value from the config is stored in ConfigPreferences first and read
     * back, so a config without a comfort item keeps the period stored earlier. The first run
     * waits calculateWaitDeltaTime based on comfortMessageTimestamp and then repeats every
     * normalized period. Each run requests only if the captured config has a comfort item.
     */
    private void scheduleComfortRefresh(final POIConfig poiConfig) {

        if (poiConfig != null && poiConfig.getItemByType("comfort") != null)
            ConfigPreferences.setComfortMessageRequestPeriod(poiConfig.getItemByType("comfort").getRefresh());

        // Replaces the timer of an earlier config delivery, so only one comfort routine is
        // running.
        if (comfortTimer != null) {
            comfortTimer.cancel();
            comfortTimer.purge();
        }

        comfortTimer = new Timer();

        // A java.util.Timer runs its task on the timer's own thread, so the request below starts
        // from that thread.
        comfortTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Looper.getMainLooper();
                if (poiConfig != null && poiConfig.getItemByType("comfort") != null) {
                    Logger.debug(TAG, "exec chiamata per COMMON_TYPE_COMFORT in routine");
                    LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per COMMON_TYPE_COMFORT in routine");
                    requestComfortMessage(poiConfig.getItemByType("comfort").getUrl());
                }
            } // end of run

        }, calculateWaitDeltaTime(comfortMessageTimestamp, normalizeRefreshTime(ConfigPreferences.getComfortMessageRequestPeriod(), 60)), normalizeRefreshTime(ConfigPreferences.getComfortMessageRequestPeriod(), 60));
    }

    /**
     * Only the pending flag guards this request. There is no check on an existing message, so
     * every timer tick asks again.
     */
    private void requestComfortMessage(final String url) {
        if (!comfortRequestPending) {
            comfortRequestPending = true;

            NetworkRequester.getInstance().requestComfortMessage(url, new ComfortMessageTask.ComfortMessageListener() {

                @Override
                public void onPerformed(ComfortMessageBean result) {
                    handleComfortMessage(result);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logger.debug(TAG, "try[" + comfortRetryCount + "]executeComfortMessageRequest -> " +
                            "exception: " + throwable.getMessage());
                    comfortRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Logger.debug(TAG, "try[" + comfortRetryCount + "]executeComfortMessageRequest -> " +
                            "err statusCode: " + resultCode);
                    comfortRequestPending = false;
                    retry();
                }

                // Allows five consecutive failures. The first failure sets the count to 1 and
                // retries after 20 s, and so on; the fifth sets it to 5, resets it to 0 and stops.
                // At most five attempts are made before the next timer tick.
                private void retry() {
                    long retryMax = 5;
                    comfortRetryCount++;
                    if (comfortRetryCount >= retryMax) {
                        // reset delta and abort
                        comfortRetryCount = 0;
                        return;
                    }

                    // The 20000 ms wait blocks the thread that delivered the failure before the
                    // new request starts.
                    long retryWaitMs = 20000;
                    try {
                        Thread.sleep(retryWaitMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestComfortMessage(url);
                }

                // Sets the timestamp that the next scheduleComfortRefresh uses for its first
                // delay, stores the result and resets the retry count.
                // intent_extra_comfort_message carries no extras, so receivers read the message
                // through getComfortMessage.
                public void handleComfortMessage(ComfortMessageBean result) {
                    comfortRequestPending = false;
                    comfortMessageTimestamp = DateUtils.now();

                    comfortMessage = result;
                    comfortRetryCount = 0;

                    Logger.debug(TAG, "executeComfortMessageRequest -> performed: " + result);

                    Intent intent = new Intent("intent_extra_comfort_message");
                    LocalBroadcastManager.getInstance(LorraVioService.this).sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Downloads highway data only while highwayList is null and no request is pending. Failures
     * retry without limit, sleeping POI_FAULT_INTERVAL on the failing thread before each new
     * attempt. The POI request methods below follow the same pattern.
     */
    private void requestSosRoad(final String url) {
        if (!sosRoadRequestPending && highwayList == null) {
            sosRoadRequestPending = true;
            NetworkRequester.getInstance().requestInfo(url, new InfoTask.InfoListener() {

                @Override
                public void onPerformed(HighwayData result) {
                    handleHighwayData(result);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Log.i(TAG, "getSosRoadData with error " + throwable.getMessage());
                    LorraVioApplication.getInstance().getLogger().logInfo("getSosRoadData with error " + throwable.getMessage());
                    sosRoadRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Log.i(TAG, "getSosRoadData with status code " + resultCode);
                    LorraVioApplication.getInstance().getLogger().logInfo("getSosRoadData with status code " + resultCode);
                    sosRoadRequestPending = false;
                    retry();
                }

                // The pending flag is cleared before this runs, so the recursive call passes the
                // guard.
                private void retry() {
                    try {
                        Thread.sleep(POI_FAULT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestSosRoad(url);
                }

                // The TimestampPref update comes after the write inside the same try, so the
                // stored timestamp advances only when the file was saved. A failed write keeps the
                // old timestamp, and the next config downloads again. The timestamp is taken from
                // QMapConfiguration's current config, not from the config that started the load.
                public void handleHighwayData(HighwayData result) {
                    Logger.debug("getSosRoadData", "getSosRoadData performed");
                    LorraVioApplication.getInstance().getLogger().logInfo("getSosRoadData performed");

                    try {
                        InternalStorage.writeObject(LorraVioService.this, "sos_road", result.getHighwayList());
                        TimestampPref.setTimestamp(LorraVioService.this, TimestampPref.CONFIG_KEY.SOS_ROAD, QMapConfiguration.getPOIConfig().getItemByType("sos_road").getTimestamp());
                    } catch (WriteException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "ERRORE nel salvataggio delle highway data da file locale");
                        LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel salvataggio delle highway data da file locale");
                    }

                    // Assigned even when saving failed, so the data can still be used in this run.
                    highwayList = result.getHighwayList();
                    sosRoadRequestPending = false;
                }
            });
        }
    }

    /**
     * Telecamere ADS
     *
     * @param url
     */
    private void requestWebcamADSList(final String url) {
        // Same guarded flow as requestSosRoad, for the ADS webcam list. Success stores the whole
        // object under telecamere_ads and republishes the POI list.
        if (!webcamADSRequestPending && webcamADSList == null) {
            webcamADSRequestPending = true;
            NetworkService.getInstance().getWebcamADSList(url, new GetWebcamADSListTask.GetWebcamADSListListener() {
                @Override
                public void onFailed(Throwable throwable) {
                    Log.i(TAG, "getWebcamListFailed with error " + throwable.getMessage());
                    LorraVioApplication.getInstance().getLogger().logInfo("getWebcamADSListFailed with error " + throwable.getMessage());
                    webcamADSRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Log.i(TAG, "getWebcamADSListFailed with status code " + resultCode);
                    LorraVioApplication.getInstance().getLogger().logInfo("getWebcamADSListFailed with status code " + resultCode);
                    webcamADSRequestPending = false;
                    retry();
                }

                @Override
                public void onPerformed(WebcamADSList result) {
                    handleWebcamADSList(result);
                }

                private void retry() {
                    try {
                        Thread.sleep(POI_FAULT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestWebcamADSList(url);
                }

                public void handleWebcamADSList(WebcamADSList result) {
                    Logger.debug("getWebcamADSList", "getWebcamADSList performed");
                    LorraVioApplication.getInstance().getLogger().logInfo("getWebcamADSList performed");

                    try {
                        InternalStorage.writeObject(LorraVioService.this, "telecamere_ads", result);
                        TimestampPref.setTimestamp(LorraVioService.this, TimestampPref.CONFIG_KEY.TELECAMERE_ADS, QMapConfiguration.getPOIConfig().getItemByType("telecamere_ads").getTimestamp());
                    } catch (WriteException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "ERRORE nel salvataggio delle telecamere ADS da file locale");
                        LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel salvataggio delle telecamere ADS da file locale");
                    }

                    webcamADSList = result;
                    // The aggregated list is rebuilt with the new webcams before listeners are
                    // called. The pending flag is cleared only afterwards.
                    propagatePOIUpdate();
                    webcamADSRequestPending = false;
                }
            });
        }
    }

    /**
     * Telecamere
     *
     * @param url
     */
    private void requestWebcamList(final String url) {
        // Same guarded flow for the plain webcam list, which runs only while webcamList is null.
        // Success stores the whole object under telecamere and republishes the POI list.
        if (!webcamRequestPending && webcamList == null) {
            webcamRequestPending = true;
            NetworkService.getInstance().getWebcamList(url, new GetWebcamListTask.GetWebcamListListener() {
                @Override
                public void onFailed(Throwable throwable) {
                    Log.i(TAG, "getWebcamListFailed with error " + throwable.getMessage());
                    LorraVioApplication.getInstance().getLogger().logInfo("getWebcamListFailed with error " + throwable.getMessage());
                    webcamRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Log.i(TAG, "getWebcamListFailed with status code " + resultCode);
                    LorraVioApplication.getInstance().getLogger().logInfo("getWebcamListFailed with status code " + resultCode);
                    webcamRequestPending = false;
                    retry();
                }

                @Override
                public void onPerformed(WebcamList result) {
                    handleWebcamList(result);
                }

                private void retry() {
                    try {
                        Thread.sleep(POI_FAULT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestWebcamList(url);
                }

                public void handleWebcamList(WebcamList result) {
                    Logger.debug("getWebcamList", "getWebcamList performed");
                    LorraVioApplication.getInstance().getLogger().logInfo("getWebcamList performed");

                    try {
                        InternalStorage.writeObject(LorraVioService.this, "telecamere", result);
                        TimestampPref.setTimestamp(LorraVioService.this, TimestampPref.CONFIG_KEY.TELECAMERE, QMapConfiguration.getPOIConfig().getItemByType("telecamere").getTimestamp());
                    } catch (WriteException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "ERRORE nel salvataggio delle telecamere da file locale");
                        LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel salvataggio delle telecamere da file locale");
                    }

                    webcamList = result;
                    propagatePOIUpdate();
                    webcamRequestPending = false;
                }
            });
        }
    }

    /**
     * Sent through a POST task but uses the same guard and retry flow. It runs only while puntiBlu
     * is null or empty.
     */
    private void requestBluPointList(final String url) {
        if (!bluPointRequestPending && ListUtils.isEmpty(puntiBlu)) {

            bluPointRequestPending = true;

            NetworkService.getInstance().postBluPointList(url, new PostBluPointListTask.PostBluPointListListener() {

                @Override
                public void onPerformed(BluPointList result) {
                    handleBluPointList(result);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logger.debug(TAG, "bluPointListFailed with error " + throwable.getMessage());
                    LorraVioApplication.getInstance().getLogger().logInfo("bluPointListFailed with error " + throwable.getMessage());
                    bluPointRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Logger.debug(TAG, "bluPointListFailed with status code " + resultCode);
                    LorraVioApplication.getInstance().getLogger().logInfo("bluPointListFailed with status code " + resultCode);
                    bluPointRequestPending = false;
                    retry();
                }

                private void retry() {
                    try {
                        Thread.sleep(POI_FAULT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestBluPointList(url);
                }

                public void handleBluPointList(BluPointList result) {
                    Logger.debug(TAG, "bluPointList performed");
                    LorraVioApplication.getInstance().getLogger().logInfo("bluPointList performed");

                    try {
                        // The whole BluPointList is stored, not just its inner list, which matches
                        // the read in loadPOIData.
                        InternalStorage.writeObject(LorraVioService.this, "punti_blu", result);
                        TimestampPref.setTimestamp(LorraVioService.this, TimestampPref.CONFIG_KEY.PUNTI_BLU, QMapConfiguration.getPOIConfig().getItemByType("punti_blu").getTimestamp());
                    } catch (WriteException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "ERRORE nel salvataggio dei puntiblu da file locale");
                        LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel salvataggio dei puntiblu da file locale");
                    }

                    // Only the inner PuntoBlu list is kept in memory. If it is empty, the next
                    // load asks again.
                    puntiBlu = result.getPuntiBlu();
                    propagatePOIUpdate();
                    bluPointRequestPending = false;
                }
            });
        }
    }

    /**
     * Acts only when the config has a dynamic_generic_poi item. The first delay depends on
     * dynamicGenericPoiTimestamp, and later runs repeat at the item's normalized refresh period.
     */
    private void scheduleDynamicGenericPoi(final POIConfig poiConfig) {

        if (poiConfig.getItemByType("dynamic_generic_poi") != null) {
            if (dynamicGenericPoiTimer != null) {
                dynamicGenericPoiTimer.cancel();
                dynamicGenericPoiTimer.purge();
            }

            dynamicGenericPoiTimer = new Timer();

            dynamicGenericPoiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (poiConfig != null && poiConfig.getItemByType("dynamic_generic_poi") != null) {
                        Logger.debug(TAG, "exec chiamata per POI_SUPERTYPE_DYNAMIC_GENERIC_POI in routine");
                        LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per POI_SUPERTYPE_DYNAMIC_GENERIC_POI in routine");

                        // Clearing the field reopens the null guard in requestDynamicGenericPois.
                        // Any POI rebuild before the new result arrives leaves the dynamic POIs
                        // out.
                        dynamicGenericPois = null;
                        requestDynamicGenericPois(poiConfig.getItemByType("dynamic_generic_poi").getUrl());
                    }
                } // end of run

            }, calculateWaitDeltaTime(dynamicGenericPoiTimestamp, normalizeRefreshTime(poiConfig.getItemByType("dynamic_generic_poi").getRefresh(), 60)),
                    normalizeRefreshTime(poiConfig.getItemByType("dynamic_generic_poi").getRefresh(), 60));

        }

    }

    /**
     * synchronized on the service, so checking and setting the pending flag cannot interleave
     * between the timer thread and a retry. It shares that lock with propagatePOIUpdate.
     */
    private synchronized void requestDynamicGenericPois(final String url) {

        if (!dynamicGenericPoiRequestPending && dynamicGenericPois == null) {

            dynamicGenericPoiRequestPending = true;

            NetworkService.getInstance().postGenericPOIList(url, new PostGenericPOITask.PostGenericPOITaskListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onPerformed(List<POI> result) {
                    handleDynamicGenericPois(result);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logger.debug(TAG, "executeGetDynamicGenericPOI failed with error " + throwable.getMessage());
                    LorraVioApplication.getInstance().getLogger().logInfo("executeGetDynamicGenericPOI failed with error " + throwable.getMessage());
                    dynamicGenericPoiRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Logger.debug(TAG, "executeGetDynamicGenericPOI failed with status code " + resultCode);
                    LorraVioApplication.getInstance().getLogger().logInfo("executeGetDynamicGenericPOI failed with status code " + resultCode);
                    dynamicGenericPoiRequestPending = false;
                    retry();
                }

                private void retry() {
                    try {
                        Thread.sleep(POI_FAULT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestDynamicGenericPois(url);
                }

                public void handleDynamicGenericPois(List<POI> result) {
                    Logger.debug(TAG, "executeGetDynamicGenericPOI performed");
                    LorraVioApplication.getInstance().getLogger().logInfo("executeGetDynamicGenericPOI performed");

                    try {
                        InternalStorage.writeObject(LorraVioService.this, "dynamic_generic_poi", result);
                        TimestampPref.setTimestamp(LorraVioService.this, TimestampPref.CONFIG_KEY.DYNAMIC_GENERIC_POI, QMapConfiguration.getPOIConfig().getItemByType("dynamic_generic_poi").getTimestamp());
                    } catch (WriteException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "ERRORE nel salvataggio di executeGetDynamicGenericPOI da file locale");
                        LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel salvataggiodi executeGetDynamicGenericPOI da file locale");
                    }

                    // A null result becomes an empty list, which keeps the guard closed until the
                    // next timer tick sets the field to null again.
                    dynamicGenericPois = result == null ? new ArrayList<POI>(0) : result;
                    propagatePOIUpdate();
                    dynamicGenericPoiRequestPending = false;
                }
            });
        }
    }

    /**
     * @param poiConfig
     */
    private void scheduleWorkRefresh(final POIConfig poiConfig) {

        // Replaces any earlier work timer. The first run waits according to workTimestamp and the
        // work item's refresh value, then repeats at that period. The delay is computed here,
        // outside run, so poiConfig and its work item must be present when this is called.
        if (workTimer != null) {
            workTimer.cancel();
            workTimer.purge();
        }

        workTimer = new Timer();

        workTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (poiConfig != null && poiConfig.getItemByType("work") != null) {
                    Logger.debug(TAG, "exec chiamata per WORK in routine");
                    LorraVioApplication.getInstance().getLogger().logInfo("exec chiamata per WORK in routine");
                    requestWork(poiConfig.getItemByType("work").getUrl());
                }

            } // end of run

        }, calculateWaitDeltaTime(workTimestamp, normalizeRefreshTime(poiConfig.getItemByType("work").getRefresh(), 60)),
                normalizeRefreshTime(poiConfig.getItemByType("work").getRefresh(), 60));
    }

    /**
     * Only the pending flag guards this request. A timer tick downloads the works again even when
     * the list is already filled.
     */
    private void requestWork(final String url) {
        if (!workRequestPending) {
            workRequestPending = true;
            NetworkService.getInstance().getPOI(url, new GetPOITask.GetPOITaskListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onPerformed(List<POI> result) {
                    handleWork(result);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logger.debug(TAG, "executeGetWork failed with error " + throwable.getMessage());
                    LorraVioApplication.getInstance().getLogger().logInfo("executeGetWork failed with error " + throwable.getMessage());
                    workRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Logger.debug(TAG, "executeGetWork failed with status code " + resultCode);
                    LorraVioApplication.getInstance().getLogger().logInfo("executeGetWork failed with status code " + resultCode);
                    workRequestPending = false;
                    retry();
                }

                private void retry() {
                    try {
                        Thread.sleep(POI_FAULT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestWork(url);
                }

                public void handleWork(List<POI> result) {
                    Logger.debug(TAG, "executeGetWork performed");
                    LorraVioApplication.getInstance().getLogger().logInfo("executeGetWork performed");

                    try {
                        InternalStorage.writeObject(LorraVioService.this, "work", result);
                        TimestampPref.setTimestamp(LorraVioService.this, TimestampPref.CONFIG_KEY.WORK, QMapConfiguration.getPOIConfig().getItemByType("work").getTimestamp());
                    } catch (WriteException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "ERRORE nel salvataggio di executeGetWork da file locale");
                        LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel salvataggiodi executeGetWork da file locale");
                    }

                    // A null result becomes an empty list, and an empty works list makes the next
                    // loadPOIData read or fetch it again.
                    works = result == null ? new ArrayList<POI>(0) : result;
                    propagatePOIUpdate();
                    workRequestPending = false;
                }
            }, "work");
        }
    }

    /**
     * Runs only while genericPois is null or empty and no request is pending. Success stores the
     * list under generic_poi.
     */
    private void requestGenericPois(final String url) {

        if (!genericPoiRequestPending && ListUtils.isEmpty(genericPois)) {

            genericPoiRequestPending = true;

            NetworkService.getInstance().postGenericPOIList(url, new PostGenericPOITask.PostGenericPOITaskListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onPerformed(List<POI> result) {
                    handleGenericPois(result);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logger.debug(TAG, "generic_poi failed with error " + throwable.getMessage());
                    LorraVioApplication.getInstance().getLogger().logInfo("generic_poi failed with error " + throwable.getMessage());
                    genericPoiRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Logger.debug(TAG, "generic_poi failed with status code " + resultCode);
                    LorraVioApplication.getInstance().getLogger().logInfo("generic_poi failed with status code " + resultCode);
                    genericPoiRequestPending = false;
                    retry();
                }

                private void retry() {
                    try {
                        Thread.sleep(POI_FAULT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestGenericPois(url);
                }

                public void handleGenericPois(List<POI> result) {
                    Logger.debug(TAG, "generic_poi performed");
                    LorraVioApplication.getInstance().getLogger().logInfo("generic_poi performed");

                    try {
                        InternalStorage.writeObject(LorraVioService.this, "generic_poi", result);
                        TimestampPref.setTimestamp(LorraVioService.this, TimestampPref.CONFIG_KEY.GENERIC_POI, QMapConfiguration.getPOIConfig().getItemByType("generic_poi").getTimestamp());
                    } catch (WriteException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "ERRORE nel salvataggio dei generic_poi da file locale");
                        LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel salvataggio dei generic_poi da file locale");
                    }

                    // genericPois may become null here. ListUtils.isEmpty then treats it as
                    // empty, so the next load requests it again.
                    genericPois = result;
                    propagatePOIUpdate();
                    genericPoiRequestPending = false;
                }
            });
        }

    }

    /**
     * Guarded by emptiness, so once service areas are filled they are not downloaded again during
     * this service's life. A null server result leaves the field null and reopens the guard.
     */
    private void requestServiceAreas(final String url) {
        if (!serviceAreaRequestPending && ListUtils.isEmpty(serviceAreas)) {

            serviceAreaRequestPending = true;

            NetworkService.getInstance().getPOI(url, new GetPOITask.GetPOITaskListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onPerformed(List<POI> result) {
                    handleServiceAreas(result);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logger.debug(TAG, "serviceAreaListFailed with error " + throwable.getMessage());
                    LorraVioApplication.getInstance().getLogger().logInfo("serviceAreaListFailed with error " + throwable.getMessage());
                    serviceAreaRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Logger.debug(TAG, "serviceAreaListFailed with status code " + resultCode);
                    LorraVioApplication.getInstance().getLogger().logInfo("serviceAreaListFailed with status code " + resultCode);
                    serviceAreaRequestPending = false;
                    retry();
                }

                private void retry() {
                    try {
                        Thread.sleep(POI_FAULT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestServiceAreas(url);
                }

                public void handleServiceAreas(List<POI> result) {
                    Logger.debug(TAG, "serviceAreaList performed");
                    LorraVioApplication.getInstance().getLogger().logInfo("serviceAreaList performed");

                    try {
                        InternalStorage.writeObject(LorraVioService.this, "service_area", result);
                        TimestampPref.setTimestamp(LorraVioService.this, TimestampPref.CONFIG_KEY.AREA_SERVIZIO, QMapConfiguration.getPOIConfig().getItemByType("service_area").getTimestamp());
                    } catch (WriteException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "ERRORE nel salvataggio delle aree di servizio da file locale");
                        LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel salvataggio delle aree di servizio da file locale");
                    }

                    // Stored as returned. refreshAggregatedPOIList skips it while it is null.
                    serviceAreas = result;
                    propagatePOIUpdate();
                    serviceAreaRequestPending = false;
                }
            }
                    , "service_area");
        }
    }

    /**
     * Same guarded flow for tutors, stored under tutor with the TUTOR timestamp.
     */
    private void requestTutors(final String url) {
        if (!tutorRequestPending && ListUtils.isEmpty(tutors)) {
            tutorRequestPending = true;
            NetworkService.getInstance().getPOI(url, new GetPOITask.GetPOITaskListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onPerformed(List<POI> result) {
                    handleTutors(result);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logger.debug(TAG, "tutorListFailed with error " + throwable.getMessage());
                    LorraVioApplication.getInstance().getLogger().logInfo("tutorListFailed with error " + throwable.getMessage());
                    tutorRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Logger.debug(TAG, "tutorListFailed with status code " + resultCode);
                    LorraVioApplication.getInstance().getLogger().logInfo("tutorListFailed with status code " + resultCode);
                    tutorRequestPending = false;
                    retry();
                }

                private void retry() {
                    try {
                        Thread.sleep(POI_FAULT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestTutors(url);
                }

                public void handleTutors(List<POI> result) {
                    Logger.debug(TAG, "tutorList performed");
                    LorraVioApplication.getInstance().getLogger().logInfo("tutorList performed");

                    try {
                        InternalStorage.writeObject(LorraVioService.this, "tutor", result);
                        TimestampPref.setTimestamp(LorraVioService.this, TimestampPref.CONFIG_KEY.TUTOR, QMapConfiguration.getPOIConfig().getItemByType("tutor").getTimestamp());
                    } catch (WriteException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "ERRORE nel salvataggio dei tutor da file locale");
                        LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel salvataggio dei tutor da file locale");
                    }

                    tutors = result;
                    propagatePOIUpdate();
                    tutorRequestPending = false;
                }
            }, "tutor");
        }
    }

    /**
     * Same guarded flow for autovelox, stored under autovelox with the AUTOVELOX timestamp.
     */
    private void requestAutovelox(final String url) {
        if (!autoveloxRequestPending && ListUtils.isEmpty(autovelox)) {
            autoveloxRequestPending = true;
            NetworkService.getInstance().getPOI(url, new GetPOITask.GetPOITaskListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onPerformed(List<POI> result) {
                    handleAutovelox(result);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logger.debug(TAG, "autoveloxListFailed with error " + throwable.getMessage());
                    LorraVioApplication.getInstance().getLogger().logInfo("autoveloxListFailed with error " + throwable.getMessage());
                    autoveloxRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Logger.debug(TAG, "autoveloxListFailed with status code " + resultCode);
                    LorraVioApplication.getInstance().getLogger().logInfo("autoveloxListFailed with status code " + resultCode);
                    autoveloxRequestPending = false;
                    retry();
                }

                private void retry() {
                    try {
                        Thread.sleep(POI_FAULT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestAutovelox(url);
                }

                public void handleAutovelox(List<POI> result) {
                    Logger.debug(TAG, "autoveloxList performed");
                    LorraVioApplication.getInstance().getLogger().logInfo("autoveloxList performed");

                    try {
                        InternalStorage.writeObject(LorraVioService.this, "autovelox", result);
                        TimestampPref.setTimestamp(LorraVioService.this, TimestampPref.CONFIG_KEY.AUTOVELOX, QMapConfiguration.getPOIConfig().getItemByType("autovelox").getTimestamp());
                    } catch (WriteException e) {
                        e.printStackTrace();
                        LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel salvataggio dei autovelox da file locale");
                        Logger.debug(TAG, "ERRORE nel salvataggio dei autovelox da file locale");
                    }

                    autovelox = result;
                    propagatePOIUpdate();
                    autoveloxRequestPending = false;
                }
            }, "autovelox");
        }
    }

    /**
     * Runs only while wonderfulCountryInfo is null. Success stores the object under
     * wonderful_country, and its step list is then merged into the aggregated POIs.
     */
    private void requestWonderfulCountry(final String url) {
        if (!wonderfulCountryRequestPending && wonderfulCountryInfo == null) {

            wonderfulCountryRequestPending = true;

            NetworkService.getInstance().getWonderfulPlaceInfo(url, new PostWonderfulPlaceInfoTask.PostWonderfulPlaceInfoListener() {

                @Override
                public void onPerformed(WonderfulCountryInfo result) {
                    handleWonderfulCountry(result);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Logger.debug(TAG, "WonderfulPlaceInfo Failed with error " + throwable.getMessage());
                    LorraVioApplication.getInstance().getLogger().logInfo("WonderfulPlaceInfo Failed with error " + throwable.getMessage());
                    wonderfulCountryRequestPending = false;
                    retry();
                }

                @Override
                public void onFailed(int resultCode) {
                    Logger.debug(TAG, "WonderfulPlaceInfo Failed with status code " + resultCode);
                    LorraVioApplication.getInstance().getLogger().logInfo("WonderfulPlaceInfo Failed with status code " + resultCode);
                    wonderfulCountryRequestPending = false;
                    retry();
                }

                private void retry() {
                    try {
                        Thread.sleep(POI_FAULT_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestWonderfulCountry(url);
                }

                public void handleWonderfulCountry(WonderfulCountryInfo result) {
                    Logger.debug(TAG, "WonderfulPlaceInfo performed");
                    LorraVioApplication.getInstance().getLogger().logInfo("WonderfulPlaceInfo performed");

                    try {
                        InternalStorage.writeObject(LorraVioService.this, "wonderful_country", result);
                        TimestampPref.setTimestamp(LorraVioService.this, TimestampPref.CONFIG_KEY.WONDERFUL_COUNTRY, QMapConfiguration.getPOIConfig().getItemByType("wonderful_country").getTimestamp());
                    } catch (WriteException e) {
                        e.printStackTrace();
                        LorraVioApplication.getInstance().getLogger().logInfo("ERRORE nel salvataggio dei WonderfulPlaceInfo da file locale");
                        Logger.debug(TAG, "ERRORE nel salvataggio dei WonderfulPlaceInfo da file locale");
                    }

                    wonderfulCountryInfo = result;
                    propagatePOIUpdate();
                    wonderfulCountryRequestPending = false;
                }
            });
        }
    }

    /**
     * Dispatch su tutte le listener registrate.<br/>
     * <p>
     * Aggiorna prima la lista dei poi aggregati.
     * {@link LorraVioService#refreshAggregatedPOIList()}
     * </p>
     */
    @Override
    protected synchronized void propagatePOIUpdate() {
        // The rebuild comes before the superclass dispatch, so listeners receive the list with the
        // latest data. The method is synchronized on the service together with
        // refreshAggregatedPOIList, stopTravel and the queue methods.
        refreshAggregatedPOIList();

        super.propagatePOIUpdate();
    }

    /**
     * Takes the service lock, then the list's own lock, so findPOI, which holds only the list
     * lock, never iterates a half-built list. Sources are appended in a fixed order: current POIs,
     * blue points, ADS webcams, webcams, service areas, tutors, autovelox, works, wonderful
     * country steps, generic and dynamic POIs. Duplicates are kept.
     */
    private synchronized void refreshAggregatedPOIList() {
        synchronized (aggregatedPOIList) {
            // Cleared and refilled in place, so references obtained through getAggregatedPOIList
            // keep seeing the current contents.
            aggregatedPOIList.clear();
            aggregatedPOIList.addAll(getCurrentPOIList());
            aggregatedPOIList.addAll(getPuntiBluOrEmpty());

            if (getWebcamADSListOrEmpty() != null && !ListUtils.isEmpty(getWebcamADSListOrEmpty().getTelecamereContainerList())) {
                aggregatedPOIList.addAll(getWebcamADSListOrEmpty().getTelecamereContainerList());
            }
            if (getWebcamListOrEmpty() != null && !ListUtils.isEmpty(getWebcamListOrEmpty().getTelecamere())) {
                aggregatedPOIList.addAll(getWebcamListOrEmpty().getTelecamere());
            }

            // List fields may be null when nothing was loaded, so each is added only when present.
            if (serviceAreas != null) {
                aggregatedPOIList.addAll(serviceAreas);
            }
            if (tutors != null) {
                aggregatedPOIList.addAll(tutors);
            }
            if (autovelox != null) {
                aggregatedPOIList.addAll(autovelox);
            }
            if (works != null) {
                aggregatedPOIList.addAll(works);
            }
            if (getWonderfulCountry() != null && !ListUtils.isEmpty(getWonderfulCountry().getStepList())) {
                aggregatedPOIList.addAll(getWonderfulCountry().getStepList());
            }
            if (genericPois != null) {
                aggregatedPOIList.addAll(genericPois);
            }
            if (dynamicGenericPois != null) {
                aggregatedPOIList.addAll(dynamicGenericPois);
            }
        }
    }

    /**
     * Overridden only to run the superclass stop under this service's lock, so it cannot overlap a
     * POI rebuild or propagation.
     */
    @Override
    public synchronized void stopTravel() {
        // reset aggiornamento poi
        super.stopTravel();
    }

    /**
     * Has no effect while recording. Otherwise it resets distance and start time, saves the
     * started flag so restoreState can resume it, and drops the in-memory track and the stored
     * CooPoints. It then records the last known location as the first point; with no known
     * location, the track starts at the next update.
     */
    public void startGpxTracking() {
        Logger.debug(TAG, "#Service: start Gpx tracking");

        if (!trackingActive) {
            recordingDistance = 0;
            // Uses the clock that counts since boot, including sleep.
            recordingStartTime = SystemClock.elapsedRealtime();
            trackingActive = true;

            TrackingPreferences.setGpxStarted(getApplicationContext(), trackingActive);

            trackedCooPoints = null;
            trackedLatLngs = null;
            LorraVioApplication.getInstance().getServiceManager().getCooPointDao().deleteAll();

            // recordTrackPoint ignores null, so a missing last location adds nothing here.
            recordTrackPoint(getLastLocation());
        }
    }

    /**
     * Does nothing when not recording. A null listener discards the track without uploading it.
     * Otherwise the points are encoded as GPX and posted, and the track is reset only on success.
     * After a failure, recording stays active with its points, so stopping again repeats the
     * upload. progListener is passed straight to the upload task.
     */
    public void stopGpxTracking(final GetRouteCreateGpxTask.GetRouteCreateGpxListener listener, UrlEncodedFormEntityWithProgress.ProgressListener progListener) {
        Logger.debug(TAG, "#Service: stop Gpx tracking");

        if (!trackingActive) return;

        if (listener == null) {
            resetTracking();
        } else {
            // With EXPORT_RECORDED_PATH, the raw points are also written as JSON to a file named
            // recorded_path_ followed by the current time, before the upload starts.
            if (AppConfig.EXPORT_RECORDED_PATH) {
                // store data in internal storage
                String data = StringEncoder.encodeJSON(getApplicationContext(), trackedCooPoints);
                new FileExportTask("recorded_path_" + DateUtils.now() + ".json"
                        , "TEST"
                        , data)
                        .execute();

            }
            // Encodes the full recorded point list, not trackedLatLngs, which trails the points by
            // one.
            String gpx = StringEncoder.encodeGpx(getApplicationContext(), trackedCooPoints);

            NetworkService.getInstance().getGetRouteCreateGpx(new GetRouteCreateGpxTask.GetRouteCreateGpxListener() {
                @Override
                public void onPerformed(RoutingData result) {
                    handleRoutingData(result);
                }

                public void handleRoutingData(RoutingData routingData) {
                    Logger.debug(TAG, "getGetRouteCreateGpx performed: " + routingData.toString());

                    // State is reset before the caller's listener runs, so the listener already
                    // sees recording stopped.
                    resetTracking();

                    if (listener != null) {
                        listener.onPerformed(routingData);
                    }
                }

                @Override
                public void onFailed(Throwable exception) {
                    Logger.debug(TAG, "getGetRouteCreateGpx failed: " + exception.getMessage());
                    if (listener != null) {
                        listener.onFailed(exception);
                    }
                }

                @Override
                public void onFailed(int statusCode) {
                    Logger.debug(TAG, "getGetRouteCreateGpx failed stausCode: " + statusCode);
                    if (listener != null) {
                        listener.onFailed(statusCode);
                    }
                }
            }, progListener, gpx);
        }
    }

    /**
     * Clears recording state in memory, in preferences and in the CooPoint DAO. getTrackLatLngs
     * then returns null until recording restarts and a location arrives.
     */
    public void resetTracking() {
        recordingDistance = 0;
        recordingStartTime = 0;
        trackingActive = false;

        TrackingPreferences.setGpxStarted(getApplicationContext(), trackingActive);

        trackedCooPoints = null;
        trackedLatLngs = null;
        LorraVioApplication.getInstance().getServiceManager().getCooPointDao().deleteAll();

        lastLocation = null;
        recordingDistance = 0;
    }

    //region Gpx Pending upload task
    public List<CooInjectorBean.CooPoint> getPendingCooPoints() {
        // Returns the live queue. It is null before the first location, and the upload timer swaps
        // it for a new list, so a reference held by a caller can fall out of date.
        return pendingCooPoints;
    }

    /**
     * synchronized on the service, like the timer's swap. A point is added either to the batch
     * before it is encoded or to the fresh list after, and is never lost between them.
     */
    private synchronized void addCooPoint(CooInjectorBean.CooPoint point) {
        pendingCooPoints.add(point);
    }

    /**
     * Puts a failed batch back, after any points queued since the swap.
     */
    private synchronized void addCooPoints(List<CooInjectorBean.CooPoint> list) {
        pendingCooPoints.addAll(list);
    }

    /**
     * Installs a new empty synchronized queue. The old list stays with whoever holds it, such as
     * an upload batch.
     */
    private synchronized void resetPendingCooPoints() {
        pendingCooPoints = ListUtils.synchronizedOrNew(new LinkedList<CooInjectorBean.CooPoint>());
    }

    /**
     * Every 60 s, starting at once, the queued points are encoded to GPX and the queue is swapped
     * for a new list under one lock; the post happens outside it. If encoding throws, the queue is
     * kept for the next tick. On upload failure the batch is appended back: for example, 12 points
     * that fail while 3 new ones arrive leave 15 queued, with the new ones first.
     */
    private void startGpxUploadTimer() {
        gpxUploadTimer = new Timer();

        gpxUploadTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // The check runs without the lock, so an empty or null queue skips the tick
                // without locking.
                if (!ListUtils.isEmpty(pendingCooPoints)) {
                    String gpx = null;
                    // points sent in this batch, restored if the upload fails
                    final List<CooInjectorBean.CooPoint> pointsToRetry;
                    synchronized (LorraVioService.this) {
                        // Keeps the batch reference, so a failed post can put exactly these points
                        // back.
                        pointsToRetry = pendingCooPoints;
                        try {
                            gpx = StringEncoder.encodeGpx(getApplicationContext(), pointsToRetry);
                        } catch (Exception exception) {
                            Logger.debug(TAG, exception.getMessage());
                        }

                        if (gpx != null) {
                            resetPendingCooPoints();
                        }
                    }

                    if (gpx != null) {
                        Logger.debug(TAG, "gpx size :: " + pointsToRetry.size());

                        NetworkService.getInstance().postGetGpxTracking(gpx,
                                new PostTrackGpsTask.PostTrackGpsListener() {
                                    @Override
                                    public void onPerformed(Void result) {
                                    }

                                    @Override
                                    public void onFailed(Throwable throwable) {
                                        addCooPoints(pointsToRetry);
                                    }

                                    @Override
                                    public void onFailed(int resultCode) {
                                        // Status-code failures reuse the Throwable path, which
                                        // does not read its argument.
                                        onFailed(null);
                                    }
                                });
                    }
                }
            } // end of run

        }, 0, 60000); // 1 min
    }
    //endregion

    private void recordTrackPoint(Location location) {
        // Creates both track lists together on first use. trackedLatLngs trails trackedCooPoints
        // by one: each new point adds the LatLng of the point before it, so after points A, B and
        // C the line holds A and B.
        if (location != null) {
            if (trackedCooPoints == null) {
                trackedCooPoints = ListUtils.synchronizedOrNew(new LinkedList<CooInjectorBean.CooPoint>());
                trackedLatLngs = ListUtils.synchronizedOrNew(new LinkedList<LatLng>());
            }

            CooInjectorBean.CooPoint point = new CooInjectorBean.CooPoint(location);
            trackedCooPoints.add(point);

            // A conversion error is only logged, and that LatLng is left out of the line.
            if (trackedCooPoints.size() >= 2) {
                try {
                    trackedLatLngs.add(RouteMapper.getLatLngFromCooPoint(
                            trackedCooPoints.get(trackedCooPoints.size() - 2)));
                } catch (Exception exception) {
                    Logger.debug(TAG, exception.getMessage());
                }
            }
        }
    }

    /**
     * Replaces a null or empty queue with a new synchronized list before adding, which also
     * creates the queue on the first location.
     */
    private void appendCooPoint(Location location) {
        // init
        if (ListUtils.isEmpty(pendingCooPoints)) {
            resetPendingCooPoints();
        }

        // append new point
        addCooPoint(new CooInjectorBean.CooPoint(location));
    }

    /**
     * Returns the live synchronized list. Callers that iterate it must hold its lock, as findPOI
     * does, because refreshAggregatedPOIList clears and refills it.
     */
    public List<POI> getAggregatedPOIList() {
        return aggregatedPOIList;
    }


    /**
     * Returns the first aggregated POI whose type and id both match, ignoring case. It returns
     * null when either argument is null or nothing matches.
     */
    public POI findPOI(String poiType, String poiId) {
        if (getAggregatedPOIList() != null && poiType != null && poiId != null) {
            synchronized (getAggregatedPOIList()) {
                for (POI poi : getAggregatedPOIList()) {
                    if (poiType.equalsIgnoreCase(poi.getType())
                            && poiId.equalsIgnoreCase(poi.getId())) {
                        Logger.debug("input_poi", "getPOI: " + poi);
                        return poi;
                    }
                }
            }
            Logger.debug("input_poi", "getPOI: no match");
        } else {
            Logger.debug("input_poi", "getPOI: getCurrentPOIAggregatedList() == null");
        }
        return null;
    }

    /**
     * Returns -10 when no location is known. Otherwise it returns Location.getSpeed in metres per
     * second, which is 0 when the location carries no speed.
     */
    public static float getCurrentSpeed() {
        float speed = -10;
        Location lastLocation = getLastLocation();
        if (lastLocation != null) {
            speed = lastLocation.getSpeed();
        }
        return speed;
    }

    /**
     * Among the autovelox POIs in the current keep-alive list, keeps the nearest one that
     * isAutoveloxInFront accepts with the configured entry angle. acc == -1 means none has been
     * accepted yet. Example: distances 800 (in front), 300 (behind) and 500 (in front) return the
     * one at 500. It returns null when none qualifies.
     */
    public synchronized AutoveloxBean getNearestAutovelox() {
        AutoveloxBean result = null;
        if (getCurrentKeepAlivePOIList() != null && !getCurrentKeepAlivePOIList().isEmpty()) {
            LatLng currentPosition = getLastPosition();
            float acc = -1;
            for (POI poi : getCurrentKeepAlivePOIList()) {
                if (QMapUtils.isAutovelox(poi)) {
                    float distance = QMapUtils.distancePOI2point(poi, currentPosition);
                    AutoveloxBean autovelox = AutoveloxBean.class.cast(poi);
                    // The location stack is copied before the check, so that check works on a
                    // fixed snapshot.
                    if ((distance < acc || acc == -1) && QMapUtils.isAutoveloxInFront(new ArrayList<>(getLastLocationStack()), autovelox, ConfigPreferences.getAngleDirectionEnter())) {
                        acc = distance;
                        result = autovelox;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first tutor in the last traversed keep-alive list, or null when there is none.
     */
    public synchronized TutorBean getCurrentTutor() {
        // cerco il tutor corrente
        if (getLastTraversedKeepAlivePOIList() != null && !getLastTraversedKeepAlivePOIList().isEmpty()) {
            for (POI poi : getLastTraversedKeepAlivePOIList()) {
                if (RouteMapper.isTutor(poi)) {
                    return TutorBean.class.cast(poi);
                }
            }
        }
        return null;
    }

    /**
     * Verifica l'esistenza di un'altro tutor valido, nell'intorno dato che punta alla stessa destinazione di quello corrente.
     *
     * @param currentTutor tutor corrente.
     * @return true se non esiste un altro tutor che punta alla stessa destinazione.
     */
    public synchronized boolean isOtherTutorAbsent(TutorBean currentTutor) {
        // Example: the current tutor has commonTutorId X, and the keep-alive list minus the
        // traversed POIs still holds a tutor with X, so the result is false. A missing keep-alive,
        // a null tutor or id, or a tutorEnd of 1 returns true without searching.
        if (getLastKeepAlive() == null
                || currentTutor == null
                || currentTutor.getCommonTutorId() == null
                || currentTutor.getTutorEnd() == 1) {
            return true;
        } else {
            // Works on a copy, so removeAll does not change the keep-alive's own list.
            List<POI> listTutor = ListUtils.copy(getLastKeepAlive().getPoiList());
            if (getLastTraversedKeepAlivePOIList() != null) {
                listTutor.removeAll(getLastTraversedKeepAlivePOIList());
            }

            // An empty remainder means no other tutor can match.
            if (!ListUtils.isEmpty(listTutor)) {
                for (POI poi : listTutor) {
                    if (RouteMapper.isTutor(poi)
                            && currentTutor
                            .getCommonTutorId()
                            .equals(TutorBean
                                    .class
                                    .cast(poi)
                                    .getCommonTutorId())) {
                        return false;
                    }
                }
            } else {
                return true;
            }
        }
        return true;
    }


    /**
     * @return La lista non {@code null} delle telecamere.
     */
    public WebcamList getWebcamListOrEmpty() {
        // Returns a new empty WebcamList on each call while none is loaded. The empty object is
        // not stored.
        return webcamList != null ? webcamList : new WebcamList();
    }

    /**
     * @return La lista non {@code null} delle telecamere ADS.
     */
    public WebcamADSList getWebcamADSListOrEmpty() {
        // Returns a new empty WebcamADSList on each call while none is loaded. It is not stored
        // either.
        return webcamADSList != null ? webcamADSList : new WebcamADSList();
    }

    /**
     * Null until the wonderful country data is restored, read from storage or downloaded.
     */
    public WonderfulCountryInfo getWonderfulCountry() {
        return wonderfulCountryInfo;
    }

    /**
     * Distanza percorsa.
     *
     * @return Misurata dall'ultimo avvio della registrazione.
     */
    public float getRecordingDistance() {
        // Metres since recording started, summed in onLocationChanged. It is 0 while not
        // recording.
        return recordingDistance;
    }

    /**
     * @return Ultima volta che è stato avviata la registrazione del percorso.
     */
    public long getRecordingStartTime() {
        // An elapsedRealtime value, or 0 after resetTracking.
        return recordingStartTime;
    }

    /**
     * Richiesto esplcicitamente null safe e pronto per l'utilizzo.
     *
     * @return Lista dei punti blu.
     */
    public List<PuntoBlu> getPuntiBluOrEmpty() {
        // Returns the live field when set, otherwise a new empty list that is not stored.
        return puntiBlu != null ? puntiBlu : new ArrayList<PuntoBlu>(0);
    }

    /**
     * Null until the first successful fetch or a restored value.
     */
    public ComfortMessageBean getComfortMessage() {
        return comfortMessage;
    }

    /**
     * Live list, trailing the recorded points by one. It is null after resetTracking until the
     * next recorded location.
     */
    public List<LatLng> getTrackLatLngs() {
        return trackedLatLngs;
    }

    public boolean isTracking() {
        return trackingActive;
    }

    /**
     * Returns the first ADS webcam container whose id equals the argument exactly, case-sensitive.
     * It returns null for a null or empty id or when nothing matches.
     */
    public WebcamADSContainer findWebcamADSContainer(String id) {
        WebcamADSContainer result = null;
        if (!StringUtils.isEmpty(id) && getWebcamADSListOrEmpty() != null && !ListUtils.isEmpty(getWebcamADSListOrEmpty().getTelecamereContainerList())) {
            for (WebcamADSContainer container : getWebcamADSListOrEmpty().getTelecamereContainerList()) {
                if (id.equals(container.getId())) {
                    result = container;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Skips the work when the stored GCM token timestamp falls on today. Otherwise a timer calls
     * GcmPostManager.executeStandalone immediately and then every 30 s, until one call returns
     * true. The timer is kept in gcmTimer so that onDestroy can stop it.
     */
    protected final void requestGcmRegistration() {

        boolean isGcmTakenToday = DateUtils.isTodayDay(PreferencesManager.getInstance().getLong(PreferencesManager.LongKey.TOKEN_GCM_TIMESTAMP));

        if (isGcmTakenToday) {
            Logger.debug(TAG, "getGCMRegistrationID skip: gi\u00e0 richiesto per il giorno corrente");
        } else {

            final Timer timer = new Timer();
            gcmTimer = timer;

            timer.schedule(new TimerTask() {
                // A field of the task, so its value persists between timer runs.
                private boolean sendingCompleted = false;

                @Override
                public void run() {

                    if (!sendingCompleted) {

                        sendingCompleted = new GcmPostManager().executeStandalone();

                        if (sendingCompleted) {
                            LorraVioApplication.getInstance().getLogger().logInfo("send gcm standAlone completata");
                            // The task cancels its own timer from inside run, so no further
                            // attempts follow a successful send.
                            timer.cancel();
                            timer.purge();
                            onGcmRegistrationSent();
                        }

                    }
                } // end of run

            }, 0L, 30000L); // ms

        }

    }

    final void onGcmRegistrationSent() {
    }

    //region BINDER
    public class LocalBinder extends Binder {
        /**
         * Returns the outer service instance, so clients bound in the same process can call its
         * methods directly.
         */
        public LorraVioService getService() {
            return LorraVioService.this;
        }
    }
    //endregion
}
