/*
 * Runs as a sticky, bindable Android service that takes fused location updates, keeps fixes whose
 * accuracy is below a configured threshold, and fills in their speed and bearing from a short
 * stack of recent fixes. After loading a POI config (from the network at most once per calendar
 * day), it fetches the POI list on a timer and sends a local broadcast about it after a short
 * debounce. While a travel is started, accepted fixes build a path; when the keep-alive rule holds
 * (forced, or enough time plus enough distance or heading change), recent points are encoded and
 * posted, and the returned keep-alive bean produces a travel POI list with hidden POIs removed,
 * ordered by distance. A tutor mode adds up distance and average speed since it started. onDestroy
 * saves state and onCreate restores it, subclasses extend behaviour through the protected hooks,
 * and LocalBinder gives bound clients this instance.
 */
package it.openreply.qmaplibrary.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.handler.AppStateHandler;
import it.openreply.qmaplibrary.keepalive.KeepAliveStrategyFactory;
import it.openreply.qmaplibrary.manager.RemoteConstantManager;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.CooInjectorBean;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.net.task.GetPOIConfigTask;
import it.openreply.qmaplibrary.net.task.GetPOITask;
import it.openreply.qmaplibrary.net.task.PostKeepAliveTask;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.preference.QMapServiceState;
import it.openreply.qmaplibrary.preference.TimestampPref;
import it.openreply.qmaplibrary.utils.BackgroundExecutor;
import it.openreply.qmaplibrary.utils.DateUtils;
import it.openreply.qmaplibrary.utils.ListUtils;
import it.openreply.qmaplibrary.utils.QMapUtils;
import it.openreply.qmaplibrary.utils.StringEncoder;
import it.openreply.qmaplibrary.utils.Utils;
import it.openreply.qmaplibrary.utils.structure.SizedStack;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own client callback and location listener, so connection results and fixes all
 * arrive on this instance; several fields are static so the static accessors below work without a
 * bound instance.
 */
public class QMapService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

  public static final String TAG = QMapService.class.getSimpleName();

  /**
   * Milliseconds to wait before rebuilding the client after a connection failure or suspension;
   * also the period of the location-availability poll started in onConnected.
   */
  private static final long TIME_BW_GOOGLE_PLAY_CONNECTION_RETRY = 3000L;
  /**
   * Capacity of the recent-fix stack; at keep-alive expiry it also picks the source of the posted
   * points (path shorter than this means the stack is used) and bounds them to the last 20 - 5 =
   * 15 fixes.
   */
  private static final int LOCATION_STACK_SIZE = 20;//CARE change this value !
  /**
   * Debounce in milliseconds for the POI broadcast: an update arriving within this window cancels
   * the pending broadcast, so only the latest one is sent.
   */
  private static final long PROPAGATE_POI_UPDATE_DELAY = 2000L;

  /**
   * Modulus for mSkippedStrategyCount; on plain location updates the hidden-POI strategy gets its
   * flag set only when the counter is 0, which is every third call.
   */
  private static final int SKIPPED_STRATEGY_RESET_LIMIT = 3;

  /**
   * Handed out by onBind so bound clients in the same process can reach this instance.
   */
  private final IBinder mBinder = new LocalBinder();

  /**
   * Guards against overlapping config requests; each callback clears it before a retry so the
   * retry passes the guard.
   */
  private boolean mIsGetPOIConfigExecuting;
  /**
   * In-memory config, possibly restored from saved data; when set, executeGetPOIConfig answers
   * from it without a network call.
   */
  private POIConfig mPOIConfig;
  /**
   * Time of the last successful POI fetch; 0 means none yet, which makes the first scheduled fetch
   * run immediately.
   */
  private long mCurrentPOIListLastTimestamp;

  /**
   * Delay in milliseconds before retrying a failed config request.
   */
  private static long POI_CONFIG_FAULT_INTERVAL = 6000L;
  /**
   * Delay before retrying a failed POI request, read from configuration in onCreate.
   */
  protected static long POI_FAULT_INTERVAL;
  /**
   * Accuracy threshold read in onCreate; a fix is used only if its accuracy value is strictly
   * below it.
   */
  protected static float GPS_MIN_ACCURACY;
  /**
   * Keys under which saveState stores the POI list, its timestamp and the config in the
   * application data store.
   */
  public static final String MEMORY_STORED_CURRENT_POI_LIST_DATA_KEY = "memory_stored_current_poi_list_data_key";
  public static final String MEMORY_STORED_CURRENT_POI_LIST_LAST_TIMESTAMP_KEY = "memory_stored_current_poi_list_last_timestamp_key";
  public static final String MEMORY_STORED_CURRENT_POI_CONFIG_DATA_KEY = "memory_stored_current_poi_config_data_key";

  /**
   * Timer for the debounced POI broadcast, created lazily by propagatePOIUpdate and nulled by
   * stopTimers.
   */
  protected Timer mPOIIconUpdateTimer;
  private boolean mIsGetPOIExecuting;
  /**
   * Periodic POI fetch timer, replaced every time initPOISchedule runs.
   */
  private Timer mPOITimer;
  private Timer mLocationUpdateAvailableTimer;
  /**
   * Last availability value sent; the poll broadcasts only when the value changes.
   */
  protected boolean mLastLocationUpdateAvailableValue;
  /**
   * Whole list is replaced on every fetch; getCurrentPOI treats its last element as the current
   * POI.
   */
  private List<POI> mCurrentPOIList;
  /**
   * POIs the keep-alive strategy chose to hide; cleared on each keep-alive response and on travel
   * start.
   */
  private Set<POI> mHiddendTravelPOISet;
  /**
   * Keep-alive POIs minus the hidden ones, ordered by distance from the last position; replaced by
   * a new list rather than edited in place.
   */
  private List<POI> mCurrentKeepAlivePOIList;
  /**
   * POIs crossed since the last keep-alive response; nulled when a response arrives and recreated
   * on the next foreground fix.
   */
  private List<POI> mLastKeepAliveTraversedPOIList;
  /**
   * Last keep-alive response; null before the first response of a travel and after stopTravel.
   */
  private KeepAliveBean mKeepAliveBean;
  /**
   * Cache of the last accepted fix, also filled lazily from the provider by getLastLocation.
   */
  private static Location mLastLocation;
  private static GoogleApiClient mGoogleApiClient;
  private static SizedStack<Location> mLastLocationsStack;
  /**
   * Fixes since the last keep-alive expiry; appends lock on the list itself.
   */
  protected static List<Location> mCurrentKeepAlivePathList;
  /**
   * Metres along the current path, added segment by segment; reset only when a non-null keep-alive
   * response arrives.
   */
  private float mCurrentKeepAliveDistance;
  /**
   * Start time of the current keep-alive interval; 0 until isKeepAliveExpired first sees at least
   * two path points.
   */
  private long mCurrentKeepAliveTime;
  /**
   * One-shot flag set by forceKeepAliveExpiration and consumed by the next isKeepAliveExpired
   * call.
   */
  private boolean mForceKeepAliveExpiration;
  /**
   * Persisted in QMapServiceState so a recreated service resumes the travel.
   */
  protected boolean mIsTravelStarted;

  /**
   * Tutor state: start time, running distance in metres, last position and average in metres per
   * second; all are persisted by saveState.
   */
  protected boolean mIsTutorTrackingStarted;
  private long mTutorStartTime;
  private float mTutorAverageSpeed;
  private LatLng mTutorLastPosition;
  private float mTutorCurrentTraveledDistance;

  /**
   * Rotating counter used by updateCurrentKeepAlivePOIList to decide when the strategy runs with
   * its flag set.
   */
  private int mSkippedStrategyCount;

  /**
   * Path id sent with each keep-alive post; set to an empty string by stopTravel.
   */
  protected String mCurrentPathId;

  /**
   * Pending broadcast task; replaced and cancelled whenever a newer POI update comes in.
   */
  private TimerTask mPOIIconUpdateTimerTask;

  /**
   * by default NO!
   *
   * @return true if the service has to stop itself when the application is in background and no travel is started
   */
  protected boolean isBackgroundDisabledWhenNotInTravel() {
    // Default keeps the service running in background; onLocationChanged checks this before doing
    // anything else with a fix.
    return false;
  }


  /**
   * Stores the config, initializes the API URLs from the remote "apiRootPath" constant, and only
   * then starts the POI timer, so the URLs are set before its first fetch.
   */
  protected void onGetPOIConfigRetrieved(POIConfig config) {
    QMapConfiguration.setPOIConfig(config);
    Constants.initUrls(RemoteConstantManager.getStringById("apiRootPath"));
    initPOISchedule();
  }

  /**
   * stopForeground(true) removes the notification as well; stopSelf then leads to onDestroy, which
   * saves state.
   */
  private void stopForBackground() {
    //stop foreground and stop myself
    stopForeground(true);
    stopSelf();
  }

  @Override
  public void onLocationChanged(final Location location) {
    if (Constants.TRAVEL_LOG_ENABLE) {
      if (location.getAccuracy() < GPS_MIN_ACCURACY) {
        QMapApplication.self().getInternalLogger().logInfo("location", "location retrieved (" + location.getLatitude() + "," + location.getLongitude() + ") [acc: " + location.getAccuracy() + "]");
      } else {
        QMapApplication.self().getInternalLogger().logErr("location", "location retrieved KO [acc: " + location.getAccuracy() + "]");
      }
    }
    // Checked before any use of the fix, so a fix that triggers the background stop is dropped.
    if (isBackgroundDisabledWhenNotInTravel() && !AppStateHandler.isApplicationInForeground() && !mIsTravelStarted) {
      stopForBackground();
      return;
    }
    if (location == null) {
      return;
    }
    // Example: with a threshold of 50, a fix with accuracy 20 is used and one with accuracy 50 is
    // logged and dropped.
    if (location.getAccuracy() < GPS_MIN_ACCURACY) {
      // Done before the fix is pushed, so speed and bearing come from earlier fixes only.
      fixLocationInformations(location);

      // Static cache and stack are updated on the calling thread; path, keep-alive and tutor work
      // then runs on the background executor.
      mLastLocationsStack.add(location);
      mLastLocation = location;

      //with this logic operations on location will be asynchronous
      BackgroundExecutor.getInstance().exec(new Runnable() {

        @Override
        public void run() {
          if (mIsTravelStarted) {
            //add last location to current path
            synchronized (mCurrentKeepAlivePathList) {
              mCurrentKeepAlivePathList.add(location);
              // Adds only the newest segment (the last two path points) to the running distance.
              mCurrentKeepAliveDistance += QMapUtils.distancePath(Utils.getLastElements(mCurrentKeepAlivePathList, 2));
            }

            // Keep-alive handling runs only in foreground; in background the path and its distance
            // still grow, so the next foreground fix sees all of it.
            if (AppStateHandler.isApplicationInForeground()) {
              if (getLastKeepAlive() != null) {

                // Passes false so the strategy gets its flag set only on every third fix.
                updateCurrentKeepAlivePOIList(false);

                // The field is read once into a local and recreated when a keep-alive response has
                // nulled it.
                List<POI> traversedPOIList = mLastKeepAliveTraversedPOIList;
                if (traversedPOIList == null) {
                  traversedPOIList = ListUtils.safeSynch(new LinkedList<POI>());
                  mLastKeepAliveTraversedPOIList = traversedPOIList;
                }

                // Collects keep-alive POIs that the whole current path has passed.
                traversedPOIList.addAll(QMapUtils.getTraversedPOIList(getLastKeepAlive().getPoiList(), mCurrentKeepAlivePathList));
              }

              // isKeepAliveExpired has side effects (it consumes the forced flag and restarts the
              // interval timer), so it is called once per fix.
              if (isKeepAliveExpired()) {
                Utils.hardLog("KA - keep alive expired! ########################################################");

                if (Constants.TRAVEL_LOG_ENABLE) {
                  QMapApplication.self().getInternalLogger().logInfo("keep_alive", "keepAlive expired");
                }

                final List<Location> localPathRef;

                // Example: a path of 8 fixes is shorter than 20, so the last 15 fixes of the
                // recent stack are posted instead, which gives a path with non-zero length.
                if (mCurrentKeepAlivePathList.size() < LOCATION_STACK_SIZE) {
                  Utils.d(TAG, "KA -  mCurrentKeepAlivePathList.size() not compliant at ka expiration");
                  //we need a path with a distance greater than 0, so use last elements stack
                  localPathRef = Utils.getLastElements(mLastLocationsStack, LOCATION_STACK_SIZE - 5);
                } else {
                  localPathRef = Utils.getLastElements(mCurrentKeepAlivePathList, LOCATION_STACK_SIZE - 5);
                }
                synchronized (localPathRef) {
                  executeKeepAliveWithCurrentPath(QMapUtils.getCooPointListFromLocationList(localPathRef));
                }
                // Cleared once the request is sent; the running distance stays until the
                // asynchronous response resets it.
                mCurrentKeepAlivePathList.clear();
              }
            }
          }

          if (mIsTutorTrackingStarted) {
            calculateTutorData();
          }

          // Every accepted fix is broadcast locally, whether or not a travel is active.
          Intent intent = new Intent("location_event");
          intent.putExtra("location_extra", location);
          LocalBroadcastManager.getInstance(QMapService.this).sendBroadcast(intent);
        }
      });
    } else {
      // Dropped fixes change neither the stack nor the cache.
      Utils.d(TAG, "location accuracy too low: " + location.getAccuracy());
    }
  }

  @Override
  public void onCreate() {
    // Thresholds are read once for each service instance.
    POI_FAULT_INTERVAL = QMapConfiguration.getPOIFaultInterval();
    GPS_MIN_ACCURACY = QMapConfiguration.getGpsMinAccuracy();

    // Collections exist before restoreState, which may replace the POI list with the saved one.
    mCurrentPOIList = ListUtils.safeSynch(new LinkedList<POI>());
    mCurrentKeepAlivePOIList = ListUtils.safeSynch(new LinkedList<POI>());
    mHiddendTravelPOISet = ListUtils.safeSynch(new HashSet<POI>());
    mLastKeepAliveTraversedPOIList = ListUtils.safeSynch(new LinkedList<POI>());
    mLastLocationsStack = new SizedStack<>(LOCATION_STACK_SIZE);
    mCurrentKeepAlivePathList = ListUtils.safeSynch(new LinkedList<Location>());

    // Restored before the client connects, so onConnected sees the restored travel flag.
    restoreState();

    registerReceivers();

    initLocationClient();

    // The config timestamp allows at most one network fetch per calendar day; otherwise the stored
    // config is reused and the schedule starts at once.
    if (!DateUtils.isTodayDay(TimestampPref.getTimestamp(this, TimestampPref.CONFIG_KEY.CONFIG_UPDATE))) {
      executeGetPOIConfig();
    } else {
      onGetPOIConfigRetrieved(QMapConfiguration.getPOIConfig());
    }
  }

  @Override
  public void onDestroy() {
    Utils.d(TAG, "service destroyed");

    // One try covers every step, so a throw skips the rest of them, but super.onDestroy still
    // runs.
    try {
      saveState();
      unregisterReceivers();
      stopTimers();

      // Updates are removed while the client is still connected, then it is disconnected.
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
      mGoogleApiClient.disconnect();
    } catch (Exception e) {
      Utils.d(TAG, e.getMessage());
    }

    super.onDestroy();
  }

  /**
   * Each timer is cancelled, purged and nulled, so later code recreates it; propagatePOIUpdate
   * does so lazily.
   */
  protected void stopTimers() {
    if (mPOITimer != null) {
      mPOITimer.cancel();
      mPOITimer.purge();
      mPOITimer = null;
    }
    if (mPOIIconUpdateTimer != null) {
      mPOIIconUpdateTimer.cancel();
      mPOIIconUpdateTimer.purge();
      mPOIIconUpdateTimer = null;
    }
    if (mLocationUpdateAvailableTimer != null) {
      mLocationUpdateAvailableTimer.cancel();
      mLocationUpdateAvailableTimer.purge();
      mLocationUpdateAvailableTimer = null;
    }
  }

  /**
   * Empty hooks called from onCreate and onDestroy for subclasses to add receivers.
   */
  protected void registerReceivers() {
  }

  protected void unregisterReceivers() {
  }

  /**
   * save the state which is restored at {@link #restoreState()}
   */
  protected void saveState() {
    // Lists and config go into the application data store, while flags and tutor values go into
    // QMapServiceState.
    QMapApplication.self().saveData(MEMORY_STORED_CURRENT_POI_LIST_DATA_KEY, mCurrentPOIList);
    QMapApplication.self().saveData(MEMORY_STORED_CURRENT_POI_LIST_LAST_TIMESTAMP_KEY, mCurrentPOIListLastTimestamp);
    QMapApplication.self().saveData(MEMORY_STORED_CURRENT_POI_CONFIG_DATA_KEY, mPOIConfig);

    QMapServiceState.setKeepAliveStarted(getApplicationContext(), mIsTravelStarted);

    QMapServiceState.setTutorAverageSpeedTrackingStarted(getApplicationContext(), mIsTutorTrackingStarted);
    QMapServiceState.setTutorAverageSpeed(getApplicationContext(), mTutorAverageSpeed);
    QMapServiceState.setTutorLastPosition(getApplicationContext(), mTutorLastPosition);
    QMapServiceState.setTutorStartTime(getApplicationContext(), mTutorStartTime);
    QMapServiceState.setTutorTraveledDistance(getApplicationContext(), mTutorCurrentTraveledDistance);

    QMapServiceState.setCurrentKeepAliveDistance(getApplicationContext(), mCurrentKeepAliveDistance);
  }

  /**
   * restore whatever was saved at {@link #saveState()}
   */
  @SuppressWarnings("unchecked")
  protected void restoreState() {
    //retrieve if previous running service was using keep alive
    mIsTravelStarted = QMapServiceState.isKeepAliveStarted(getApplicationContext());

    // Tutor tracking resumes with its saved start time, so its averages keep covering the time
    // before the restart.
    mIsTutorTrackingStarted = QMapServiceState.isTutorAverageSpeedTrackingStarted(getApplicationContext());
    mTutorAverageSpeed = QMapServiceState.getTutorAverageSpeed(getApplicationContext());
    mTutorLastPosition = QMapServiceState.getTutorLastPosition(getApplicationContext());
    mTutorStartTime = QMapServiceState.getTutorStartTime(getApplicationContext());
    mTutorCurrentTraveledDistance = QMapServiceState.getTutorTraveledDistance(getApplicationContext());

    mCurrentKeepAliveDistance = QMapServiceState.getCurrentKeepAliveDistance(getApplicationContext());

    // Absent entries leave the list and timestamp as onCreate set them; a null config makes
    // executeGetPOIConfig go to the network.
    List<POI> list = (List<POI>) QMapApplication.self().getData(MEMORY_STORED_CURRENT_POI_LIST_DATA_KEY, true);
    if (list != null) {
      mCurrentPOIList = ListUtils.safeSynch(list);
    }
    Object obj = QMapApplication.self().getData(MEMORY_STORED_CURRENT_POI_LIST_LAST_TIMESTAMP_KEY, true);
    if (obj != null) {
      mCurrentPOIListLastTimestamp = (Long) obj;
    }
    mPOIConfig = (POIConfig) QMapApplication.self().getData(MEMORY_STORED_CURRENT_POI_CONFIG_DATA_KEY, true);
  }

  /**
   * On success, disconnects any earlier static client, builds a new one with this service for
   * callbacks and connects; onConnected then requests updates. If the check fails, it only logs
   * and schedules no retry.
   */
  private void initLocationClient() {
    // Create a new Location Client for retrieving location
    int errCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
    if (errCode == ConnectionResult.SUCCESS) {
      if (mGoogleApiClient != null) {
        mGoogleApiClient.disconnect();
      }
      mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addApi(LocationServices.API)
        .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
        .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
        .build();

      mGoogleApiClient.connect();
    } else {
      Utils.d(TAG, "GooglePlayServicesUtil err code: " + errCode);
    }
  }


  /**
   * Uses the "event_alert" refresh from the config as the interval when present, then restarts the
   * timer. Example: an interval of 120 becomes 120000 ms; if the last fetch was 50 s ago, the
   * first run waits 70000 ms and then repeats every 120000 ms. An interval of 30 is raised to 60
   * s.
   */
  private void initPOISchedule() {
    final POIConfig config = QMapConfiguration.getPOIConfig();
    if (config != null && config.getItemByType("event_alert") != null) {
      //utilizza update interval POI config
      QMapConfiguration.setPOITimeInterval(config.getItemByType("event_alert").getRefresh());
    }

    if (mPOITimer != null) {
      mPOITimer.cancel();
      mPOITimer.purge();
    }
    mPOITimer = new Timer();
    // The config is captured when scheduling; a null url is passed when it lacks an "event_alert"
    // item.
    mPOITimer.schedule(new TimerTask() {
      @Override
      public void run() {
        Utils.d(TAG, "exec chiamata per COMMON_TYPE_DYNAMIC_POI in routine");
        if (config != null && config.getItemByType("event_alert") != null) {
          executeGetPOI(config.getItemByType("event_alert").getUrl());
        } else {
          executeGetPOI(null);
        }
      }
    }, calculateWaitDeltaTime(mCurrentPOIListLastTimestamp, normalizeRefreshTime(QMapConfiguration.getPOITimeInterval(), 60L)), normalizeRefreshTime(QMapConfiguration.getPOITimeInterval(), 60L));
  }

  /**
   * Requires a connected client, which is why onConnected calls it; interval, fastest interval and
   * minimum displacement all come from QMapConfiguration.
   */
  private void initLocationSchedule() {
    // Create the LocationRequest object
    LocationRequest mLocationRequest = new LocationRequest();

    // Set the update interval
    mLocationRequest.setInterval(QMapConfiguration.getLocationUpdateInterval());
    // Set the fastest update interval
    mLocationRequest.setFastestInterval(QMapConfiguration.getLocationUpdateFastestInterval());
    // Set the minimum displacement
    mLocationRequest.setSmallestDisplacement(QMapConfiguration.getLocationUpdateDistance());

    // Use high accuracy
    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
  }

  //command to start service
  @Override
  public int onStartCommand(Intent i, int j, int k) {
    // START_STICKY asks the system to recreate the service after it is killed; the intent and
    // flags are ignored.
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }


  public float getCurrentTutorAverageSpeed() {
    return mTutorAverageSpeed;
  }

  public float getCurrentTutorTraveledDistance() {
    return mTutorCurrentTraveledDistance;
  }

  public List<POI> getCurrentPOIList() {
    return mCurrentPOIList;
  }

  public POI getCurrentPOI() {
    return mCurrentPOIList != null && !mCurrentPOIList.isEmpty() ? mCurrentPOIList.get(mCurrentPOIList.size() - 1) : null;
  }

  public List<POI> getCurrentKeepAlivePOIList() {
    return mCurrentKeepAlivePOIList;
  }

  public List<POI> getLastTraversedKeepAlivePOIList() {
    return mLastKeepAliveTraversedPOIList;
  }

  public boolean isOnHighway() {
    return mKeepAliveBean != null && mKeepAliveBean.getHighway() != null;
  }

  /**
   * On-path needs a non-empty path id and a status other than IS_NOT_ON_PATH.
   */
  public boolean isOnPath() {
    return mKeepAliveBean != null && !StringUtils.isEmpty(mKeepAliveBean.getPathId()) && !Constants.KEEPALIVE_STATUS.IS_NOT_ON_PATH.is(mKeepAliveBean.getStatus());
  }


  public Highway getCurrentHighway() {
    return mKeepAliveBean == null ? null : mKeepAliveBean.getHighway();
  }

  /**
   * Returns the cached fix; otherwise, if connected, asks the provider once, fixes up speed and
   * bearing, and caches the result. It returns null if neither gives a fix.
   */
  public static Location getLastLocation() {
    Location result = null;
    if (mLastLocation != null) {
      result = mLastLocation;
    } else if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
      if (mLastLocation != null) {
        fixLocationInformations(mLastLocation);
        result = mLastLocation;
      }
    }

    return result;
  }

  /**
   * True only when a client exists and the provider reports location as available.
   */
  public static boolean isLocationAvailable() {
    boolean result = false;
    if (mGoogleApiClient != null) {
      LocationAvailability locAvail = LocationServices.FusedLocationApi.getLocationAvailability(mGoogleApiClient);
      if (locAvail != null && locAvail.isLocationAvailable()) {
        result = true;
      }
    }
    return result;
  }

  public static SizedStack<Location> getLastLocationStack() {
    // Never returns null: before onCreate it gives an empty stack of capacity 0.
    return mLastLocationsStack == null ? new SizedStack<Location>(0) : mLastLocationsStack;
  }

  public static LatLng getLastPosition() {
    Location currentLocation = getLastLocation();
    // Falls back to Constants.POSITION_DEFAULT when no fix is known.
    return currentLocation != null ? QMapUtils.getLatLngFromLocation(currentLocation) : Constants.POSITION_DEFAULT;
  }

  public KeepAliveBean getLastKeepAlive() {
    return mKeepAliveBean;
  }

  public float getCurrentKeepAliveTraveledDistance() {
    return mCurrentKeepAliveDistance;
  }

  public boolean hasKeepAliveETA() {
    // An ETA needs both remaining time and remaining distance to be positive.
    return getLastKeepAlive() != null && getLastKeepAlive().getRemainingTime() > 0 && getLastKeepAlive().getRemainingDistance() > 0F;
  }


  /**
   * force keep alive expiration on the next registered position
   */
  public void forceKeepAliveExpiration() {
    mForceKeepAliveExpiration = true;
  }

  /**
   * Start a new travel.
   */
  public synchronized void startOrUpdateTravel(String path) {
    // When a travel is already running, the path id is updated and the reset below still runs:
    // path, POIs, hidden set and bean are cleared, the last fix seeds the path, and expiry is
    // forced so the next foreground fix posts a keep-alive.
    Utils.d(TAG, "startOrUpdateTravel");
    if (mIsTravelStarted) {
      updateTravel(path);
    }
    Utils.d(TAG, "new pathId: " + path);

    mCurrentKeepAlivePathList.clear();
    mCurrentKeepAlivePOIList.clear();
    mHiddendTravelPOISet.clear();
    mKeepAliveBean = null;

    mIsTravelStarted = true;
    // Persisted at once so a restarted service resumes the travel.
    QMapServiceState.setKeepAliveStarted(getApplicationContext(), mIsTravelStarted);

    mCurrentPathId = path;

    if (getLastLocation() != null) {
      mCurrentKeepAlivePathList.add(0, getLastLocation());
    }
    forceKeepAliveExpiration();
  }

  /**
   * Update current path
   */
  public synchronized void updateTravel(String newPath) {
    Utils.d(TAG, "update pathId: " + newPath);
    mCurrentPathId = newPath;
  }


  /**
   * Stop the current travel.
   */
  public synchronized void stopTravel() {
    Utils.d(TAG, "stopTravel");
    // Does nothing when no travel is running; the hidden set is cleared on the next start instead.
    if (mIsTravelStarted) {
      mIsTravelStarted = false;
      QMapServiceState.setKeepAliveStarted(getApplicationContext(), mIsTravelStarted);

      mCurrentPathId = "";

      mCurrentKeepAlivePathList.clear();
      mCurrentKeepAlivePOIList.clear();
      mKeepAliveBean = null;
    }
  }

  /**
   * start tutor speed average tracking
   */
  public synchronized void startTutorSpeedAverageTracking() {
    Utils.d(TAG, "startTutorSpeedAverageTracking");

    // The start time is the origin for tutor averages; the average starts as the last fix's
    // instantaneous speed.
    mIsTutorTrackingStarted = true;
    mTutorStartTime = DateUtils.now();
    mTutorLastPosition = getLastPosition();

    Location lastLocation = getLastLocation();
    if (lastLocation != null) {
      mTutorAverageSpeed = lastLocation.getSpeed();
    }
  }

  /**
   * stop tutor speed average tracking
   */
  public synchronized void stopTutorSpeedAverageTracking() {
    Utils.d(TAG, "stopTutorSpeedAverageTracking");
    mIsTutorTrackingStarted = false;

    mTutorAverageSpeed = 0F;
    mTutorStartTime = 0L;
    mTutorCurrentTraveledDistance = 0F;
    mTutorLastPosition = null;
  }

  /**
   * The flag blocks concurrent requests. On failure the callback thread sleeps for
   * POI_CONFIG_FAULT_INTERVAL and tries again, with no limit on attempts. An in-memory config
   * skips the network but still goes through onPerformed.
   */
  private void executeGetPOIConfig() {
    if (!mIsGetPOIConfigExecuting) {
      mIsGetPOIConfigExecuting = true;
      Utils.d(TAG, "executeGetPOIConfig - start");
      final GetPOIConfigTask.GetPOIConfigTaskListener getPOISATaskListener = new GetPOIConfigTask.GetPOIConfigTaskListener() {
        @Override
        public void onPerformed(POIConfig result) {
          Utils.d(TAG, "executeGetPOIConfig -> OK: " + result);
          mIsGetPOIConfigExecuting = false;

          mPOIConfig = result;

          // Stamping today means onCreate skips the fetch until the date changes.
          TimestampPref.setTimestamp(QMapService.this, TimestampPref.CONFIG_KEY.CONFIG_UPDATE, DateUtils.now());

          onGetPOIConfigRetrieved(result);
        }

        @Override
        public void onFailed(Throwable t) {
          Utils.d(TAG, "executeGetPOIConfig -> exception: " + t.getMessage());
          mIsGetPOIConfigExecuting = false;
          recursiveCallIfFailure();
        }

        @Override
        public void onFailed(int statusCode) {
          Utils.d(TAG, "executeGetPOIConfig -> statusCode: " + statusCode);
          mIsGetPOIConfigExecuting = false;
          recursiveCallIfFailure();
        }

        private void recursiveCallIfFailure() {
          try {
            Thread.sleep(POI_CONFIG_FAULT_INTERVAL);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          executeGetPOIConfig();
        }
      };
      if (mPOIConfig != null) {
        //return data in memory
        getPOISATaskListener.onPerformed(mPOIConfig);
      } else {
        NetworkService.getInstance().getPOIConfig(getPOISATaskListener);
      }
    }
  }

  /**
   * @param url null if no "event_alert" item is available in the POI config
   */
  private void executeGetPOI(final String url) {
    // Same guard-and-retry pattern as the config request, using POI_FAULT_INTERVAL and the same
    // url; the response is filtered by the two content strings.
    if (!mIsGetPOIExecuting) {
      mIsGetPOIExecuting = true;

      String[] filteredCIrContent = {"alert", "event"};
      NetworkService.getInstance().getPOI(url, new GetPOITask.GetPOITaskListener() {
        @Override
        public void onPerformed(List<POI> result) {
          Utils.d(TAG, "executeGetPOI -> OK: " + (result == null ? "0" : result.size()));
          mIsGetPOIExecuting = false;
          try {
            // Stamped before processing, so a rescheduled timer counts its delay from this fetch.
            mCurrentPOIListLastTimestamp = DateUtils.now();

            onPOIUpdate(result);
          } catch (Exception e) {
            Utils.d(TAG, e.getMessage());
            Utils.printStackTrace(e);

            // Any exception while processing the list is logged, then MapsInitializer is
            // initialized with the application context.
            MapsInitializer.initialize(getApplicationContext());
          }
        }

        @Override
        public void onFailed(Throwable t) {
          Utils.d(TAG, "executeGetPOI -> exception: " + t.getMessage());
          mIsGetPOIExecuting = false;
          recursiveCallIfFailure();
        }

        @Override
        public void onFailed(int statusCode) {
          Utils.d(TAG, "executeGetPOI -> err statusCode: " + statusCode);
          mIsGetPOIExecuting = false;
          recursiveCallIfFailure();
        }

        private void recursiveCallIfFailure() {
          try {
            Thread.sleep(POI_FAULT_INTERVAL);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          executeGetPOI(url);
        }
      }, filteredCIrContent);
    }
  }

  private void onPOIUpdate(final List<POI> newPOIList) {
    Utils.d(TAG, "#POI_UPDATE: " + newPOIList.size());

    //with this logic operations on poi list will be asynchronous
    BackgroundExecutor.getInstance().exec(new Runnable() {

      @Override
      public void run() {
        //hook
        onPOIUpdateExtended(newPOIList);

        mCurrentPOIList = ListUtils.safeSynch(newPOIList);

        propagatePOIUpdate();
      }
    });
  }

  /**
   * Debounces broadcasts: example, updates at t=0 and t=1500 ms produce one broadcast at t=3500
   * ms. The method is synchronized so the cancel and the reschedule of the pending task can't
   * interleave.
   */
  protected synchronized void propagatePOIUpdate() {
    /*If a previous timer task exists, it means that a POI update happened recently. Thus, we just cancel the
     * old update and wait for this newer one to arrive */
    if (mPOIIconUpdateTimer == null) {
      mPOIIconUpdateTimer = new Timer();
    }
    if (mPOIIconUpdateTimerTask != null) {
      mPOIIconUpdateTimerTask.cancel();
      mPOIIconUpdateTimerTask = null;
    }

    mPOIIconUpdateTimerTask = new TimerTask() {
      @Override
      public void run() {
        Utils.d(TAG, "propagatePOIUpdate after delay");

        Utils.d(TAG, "[GenericPOIIconUtils] propagate POI update to fragment (high level)");
        Intent intent = new Intent("broadcast_poi_update");
        LocalBroadcastManager.getInstance(QMapService.this).sendBroadcast(intent);
      }
    };
    mPOIIconUpdateTimer.schedule(mPOIIconUpdateTimerTask, PROPAGATE_POI_UPDATE_DELAY);
  }

  protected void onPOIUpdateExtended(List<POI> newPOIList) {
    //hook
  }

  /**
   * Get the most updated Keep Alive for the current path.
   */
  protected void executeKeepAliveWithCurrentPath(List<CooInjectorBean.CooPoint> path) {
    // An empty path sends an empty string; otherwise the points are encoded as GPX.
    String points;
    if (path == null || path.isEmpty()) {
      points = "";
    } else {
      points = StringEncoder.encodeGpx(getApplicationContext(), path);
    }
    // Posts with the current path id and type ALL; the response arrives through the listener
    // below.
    NetworkService.getInstance().postKeepAlive(mCurrentPathId, PostKeepAliveTask.TYPE.ALL, points, new PostKeepAliveTask.PostKeepAliveListener() {
      @Override
      public void onPerformed(KeepAliveBean keepAlive) {
        // A null response is only logged and leaves the previous bean and the running distance
        // untouched.
        if (keepAlive == null) {
          Utils.d(TAG, "KA returned null");
        } else {
          //reset mCurrentKeepAliveDistance here! after REAL keep Alive retrieved
          mCurrentKeepAliveDistance = 0F;
          onKeepAliveUpdate(keepAlive);
          if (Constants.TRAVEL_LOG_ENABLE) {
            QMapApplication.self().getInternalLogger().logSuccess("keep_alive", "keepAlive retrieved OK\n[POI: " + ListUtils.size(keepAlive.getPoiList()) + ", isOnPath: " + isOnPath() + ", isOnHighway: " + isOnHighway() + "]");
          }
        }
      }

      @Override
      public void onFailed(Throwable t) {
        Utils.d(TAG, "executeKeepAlive -> exception: " + t.getMessage());
        if (Constants.TRAVEL_LOG_ENABLE) {
          QMapApplication.self().getInternalLogger().logErr("keep_alive", "keepAlive retrieved KO [reason: " + t.getMessage() + "]");
        }
        // Only exceptions reach onKeepAliveUpdateFailure; status-code failures are only logged.
        onKeepAliveUpdateFailure();
      }

      @Override
      public void onFailed(int statusCode) {
        Utils.d(TAG, "executeKeepAlive -> err statusCode: " + statusCode);
        if (Constants.TRAVEL_LOG_ENABLE) {
          QMapApplication.self().getInternalLogger().logErr("keep_alive", "keepAlive retrieved KO [statusCode: " + statusCode + "]");
        }
      }
    });
  }

  /**
   * Order: drop the traversed list, store the bean, clear hidden POIs, rebuild the list with the
   * strategy flag set, call the hook, then broadcast.
   */
  private void onKeepAliveUpdate(final KeepAliveBean keepAlive) {
    mLastKeepAliveTraversedPOIList = null;
    mKeepAliveBean = keepAlive;
    mHiddendTravelPOISet.clear();
    updateCurrentKeepAlivePOIList(true);

    //hook
    onKeepAliveUpdateExtended(mCurrentKeepAlivePOIList, mKeepAliveBean.getHighway(), isOnPath());

    // Send a local broadcast to notify that a travel poi has been updated.
    Intent poiUpdateIntent = new Intent("broadcast_travel_poi");
    LocalBroadcastManager.getInstance(this).sendBroadcast(poiUpdateIntent);
  }

  /**
   * update the current keep alive POI list, removing the hidden travel POIs extracted by the keep alive strategy.
   * Called in 2 cases:
   * - on each location update (inside keep alive area) -----> useNotNull false
   * - on keep alive update -----> useNotNull true
   */
  private synchronized void updateCurrentKeepAlivePOIList(boolean useNotNull) {
    // Needs a non-null keep-alive, which both callers ensure. The flag is true on a response and
    // on every third fix.
    KeepAliveStrategyFactory.getInstance()
      .extractHiddenTravelPOIs(getLastKeepAlive(), mHiddendTravelPOISet, mCurrentKeepAlivePathList, useNotNull || (mSkippedStrategyCount == 0));
    // Example: after a response the counter is 1; the next fixes pass false (counter 1→2), false
    // (2→0), then true (0→1).
    mSkippedStrategyCount = useNotNull ? 1 : ((mSkippedStrategyCount + 1) % SKIPPED_STRATEGY_RESET_LIMIT);

    // Removes hidden POIs from the bean's list, then orders the result by distance from the
    // current position before publishing it.
    final List<POI> filteredCurrentKeepAlivePOIList = ListUtils.safeSynch(ListUtils.removeFromList(getLastKeepAlive().getPoiList(), mHiddendTravelPOISet));
    /*
     * Perform ordering every time because the main logic now is oriented to keep the old POIs in the list
     * and only remove them if passed by
     */
    QMapUtils.orderPOIListByDistanceFromPoint(filteredCurrentKeepAlivePOIList, getLastPosition());
    mCurrentKeepAlivePOIList = filteredCurrentKeepAlivePOIList;
  }

  protected void onKeepAliveUpdateExtended(List<POI> updatedPOIList, Highway currentHighway, final boolean isOnPath) {
    //hook
  }

  /**
   * This method will be called to notify a failure is occurred during keep alive update
   */
  protected void onKeepAliveUpdateFailure() {
    //notify
    Intent intent = new Intent("broadcast_travel_poi");
    // The failure extra tells receivers on the same action that no new travel POIs arrived.
    intent.putExtra("extra_travel_poi_failure", true);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  @Override
  public void onConnected(Bundle bundle) {
    // Order: request updates, announce the connection, start the availability poll at once and
    // then every 3000 ms, and resume any travel.
    Utils.d(TAG, "onConnected");

    initLocationSchedule();

    // Send a local broadcast to notify that Google Play Service is up.
    Intent intent = new Intent("broadcast_location_client_connected");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    if (mLocationUpdateAvailableTimer != null) {
      mLocationUpdateAvailableTimer.cancel();
      mLocationUpdateAvailableTimer.purge();
    }
    mLocationUpdateAvailableTimer = new Timer();
    mLocationUpdateAvailableTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        boolean currentLocationUpdateAvailableValue = isLocationAvailable();
        // The stored value starts false, so the first poll broadcasts only if location is
        // available.
        if (mLastLocationUpdateAvailableValue != currentLocationUpdateAvailableValue) {
          mLastLocationUpdateAvailableValue = currentLocationUpdateAvailableValue;
          // Send a local broadcast to notify that the location availability changed.
          Intent intent = new Intent("broadcast_location_client_connected");
          LocalBroadcastManager.getInstance(QMapService.this).sendBroadcast(intent);
        }
      }
    }, 0, TIME_BW_GOOGLE_PLAY_CONNECTION_RETRY);

    // Send a travel start.
    if (mIsTravelStarted) {
      // Resuming calls startOrUpdateTravel, which resets the path and forces a keep-alive on the
      // next fix.
      startOrUpdateTravel(mCurrentPathId);
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult cr) {
    // Retries after 3000 ms on a one-shot timer that cancels itself in run, ending its thread
    // before rebuilding the client.
    Utils.d(TAG, "onConnectionFailed");
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        timer.cancel();
        timer.purge();
        initLocationClient();
      }
    }, TIME_BW_GOOGLE_PLAY_CONNECTION_RETRY);
  }

  /**
   * Null counts as 0, the value is raised to at least lowerBound seconds and converted to
   * milliseconds. Example: 30 with bound 60 gives 60000; 90 gives 90000.
   */
  protected long normalizeRefreshTime(Long inRefresh, long lowerBound) {
    inRefresh = Math.max(inRefresh == null ? 0 : inRefresh, lowerBound);
    inRefresh = inRefresh * 1000;
    return inRefresh;
  }

  /**
   * Remaining wait = refreshTime minus time since pastTimestamp, clamped to 0. Example: refresh
   * 60000 and 70000 ms elapsed gives -10000, so 0; no past timestamp also gives 0.
   */
  protected long calculateWaitDeltaTime(long pastTimestamp, long refreshTime) {
    long waitDeltaTime;

    if (pastTimestamp > 0) {
      long deltaTime = calculateDeltaTime(pastTimestamp);
      waitDeltaTime = refreshTime - deltaTime;
      Utils.d(TAG, "waitDeltaTime: " + waitDeltaTime);
      if (waitDeltaTime < 0) {
        waitDeltaTime = 0;
      }
    } else {
      waitDeltaTime = 0;
    }
    return waitDeltaTime;
  }

  /**
   * Milliseconds elapsed since pastTimestamp, or 0 when the timestamp is not positive.
   */
  protected long calculateDeltaTime(long pastTimestamp) {
    long deltaTime;
    Utils.d(TAG, "pastTimestamp" + pastTimestamp);
    if (pastTimestamp > 0) {
      deltaTime = DateUtils.now() - pastTimestamp;
      Utils.d(TAG, "deltaTime" + deltaTime);
    } else {
      deltaTime = 0;
    }
    return deltaTime;
  }

  /**
   * Check if the Keep Alive should be updated. This method has a memory: it supposes that if the method returns true, a Keep Alive will be fetched for it.
   *
   * @return true if the expiration was forced, or if since the previous Keep Alive was fetched:
   * delta time is more than the configured min time and
   * delta distance is more than the configured min distance OR
   * delta heading is more than the configured min angle and less than 360 minus that angle
   */
  private synchronized boolean isKeepAliveExpired() {
    final boolean isKeepAliveExpired;

    // A forced expiry always wins and is consumed here, so it applies once.
    if (mForceKeepAliveExpiration) {
      isKeepAliveExpired = true;
      mForceKeepAliveExpiration = false;
    } else {
      // With fewer than two path points, it never expires unless forced. The first check with two
      // points only starts the interval timer.
      if (mCurrentKeepAlivePathList != null && mCurrentKeepAlivePathList.size() >= 2) {
        if (mCurrentKeepAliveTime == 0L) {
          mCurrentKeepAliveTime = DateUtils.now();
        }
        final float deltaDistance = mCurrentKeepAliveDistance;
        final long deltaTime = DateUtils.now() - mCurrentKeepAliveTime;
        final float deltaHeading = calculateDeltaHeading(mCurrentKeepAlivePathList);

        if (Constants.TRAVEL_LOG_ENABLE) {
          QMapApplication.self().getInternalLogger().logInfo("keep_alive",
                                                             "delta time: " + deltaTime + " ms\n" +
                                                             "delta distance: " + deltaDistance + " m\n" +
                                                             "delta heading: " + deltaHeading + " \u00b0");
        }

        // Example: min time 10000 ms, min distance 200 m, min angle 30: after 12 s, 150 m and
        // heading change 45 it expires through heading, while a change of 340 does not, because it
        // is not below 330.
        isKeepAliveExpired = ((deltaTime > QMapConfiguration.getKeepAliveMinTime()) &&
                              ((deltaDistance > QMapConfiguration.getKeepAliveMinDistance()) ||
                               ((deltaHeading > QMapConfiguration.getKeepAliveMinAngle()) && (deltaHeading < 360F - QMapConfiguration.getKeepAliveMinAngle()))));
        // The interval timer restarts only on expiry; the distance resets when the response
        // arrives.
        if (isKeepAliveExpired) {
          mCurrentKeepAliveTime = DateUtils.now();
        }
      } else {
        isKeepAliveExpired = false;
      }
    }

    return isKeepAliveExpired;
  }

  /**
   * Adds the distance from the last tutor position to the current one and divides the total by
   * whole seconds since start. Example: 300 m after 25.7 s gives 300 / 25 = 12 m/s.
   */
  private void calculateTutorData() {
    final LatLng currentPosition = getLastPosition();
    final long timeDelta = DateUtils.now() - mTutorStartTime;

    Utils.d(TAG + "_tutor", "calculateTutorData, deltaTime: " + timeDelta);

    // Nothing is computed in the first second, which also keeps the divisor above 0.
    if ((timeDelta >= 1000) && (currentPosition != null)) {
      if (mTutorLastPosition != null) {
        float[] results = new float[3];
        Location.distanceBetween(mTutorLastPosition.latitude, mTutorLastPosition.longitude, currentPosition.latitude, currentPosition.longitude, results);
        mTutorCurrentTraveledDistance += results[0];
        mTutorAverageSpeed = mTutorCurrentTraveledDistance / (timeDelta / 1000L);
      }
      // Stored even when there was no earlier position, so the next call has a segment start.
      mTutorLastPosition = currentPosition;

      Utils.d(TAG + "_tutor", "mTutorCurrentTraveledDistance: " + mTutorCurrentTraveledDistance);
      Utils.d(TAG + "_tutor", "mTutorAverageSpeed: " + mTutorAverageSpeed);
    }
  }

  /**
   * @param pathList
   * @return the meters of the current path
   */
  @SuppressWarnings("unused")
  private float calculateDeltaMeter(List<Location> pathList) {
    // Sum of consecutive segment lengths in metres; an empty or single-fix list gives 0.
    float deltaMeter = 0F;
    for (int i = 0; i < (pathList.size() - 1); ++i) {
      deltaMeter += pathList.get(i).distanceTo(pathList.get(i + 1));
    }
    return deltaMeter;
  }


  /**
   * @param locations
   * @return the absolute heading difference (degrees) between the first two and the last two Locations in the list
   */
  private static float calculateDeltaHeading(List<Location> locations) {
    // Compares the heading of the first segment with the heading of the last; each heading is in
    // [-180, 180), so the difference is in [0, 360). Example: 10 and -20 give 30. Fewer than three
    // fixes give 0.
    float deltaHeading;
    if (locations != null && locations.size() >= 3) {
      final Location location0 = locations.get(0);
      final Location location1 = locations.get(1);
      final Location location2 = locations.get(locations.size() - 2);
      final Location location3 = locations.get(locations.size() - 1);
      deltaHeading = Math.abs((float) (com.google.maps.android.SphericalUtil.computeHeading(QMapUtils.getLatLngFromLocation(location0), QMapUtils.getLatLngFromLocation(location1)) - com.google.maps.android.SphericalUtil.computeHeading(QMapUtils.getLatLngFromLocation(location2),
                                                                                                                                                                        QMapUtils.getLatLngFromLocation(location3))));
      Utils.d(TAG, "deltaHeading: " + deltaHeading);
    } else {
      deltaHeading = 0;
    }
    return deltaHeading;
  }

  /**
   * Last known speed, shared by all instances; it is reused when a computed speed is negative, and
   * starts as 0.
   */
  private static float mLastSpeed;

  /**
   * Uses the stack before the new fix is pushed; a provider speed is kept and remembered, a
   * missing one is computed, and the bearing is always overwritten from the stack.
   */
  public static void fixLocationInformations(Location location) {
    if (location.hasSpeed()) {
      mLastSpeed = location.getSpeed();
    } else {
      //try to calculate speed manually if not present
      location.setSpeed(calculateCurrentSpeed(mLastLocationsStack));
    }
    //always calculate bearing
    location.setBearing(QMapUtils.calculateBearing(mLastLocationsStack));
  }

  private static float calculateCurrentSpeed(List<Location> locations) {
    // A negative result leaves mLastSpeed unchanged, so the last good speed is returned instead.
    float speed = QMapUtils.calculateSpeed(locations);
    if (speed >= 0) {
      mLastSpeed = speed;
    }
    return mLastSpeed;
  }

  @Override
  public void onConnectionSuspended(int i) {
    // Handles suspension like failure: the client is rebuilt after 3000 ms on a self-cancelling
    // timer.
    Utils.d(TAG, "onConnectionSuspended");
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        timer.cancel();
        timer.purge();
        initLocationClient();
      }
    }, TIME_BW_GOOGLE_PLAY_CONNECTION_RETRY);
  }

  /**
   * Binder for same-process clients; getService returns the enclosing instance, so callers use its
   * public methods directly.
   */
  public class LocalBinder extends Binder {
    public QMapService getService() {
      // Return this instance of QMapService so clients can call public methods
      return QMapService.this;
    }
  }
}
