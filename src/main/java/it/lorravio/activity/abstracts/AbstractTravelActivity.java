/*
 * Runs the in-travel map screen. It binds to the location service and draws the route, POI markers
 * and the recording polyline. It also reacts to service callbacks with speed camera dialogs, tutor
 * panels and spoken alerts. A travel whose route has a non-empty path id follows that route and is
 * labelled "VaD"; any other travel is a free follow labelled "Seguimi". onCreate wires the views
 * and asks for the map asynchronously, onMapReady sets up the map layers, and onServiceReady
 * starts tracking and the travel; location and POI callbacks then refresh markers and, for path
 * travels, recalculate the route on a background executor whose results are posted back through
 * handler. Every exit ends in markResumed, which stops the travel and finishes the activity,
 * sometimes after a confirmation dialog.
 */
package it.lorravio.activity.abstracts;

import org.apache.commons.lang3.StringUtils;

import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import io.telvilix.gesture.swipeview.ui.DragLayout;

import it.lorravio.LorraVioActivity;
import it.lorravio.LorraVioApplication;
import it.lorravio.activity.PathActivity;
import it.lorravio.activity.SosActivity;
import it.lorravio.activity.TravelActivity;
import it.lorravio.activity.base.LorraVioEmptyServiceActivity;
import it.lorravio.activity.travel.TravelListener;
import it.lorravio.config.AppConfig;
import it.lorravio.data.RouteBean;
import it.lorravio.links.RoutingHelper;
import it.lorravio.social.redirect.RedirectHandler;
import it.lorravio.fragment.dialog.AutoveloxDialogFragment;
import it.lorravio.fragment.dialog.ComfortDialogFragment;
import it.lorravio.fragment.dialog.FakeTravelLoggerDialogFragment;
import it.lorravio.fragment.dialog.InterruptedRecordingDialogFragment;
import it.lorravio.fragment.dialog.InterruptedTravelDialogFragment;
import it.lorravio.fragment.dialog.NewEditRouteNameDialogFragment;
import it.lorravio.fragment.dialog.POIFilterListDialogFragment;
import it.lorravio.fragment.dialog.RouteRecapDialogFragment;
import it.lorravio.fragment.dialog.RouteRecordingDialogFragment;
import it.lorravio.fragment.dialog.SaveRecordedRouteDialogFragment;
import it.lorravio.fragment.dialog.WelcomeHighwayDialogFragment;
import it.lorravio.fragment.path.PathSummaryFragment;
import it.lorravio.fragment.travel.TravelMultipleNoticeFragment;
import it.lorravio.fragment.travel.TravelSingleNoticeFragment;
import it.lorravio.fragment.travel.TutorPanelFragment;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.preferences.ConfigPreferences;
import it.lorravio.preferences.PoiFilterPreferences;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.routing.RouteDefaults;
import it.lorravio.routing.RouteMapper;
import it.lorravio.routing.SosRequester;
import it.lorravio.service.LorraVioService;
import it.lorravio.sound.AlertSoundPlayer;
import it.lorravio.truck.R;
import it.lorravio.ui.poi.card.DefaultPoiCardController;
import it.lorravio.ui.support.ComfortPanel;
import it.lorravio.ui.support.GpsWarning;
import it.lorravio.ui.support.MapMarkerUtils;
import it.obtazo.fragment.base.LorraVioMapFragment;
import it.obtazo.utils.ToastUtils;
import it.open.androidlab.ui.listener.GestureDetectorLayout;
import it.open.androidlab.ui.listener.ThrottledClickListener;
import it.open.androidlab.ui.util.TypefaceCache;
import it.open.androidlab.util.FragmentUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.listener.OnExtendedClusterMarkerClickListener;
import it.openreply.qmaplibrary.listener.OnExtendedMapClickListener;
import it.openreply.qmaplibrary.listener.OnExtendedMarkerClickListener;
import it.openreply.qmaplibrary.manager.RemoteConstantManager;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.AutoveloxBean;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.model.TutorBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.net.task.PostRouteCreateTask;
import it.openreply.qmaplibrary.preference.QMapConfiguration;
import it.openreply.qmaplibrary.utils.BackgroundExecutor;
import it.openreply.qmaplibrary.utils.DateUtils;
import it.openreply.qmaplibrary.utils.ListUtils;
import it.openreply.qmaplibrary.utils.QMapUtils;
import it.openreply.qmaplibrary.utils.StringEncoder;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the callback interfaces of the dialogs and fragments it opens, so their choices
 * (save, discard, cancel, edit, filter, POI tap) come back here and most of them end the travel
 * through markResumed.
 */
public abstract class AbstractTravelActivity extends LorraVioEmptyServiceActivity
				implements  GoogleMap.OnCameraChangeListener,
							OnMapReadyCallback,
							TravelListener,
							RoutingHelper.RoutingFacade,
							InterruptedRecordingDialogFragment.RecordingListener,
							InterruptedTravelDialogFragment.InterruptedTravelListener,
							NewEditRouteNameDialogFragment.RouteEditListener,
							POIFilterListDialogFragment.FilterChangeListener,
							RouteRecapDialogFragment.RecapListener,
							RouteRecordingDialogFragment.RouteRecordingListener,
							SaveRecordedRouteDialogFragment.SaveRecordedRouteListener,
							TravelMultipleNoticeFragment.PoiClickListener {

	public static final String LOG_TAG = AbstractTravelActivity.class.getSimpleName();
	/**
	 * Filled once in the static block further down so every spoken tutor message goes to the ring
	 * stream.
	 */
	private static final HashMap<String, String> TTS_PARAMS = new HashMap<String, String>();

	/**
	 * TRACK keeps the camera following the user and hides the track button; UNTRACK frees the
	 * camera and shows the button so the user can recentre.
	 */
	private enum TrackingState { TRACK, UNTRACK }

	/**
	 * Written only through applyTrackingState and saved in the instance state; setupMapLayers sets
	 * it to TRACK before onMapReady reapplies it.
	 */
	private TrackingState trackingState;
	/**
	 * Mirrors whether the POI markers are shown; setPoisVisible changes it only when the map is
	 * ready and the service is bound.
	 */
	private boolean poisVisible;
	/**
	 * Raised by blockSlidingLeft/blockSlidingRight, after which onInterceptSliding ignores further
	 * intercepts; it is lowered again when the drag layout reports page 0 or position 0.
	 */
	private boolean userSliding;

	/**
	 * Receives onCreate, onNewIntent, state save/restore and the service connection, and starts
	 * redirected activities.
	 */
	private RedirectHandler serviceHelper;

	/**
	 * The speed camera that was last announced; it survives recreation, so the same camera is not
	 * announced twice.
	 */
	private AutoveloxBean lastAutovelox;
	/**
	 * The tutor last seen by checkTutor; null means no tutor section is currently entered, which
	 * checkTutor uses to decide when to speak the entry message.
	 */
	private TutorBean lastTutor;

	/**
	 * Route handed back by the save dialog, kept so it survives recreation while the name dialog
	 * is open.
	 */
	private RouteBean retrievedRecordedRoute;

	/**
	 * Comes from the "intent_extra_route" extra and may be null; it is replaced by each successful
	 * recalculation.
	 */
	private RouteBean currentRoute;

	/**
	 * Private copy of the route points used only for the on-route check; set only for path travels
	 * and refreshed on each new route.
	 */
	private List<LatLng> routePoints;
	/**
	 * Consecutive failed recalculations that happened while the map fragment was attached; reset
	 * to 0 on success, and at 5 the location-driven recalculation stops.
	 */
	private int recalculateFailures;
	/**
	 * Guard that keeps more than one recalculation from running at once.
	 */
	private boolean recalculating;
	private boolean lastRoadAlert;
	/**
	 * Location at the last successful recalculation; it stays null until the first success, so
	 * until then the 200 m distance check never skips a run.
	 */
	private Location lastRecalcLocation;

	/**
	 * True after the tutor entry message was spoken; the exit message is spoken only while it is
	 * true, so an exit is never announced without an entry.
	 */
	private boolean speakingTutor;

	/**
	 * True while the footer close animation runs, so animateFooterOpen can interrupt it and
	 * animateFooterClose does not start twice.
	 */
	private boolean footerClosing;

	/**
	 * Road code of the motorway last welcomed; the welcome dialog shows once per road until the
	 * highway becomes null again.
	 */
	private String lastHighwayRoadLcd;


	/**
	 * Returns the route now shown, which after a recalculation is the server's new route rather
	 * than the one in the intent.
	 */
	public RouteBean getCurrentRoute() {
		return currentRoute;
	}

	/**
	 * Id of the selected POI, reselected after each marker refresh; the empty string means nothing
	 * is selected.
	 */
	private String selectedPoiId = "";

	/**
	 * Created on the first addListener call; it stays null while no listener has been added.
	 */
	private LinkedList<StateListener> stateListeners;


	/**
	 * The card and the marker selection are dropped before the filter is applied, so no card stays
	 * open for a marker the filter may hide.
	 */
	@Override
	public void onFilterChanged(POIConfig.Filter filter, boolean visible) {
		
		poiCard.hideCard();
		mapFragment.deselectCurrentMarker();
		
		
		MapMarkerUtils.applyFilter(mapFragment, filter, visible);
	}
	
	/**
	 * Both blocking methods raise the same flag; which method is called only records the direction
	 * chosen in onInterceptSliding.
	 */
	private void blockSlidingLeft() {
		this.userSliding = true;
	}
	
	private void blockSlidingRight() {
		this.userSliding = true;
	}

	/**
	 * Runs once the service binding is up, so every step here may call getService().
	 */
	@Override
	public void onServiceReady(final LorraVioService service) {
		super.onServiceReady(service);

		// GPX tracking is started if it is not already running; right after this, a free follow
		// travel that is tracking shows the recording panel and timer through onRecordingStopped,
		// while a path travel does not.
		if(!service.isTracking()) service.startGpxTracking();
		if(service.isTracking() && !isPathTravel())
			onRecordingStopped();
		
		// Markers and the ETA panel need the service's keep-alive data, so they are first filled
		// here rather than in onCreate.
		refreshMarkers();
		updateEtaPanel();

		startTravelTracking();

		onComfortMessageChanged(service.getComfortMessage());

    
		// The helper is told about the service before the foreground notification starts, and the
		// notification points at TravelActivity.
		serviceHelper.onServiceConnected(service);
		service.startForegroundNotification(TravelActivity.class);


		// POIs are switched on here because setPoisVisible does nothing until the service is
		// bound.
		poisVisible = true;
		setPoisVisible(poisVisible);
	}

	/**
	 * Shows the panel and binds the same message and screen label to all four comfort buttons, so
	 * each of them opens the same content.
	 */
	@Override
	public void onComfortMessageChanged(ComfortMessageBean message) {
		super.onComfortMessageChanged(message);
		comfortPanel.showPanel(message);

		// "VaD" for a path travel, "Seguimi" otherwise; the same pair labels the tracker events
		// throughout this class.
		String previousButtonName = isPathTravel() ? "VaD" : "Seguimi";

		comfortPanel.bindPanelClick(comfortMapButtonView, message, previousButtonName);

		comfortPanel.bindPanelClick(comfortSingleNoticeButton, message, previousButtonName);

		comfortPanel.bindPanelClick(comfortStreetButton, message, previousButtonName);

		comfortPanel.bindPanelClick(comfortMultipleButton, message, previousButtonName);
	}

	/**
	 * Left empty; it is registered in setupMapLayers only so camera moves have a listener.
	 */
	@Override
	public void onCameraChange(CameraPosition position) { }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map session is started only on a fresh creation, so a recreation after rotation does
		// not count as a new session.
		if (savedInstanceState == null) LorraVioApplication.getInstance().getTracker().startMapSession();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_travel);

		// The language is set to Italian only if the engine did not report an error; later speech
		// calls check tts only for null, not whether the engine started.
		tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			
			@Override
			public void onInit(int status) {
				if (status != TextToSpeech.ERROR)
					tts.setLanguage(Locale.ITALIAN);
			}
		});


		// Built with the service connector and given the saved state, so a redirect pending before
		// recreation can be restored.
		serviceHelper = new RedirectHandler(this, getServiceConnector());
		serviceHelper.onCreate(savedInstanceState);

		serviceHelper.restoreState(savedInstanceState);

		
		comfortPanel = new ComfortPanel(this);
		mapHelper = new GpsWarning(this);
		
		// May be null, for example in a free follow travel; isPathTravel accounts for that, and
		// the log line falls back to "null".
		currentRoute = (RouteBean) getIntent().getSerializableExtra("intent_extra_route");
		LorraVioApplication.getInstance().getLogger().logInfo("TA - pathId: " + (isPathTravel() ? currentRoute.getPathId() : "null"));
		LorraVioApplication.getInstance().getLogger().logInfo("TA - route: " + currentRoute);

		menuHandle = findViewById(R.id.actionbar_menu_handle);
		actionBarContainer = findViewById(it.obtazo.R.id.action_bar_container);
		actionBarTitle = TextView.class.cast(findViewById(R.id.actionbar_title));
		loadingView = findViewById(R.id.content_loading);
		loadingIcon = findViewById(R.id.loading_icon);
		noEtaView = findViewById(R.id.content_no_eta);
		etaView = findViewById(R.id.content_eta);
		noEtaIcon = ImageView.class.cast(findViewById(R.id.content_no_eta_icon));
		etaIcon = ImageView.class.cast(findViewById(R.id.content_eta_icon));
		etaText = TextView.class.cast(findViewById(R.id.travel_current_eta));
		clockText = TextView.class.cast(findViewById(R.id.travel_current_clock));
		arrivalDistanceText = TextView.class.cast(findViewById(R.id.travel_current_distance_2_arrival));
		fakeTutorView = findViewById(R.id.fake_view_tutor);
		fakeTutorRecordView = findViewById(R.id.fake_view_tutor_record);
		fakeTutorMultiplePoiView = findViewById(R.id.fake_view_tutor_multiple_poi_list);
		tutorWarningContainer = findViewById(R.id.tutor_warning_container);
		tutorMessageContainer = findViewById(R.id.tutor_message_container);

		tutorPanel = (TutorPanelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_tutor);
		mapFragment =  (LorraVioMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
		multipleNoticeFragment = (TravelMultipleNoticeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_multiple_notice);
		singleNoticeFragment = (TravelSingleNoticeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_single_notice);
		dragLayout = (DragLayout)findViewById(R.id.drag_layout);
		multipleNoticesContainer = findViewById(R.id.fragment_container_multiple_notices);
		singleNoticeContainer = findViewById(R.id.fragment_container_single_notice);
		topIconsContainer = findViewById(R.id.travel_top_icons_container);
		trackButton = (ImageButton) findViewById(R.id.map_btn_track);
		sosButton = findViewById(R.id.home_btn_sos);
		poiSwitchButton = (ImageButton) findViewById(R.id.map_btn_poi_switch);
		poiPanelButton = (ImageButton) findViewById(R.id.map_btn_poi_panel);
		gestureLayout = (GestureDetectorLayout) findViewById(R.id.gesture_detector);
		mapHighContainer = findViewById(R.id.map_high_container);
		footerContainer = findViewById(R.id.footer_container);
		recalculateButton = findViewById(R.id.btn_recalculate);
		fakeFooterMapView = findViewById(R.id.fake_view_footer_map);
		fakeFooterTravelView = findViewById(R.id.fake_view_footer_travel_multiple);

		recordingInfoContainer = (LinearLayout) findViewById(R.id.recording_info_container);
		timerChronometer = (Chronometer) findViewById(R.id.timer_record);
		timerChronometer.setTypeface(TypefaceCache.loadTypeface(this, "font/Helvetica_Reg.ttf"));
		distanceRecordText = (TextView) findViewById(R.id.distance_record);
		comfortMultipleButton = (ImageButton) findViewById(R.id.comfort_btn_travel_multiple_notice);
		comfortSingleNoticeButton = (ImageButton) findViewById(R.id.comfort_btn_travel_single_notice);
		comfortStreetButton = (ImageButton) findViewById(R.id.comfort_btn_street_single_notice);
		comfortMapButtonView = findViewById(R.id.comfort_btn_travel_map);
		poiCardContainer = (ViewGroup) findViewById(R.id.poi_info_card_container);

		// Built after mapFragment is looked up because the card controller needs it along with the
		// service connector and the screen label.
		poiCard = new DefaultPoiCardController(this, poiCardContainer, mapFragment, getServiceConnector(), isPathTravel() ? "VaD" : "Seguimi");

		menuHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LorraVioApplication.getInstance().getTracker().trackFollowCloseTopbar(isPathTravel());
				AbstractTravelActivity.this.onBackPressed();
			}
		});

		// A manual recalculation passes false, which skips both the 200 m distance check and the
		// 5-failure limit.
		recalculateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recalculateRoute(false);
			}
		});

		// Page positions follow logNavigationTap: 0 is the map, 1 the POI list and 2 the single
		// POI view.
		DragLayout.OnSideSlidingListener dragListener = new DragLayout.OnSideSlidingListener() {

			@Override
			public void onEndRightSliding() { }

			@Override
			public void onEndLeftSliding() { }

			@Override
			public void onMiddleSliding(int page) {
				if(page == 0) userSliding = false;
			}

			// Example: page 0 and position 1 gives page <= position, so blockSlidingLeft runs;
			// userSliding is then true and later intercepts return early until position 0 or page
			// 0 lowers it.
			@Override
			public void onInterceptSliding(int page, int position) {
				if(position == 0) userSliding = false;
				if(userSliding) return;
				if(page <= position) {
					blockSlidingLeft();
				} else {
					blockSlidingRight();
				}
			}

			// Starting to drag away from the map recentres the camera and resumes tracking, but
			// only if the service knows a last position.
			@Override
			public void onViewCaptured(int position) {
				if (position > 0) {

					if (LorraVioService.getLastPosition() != null) {

						mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLng(LorraVioService.getLastPosition()));

						mapFragment.setMyLocationExtendedEnabled(true, QMapConfiguration.getMyLocationCustomMarkerSpeed(), R.drawable.map_mark_posizione_3_inviaggio);
						applyTrackingState(TrackingState.TRACK);
					}
				}
			}

			// Releasing on a page other than the map stops the location marker and tracking and
			// hides the card; the notice fragments and the screen log update for every position.
			@Override
			public void onViewReleased(int position) {
				if (position > 0) {
					mapFragment.setMyLocationExtendedEnabled(false, 0, 0);
					applyTrackingState(TrackingState.UNTRACK);

					poiCard.hideCard();
				}

				showNoticeFragment(position);
				logNavigationTap(position);
			}
		};

		// The spinner rotates forever but stays hidden until showLoading runs during a
		// recalculation.
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
		rotate.setRepeatCount(Animation.INFINITE);
		loadingIcon.startAnimation(rotate);
		hideLoading();

		dragLayout.setOnSideSlidingListener(dragListener);

		setupGestureLayout();

		// Opens only while bound, because the message is read from the service.
		comfortMultipleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getServiceConnector().isBound()) {
					ComfortDialogFragment
							.newInstance(getServiceConnector().getService().getComfortMessage())
							.show(getSupportFragmentManager(), ComfortDialogFragment.TAG);
				}
			}
		});

		tutorMessageContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideTutorMessage();
			}
		});


		// A path travel keeps its own copy of the route points for isOnRoute and uses the "vai"
		// icons; a free follow uses the "seguimi" icons.
		if (isPathTravel()) {
			routePoints = ListUtils.copy(currentRoute.getDecodedPoints());
			etaIcon.setImageResource(R.drawable.vai);
			noEtaIcon.setImageResource(R.drawable.vai);
		} else {
			etaIcon.setImageResource(R.drawable.seguimi);
			noEtaIcon.setImageResource(R.drawable.seguimi);
		}

		// In tutor demo mode the tutor message appears 5000 ms after creation, without any real
		// tutor.
		if (AppConfig.TUTOR_DEMO_MODE) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showTutorMessage();
				}
			}, 5000L);
		}

		// With travel logging on, tapping either ETA view opens the travel logger dialog.
		if(Constants.TRAVEL_LOG_ENABLE) {
			View.OnClickListener openFakeRouteLogger = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FakeTravelLoggerDialogFragment.newInstance()
						.show(getSupportFragmentManager(), FakeTravelLoggerDialogFragment.TAG);
				}
			};

			noEtaView.setOnClickListener(openFakeRouteLogger);
			etaView.setOnClickListener(openFakeRouteLogger);

		}

		// The map is requested last so onMapReady finds every view, listener and the card
		// controller already set up.
		mapFragment.getExtendedMapAsync(this);
	}

	/**
	 * The compass is turned off before the layers are set; on a recreation tracking is always
	 * forced back to TRACK.
	 */
	@Override
	public void onMapReady(final GoogleMap extendedGoogleMap) {
		extendedGoogleMap.getUiSettings().setCompassEnabled(false);
		setupMapLayers();

		if (isFirstCreation()) applyTrackingState(trackingState);
		else applyTrackingState(TrackingState.TRACK);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		serviceHelper.onNewIntent(intent);
	}



	/**
	 * The keys mirror onSaveInstanceState; despite their "_id" suffix, the two keys hold whole
	 * serialized beans.
	 */
	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		trackingState = (TrackingState) savedInstanceState.getSerializable("persistence_key_state");
		selectedPoiId = savedInstanceState.getString("persistence_current_selected_poi_id");

		lastAutovelox = (AutoveloxBean) savedInstanceState.getSerializable("persistence_current_autovelox_id");
		lastTutor = (TutorBean) savedInstanceState.getSerializable("persistence_current_tutor_id");

		retrievedRecordedRoute = (RouteBean) savedInstanceState.getSerializable("persistence_retrieved_recorded_route");
	}

	/**
	 * Besides this class's own state, the redirect helper writes its own state into the same
	 * bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {

			outState.putSerializable("persistence_key_state", trackingState);
			outState.putString("persistence_current_selected_poi_id", selectedPoiId);

			outState.putSerializable("persistence_current_autovelox_id", lastAutovelox);
			outState.putSerializable("persistence_current_tutor_id", lastTutor);

			outState.putSerializable("persistence_retrieved_recorded_route", retrievedRecordedRoute);

			serviceHelper.saveState(outState);
		}
	}

	/**
	 * On a restart with the service already bound the travel is restarted here, because
	 * onServiceReady will not run again; the GPS warning and the toast appear whenever location is
	 * off.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (getServiceConnector().isBound()) startTravelTracking();

		mapHelper.showIfGpsOff();
		if(!LorraVioService.isLocationAvailable()) ToastUtils.mkTextAndShow(this, it.obtazo.R.string.toast_gps_interrupt);
	}

	/**
	 * Logs the screen of the page now shown and, for a path travel, the route length on each
	 * resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		logNavigationTap(dragLayout.getCurrentItem());

		if (isPathTravel()) LorraVioApplication.getInstance().getTracker().trackSetRouteLength(currentRoute.getDistance());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any speech in progress when the screen leaves the foreground; the engine itself is
		// released only in onDestroy.
		if(tts != null) tts.stop();
	}

	@Override
	public void onStop() {
		// POIs are hidden and the comfort panel removed before super.onStop; onServiceReady shows
		// the POIs again.
		if(poisVisible) setPoisVisible(false);
		comfortPanel.removePanel();
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(tts != null) tts.shutdown();
	}




	/**
	 * Requires a bound service; a free follow travel passes an empty path id.
	 */
	private void startTravelTracking() {
		getServiceConnector().getService().startOrUpdateTravel(isPathTravel() ? currentRoute.getPathId() : "");
	}


	/**
	 * Example: a free follow travel bound with 400 m recorded is neither long nor a path, so it
	 * redirects at once; with 1500 m recorded while tracking, the recording dialog asks first; a
	 * path travel without a long recording gets the travel dialog.
	 */
	@Override
	public void route(RoutingHelper.Route route) {
		Logger.debug(LOG_TAG, "internal routing: " + route);
		if (hasLongTravel() || isPathTravel()) {
			if (hasLongTravel() && getServiceConnector().getService().isTracking()) {
				InterruptedRecordingDialogFragment.newInstance(route)
						.show(getSupportFragmentManager(), InterruptedRecordingDialogFragment.TAG);
			} else {
				InterruptedTravelDialogFragment
						.newInstance(route)
						.show(getSupportFragmentManager(), InterruptedTravelDialogFragment.TAG);
			}
		} else {
			routeToInternalActivity(route);
		}
	}


	/**
	 * The redirect starts first, then markResumed stops the travel and finishes this screen.
	 */
	private void routeToInternalActivity(RoutingHelper.Route route) {
		serviceHelper.startActivityWithRedirect(LorraVioActivity.class, route, true);

		markResumed();
	}

	private void showFooter() {
		animateFooterOpen();
	}

	private void hideFooter() {
		animateFooterClose();
	}




	/**
	 * The camera may move twice: first to any last position, then to zoom 15 if that position is
	 * not the library's default position. Tracking turns on before a path travel's route line is
	 * drawn.
	 */
	private void setupMapLayers() {
		mapFragment.enableTrafficOverlay(true);
		mapFragment.setClusteringEnabled(true);
		mapFragment.setMarkerVisibilityByZoom(QMapConfiguration.getPOIConfig());

		if(LorraVioService.getLastPosition() != null) {
			mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLng(LorraVioService.getLastPosition()));
		}

		mapFragment.setMyLocationExtendedEnabled(true, QMapConfiguration.getMyLocationCustomMarkerSpeed(), R.drawable.map_mark_posizione_3_inviaggio);
		applyTrackingState(TrackingState.TRACK);
		if(isPathTravel()) mapFragment.addPath(currentRoute.getDecodedPoints(), "tag_route_path");

		LatLng lastKnownPosition = LorraVioService.getLastPosition();

		if (lastKnownPosition != null && !lastKnownPosition.equals(Constants.POSITION_DEFAULT))
			mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngZoom(lastKnownPosition, 15.0f));

		// A cluster tap frees the camera so the map can zoom onto the cluster without being pulled
		// back to the user.
		mapFragment.setOnExtendedClusterMarkerClickListener(new OnExtendedClusterMarkerClickListener() {

			@Override
			public boolean onExtendedClusterMarkerClick(Marker clusterMarker) {
				applyTrackingState(TrackingState.UNTRACK);
				return false;
			}
		});

		// Returns true after showing the card, so this handler replaces the map's own marker
		// behaviour; the gesture layout is re-armed so a later drag closes the card.
		mapFragment.setOnExtendedMarkerClickListener(new OnExtendedMarkerClickListener() {

			@Override
			public boolean onExtendedMarkerClick(Marker currentMarker, POI currentPoi, Marker previousMarker, POI previousPoi) {
                poiCard.showPoiCard(currentPoi);
				setupGestureLayout();
				return true;
			}
		});

		// Any tap on the map outside a marker closes the POI card.
		mapFragment.setOnExtendedMapClickListener(new OnExtendedMapClickListener() {

			@Override
			public void onExtendedMapClick(LatLng position, Marker lastCurrentPoiMarker, POI lastCurrentPoi) {

				poiCard.hideCard();
			}
		});

		mapFragment.setOnCameraChangeListener(this);

		setupMapButtons();

		MapMarkerUtils.updateMarkersVisibility(mapFragment);

		// Tile handling follows the "filtro_SAT" filter preference.
		mapFragment.updateMapTilesManagement(PoiFilterPreferences.isFilterEnabled(this, "filtro_SAT"));
	}

	/**
	 * poisVisible is set before setPoisVisible so a call that returns early still leaves the field
	 * true.
	 */
	private void setupMapButtons() {

		poisVisible = true;
		setPoisVisible(true);

		sosButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToSection(SosActivity.SOS_EVENT);
			}
		});

		// Throttled to one tap per 1000 ms so a double tap does not open two filter dialogs.
		poiPanelButton.setOnClickListener(new ThrottledClickListener(1000L) {

			@Override
			public void onClick(View view) {
				super.onClick(view);

				LorraVioApplication.getInstance().getTracker().trackMapFiltersTap(isPathTravel() ? "VaD" : "Seguimi");
				POIFilterListDialogFragment.newInstance(null).show(getSupportFragmentManager(), POIFilterListDialogFragment.TAG);
			}
		});

		// Toggles the state. Going back to TRACK needs a known position: without one, the camera
		// does not move and the state stays UNTRACK.
		trackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				poiCard.hideCard();
				switch (trackingState) {
					case TRACK:
						LorraVioApplication.getInstance().getTracker().trackUserCenterSwitch(isPathTravel() ? "VaD" : "Seguimi", false);
						applyTrackingState(TrackingState.UNTRACK);
						break;

					case UNTRACK:
						LorraVioApplication.getInstance().getTracker().trackUserCenterSwitch(isPathTravel() ? "VaD" : "Seguimi", true);
						LatLng currentPosition = LorraVioService.getLastPosition();
						if (currentPosition != null) {
							mapFragment.getExtendedMap().animateCamera(CameraUpdateFactory.newLatLng(currentPosition));
							applyTrackingState(TrackingState.TRACK);
						}
						break;
				}
			}
		});
	}

	/**
	 * Re-registers the drag listener on each call. Any user drag drops the selected marker and its
	 * card and stops tracking, so the camera does not fight the user.
	 */
	private void setupGestureLayout() {
		gestureLayout.beginTracking(true);
		gestureLayout.setUserDragEventListener(new GestureDetectorLayout.UserDragEventListener() {

			@Override
            public void onDragStarted() {
				if (mapFragment.getCurrentSelectedMarker() != null) {
					mapFragment.deselectCurrentMarker();
					poiCard.hideCard();
				}

				applyTrackingState(TrackingState.UNTRACK);
			}
		});
	}




	/**
	 * A path summary request opens PathActivity and ends this travel; an SOS request stays on this
	 * screen.
	 */
	@Override
	public void switchToSection(String eventName, Object... params) {
		super.switchToSection(eventName, params);
		if (PathSummaryFragment.TAG.equals(eventName)) {
			PathActivity.start(this, eventName, params);

			markResumed();
		} else if (SosActivity.SOS_EVENT.equals(eventName)) {
			SosRequester.requestSos(this, handler, getServiceConnector());
		}
	}

	/**
	 * POIs of type "local" are ignored. Any other POI gets the camera at zoom 16 with its marker
	 * and card, tracking stops, and after 400 ms the drag layout slides back to the map page; the
	 * sliding block is raised even when mapFragment is null.
	 */
	@Override
	public void onPoiClick(View container, final POI poi) {
		if(!"local".equals(poi.getType())) {
			LorraVioApplication.getInstance().getTracker().trackPoiListItemSelect(isPathTravel(), poi.getType());

			if(mapFragment != null) {
				mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngZoom(RouteMapper.getLatLngFromPOI(poi), 16.0f));
				mapFragment.selectMarkerByPOI(poi);
				poiCard.showPoiCard(poi);
				setupGestureLayout();
				applyTrackingState(TrackingState.UNTRACK);
				mapFragment.setMyLocationExtendedEnabled(true, QMapConfiguration.getMyLocationCustomMarkerSpeed(), R.drawable.map_mark_posizione_3_inviaggio);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						dragLayout.smoothSlideToPage(0);
					}
				}, 400L);
			}

			blockSlidingLeft();
		}
	}



	/**
	 * Every exit path from the screen goes through here: the travel is stopped first, then the
	 * activity finishes.
	 */
	public void markResumed() {
		stopTravelIfActive();

		finish();
	}

	/**
	 * Does nothing unless bound. The session end and the recorded distance are reported before
	 * stopTravel, and a tracking still running afterwards is reset.
	 */
	public void stopTravelIfActive() {
		if (getServiceConnector().isBound()) {
			LorraVioApplication.getInstance().getTracker().endMapSession(isPathTravel());
			LorraVioApplication.getInstance().getTracker().trackDoneRouteLength(isPathTravel(), (long)getServiceConnector().getService().getRecordingDistance());

			getServiceConnector().getService().stopTravel();

			if (getServiceConnector().getService().isTracking()) getServiceConnector().getService().resetTracking();
		}
	}


	// From a location update the route is recalculated only after moving more than 200 m since the last
	// recalculation, and not at all after 5 consecutive failures.
	private synchronized void recalculateRoute(final boolean fromLocation) {
		// Returns at once while a run is in flight, so repeated location fixes do not queue
		// several server requests.
		if(recalculating) return;
		final Location location = LorraVioService.getLastLocation();

		if(fromLocation) {
			// Example: 150 m from the last successful recalculation returns here; 250 m goes on. A
			// null location or no earlier success skips this check.
			if(location != null && lastRecalcLocation != null && location.distanceTo(lastRecalcLocation) <= 200.0f) return;
			// After 5 failures, location fixes only show the footer and hide the spinner, leaving
			// further retries to the manual button.
			if(recalculateFailures >= 5) {
				showFooter();
				hideLoading();
				return;
			}
		}

		recalculating = true;
		BackgroundExecutor.getInstance().exec(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread. A location-driven run first checks whether the user is
				// still within tolerance of the route; if so, it clears the flag and the spinner
				// and stops without any server call.
				if(fromLocation) {
					boolean onRoute = isOnRoute(location);
					handler.post(new Runnable() {

						@Override
						public void run() {
							hideFooter();
						}
					});
					if(onRoute) {
						recalculating = false;
						handler.post(new Runnable() {

							@Override
							public void run() {
								hideLoading();
							}
						});
						return;
					}
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							hideFooter();
						}
					});
				}

				LatLng endPoint = null;

				// The destination is the last decoded point of the current route, read while
				// holding that list's monitor.
				synchronized (currentRoute.getDecodedPoints()) {
					endPoint = currentRoute.getDecodedPoints().get(currentRoute.getDecodedPoints().size() - 1);
				}

				final String gpx;

				// The service's recent location history is encoded as GPX under the stack's
				// monitor and sent as the track the new route should start from.
				synchronized (LorraVioService.getLastLocationStack()) {
					gpx = StringEncoder.encodeGpx(getApplicationContext(), RouteMapper.getCooPointListFromLocationList(LorraVioService.getLastLocationStack()));
				}

				handler.post(new Runnable() {

					@Override
					public void run() {
						showLoading();
					}
				});

				// The flag was raised before this run started, and a run that ends early at
				// "onRoute" clears it, so it never blocks later calls.
				recalculating = true;
				QMapApplication.self().getInternalLogger().logInfo("rpa", "RPA performed on location " + location);
				postRecalculate(endPoint, gpx, fromLocation);
			}
		});
	}

	/**
	 * Posts the GPX and the destination to the route creation service; every callback clears
	 * recalculating, and UI work is posted through handler.
	 */
	private void postRecalculate(LatLng endPoint, String gpx, final boolean fromLocation) {
		NetworkService.getInstance().postCreatePath(gpx, endPoint, new PostRouteCreateTask.PostRouteCreateListener() {

			@Override
			public void onPerformed(RoutingData result) {
				onRouteRetrieved(result);
			}

			// A success replaces the route, resets the failure count and moves the 200 m reference
			// to the current location. The service and the drawn path are updated only if the map
			// fragment is attached and the service is bound.
			public void onRouteRetrieved(RoutingData routingData) {
				currentRoute = RouteMapper.toRoute(routingData);

				recalculating = false;
				recalculateFailures = 0;
				lastRecalcLocation = LorraVioService.getLastLocation();

				routePoints = ListUtils.copy(currentRoute.getDecodedPoints());

				if (FragmentUtils.isAttached(mapFragment) && getServiceConnector().isBound()) {
					if(Constants.TRAVEL_LOG_ENABLE)
						QMapApplication.self().getInternalLogger().logSuccess("rpa", "RPA retrieved OK [pathId: " + currentRoute.getPathId() + "]");

					getServiceConnector().getService().startOrUpdateTravel(currentRoute.getPathId());
					handler.post(new Runnable() {

						@Override
						public void run() {
							updateEtaPanel();
							hideLoading();

							if (mapFragment.isAdded()) {

								// The old path is removed under the same tag before the new one is
								// drawn, so only one route line exists.
								mapFragment.removePath("tag_route_path");
								mapFragment.addPath(currentRoute.getDecodedPoints(), "tag_route_path");
							}
						}
					});
				}
			}

			// Failures count only while the map fragment is attached. A location-driven run
			// retries at once through recalculateRoute(true), which may return early because of
			// the distance check or the 5-failure limit; a manual run shows the footer and a
			// toast.
			@Override
			public void onFailed(final int status) {
				Logger.debug(LOG_TAG, "recalculate fake failure: status -> " + status);
				recalculating = false;
				if(Constants.TRAVEL_LOG_ENABLE) {
					QMapApplication.self().getInternalLogger().logErr("rpa", "RPA retrieved KO [statusCode: " + status + "]");
				}

				if(FragmentUtils.isAttached(mapFragment)) {
					recalculateFailures++;

					handler.post(new Runnable() {

						@Override
						public void run() {
							if (fromLocation) {
								hideLoading();
								recalculateRoute(fromLocation);
							}
							else {
								hideLoading();
								showFooter();
								ToastUtils.mkTextAndShow(AbstractTravelActivity.this, it.obtazo.R.string.toast_recalculate_failure);
							}
						}
					});
				}
			}

			// Same handling as the status-code failure, for a thrown error, which may be null.
			@Override
			public void onFailed(final Throwable th) {
				Logger.debug(LOG_TAG, "recalculate fake failure: " + (th == null ? "null" : th.getMessage()));
				recalculating = false;
				if(Constants.TRAVEL_LOG_ENABLE) {
					QMapApplication.self().getInternalLogger().logErr("rpa", "RPA retrieved KO [reason: " + (th == null ? "null" : th.getMessage()) + "]");
				}

				if(FragmentUtils.isAttached(mapFragment)) {
					recalculateFailures++;

					handler.post(new Runnable() {

						@Override
						public void run() {
							if (fromLocation) {
								hideLoading();
								recalculateRoute(fromLocation);
							}
							else {
								hideLoading();
								showFooter();
								ToastUtils.mkTextAndShow(AbstractTravelActivity.this, it.obtazo.R.string.toast_recalculate_failure);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Tolerance comes from the remote constant "ricolcoloTolleranza", 300 if it is not set, and is
	 * checked against the private copy of the route points.
	 */
	private boolean isOnRoute(Location location) {
		int d = RemoteConstantManager.getIntById("ricolcoloTolleranza", 300);
		if(Constants.TRAVEL_LOG_ENABLE) {
		}
		boolean inRoute = RouteMapper.isDistancePoint2PathMixedMinorOf(RouteMapper.getLatLngFromLocation(location), routePoints, d, true);

		if (Constants.TRAVEL_LOG_ENABLE) {
			QMapApplication.self().getInternalLogger().logInfo("rpa",
					"rpa distance check: " + inRoute + " (max " + d + ")"
							+ "\ncurrent position: (" + location.getLatitude() + ", " + location.getLongitude() + ")"
							+ "\nroute points number -> " + routePoints.size() + " / " + getCurrentRoute().getDecodedPoints().size());
		}


		return inRoute;
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}



	/**
	 * With no keep-alive yet, an empty list is passed; otherwise a copy of the keep-alive POIs is
	 * used. The selected POI id is looked up in that copy and reselected after the markers are
	 * replaced.
	 */
	private synchronized void refreshMarkers() {
		List<POI> pois = Collections.synchronizedList( getServiceConnector().getService().getLastKeepAlive() == null ?
				new LinkedList<POI>() : new LinkedList<POI>(getServiceConnector().getService().getCurrentKeepAlivePOIList()));
		mapFragment.updateMarkers(pois, -1, true);

		if(!StringUtils.isEmpty(selectedPoiId)) {
			POI poi = RouteMapper.getPOIFromListById(selectedPoiId, pois);
			mapFragment.selectMarkerByPOI(poi);
		}
	}

	/**
	 * The service list is copied under its own lock; passing an empty list when not visible clears
	 * these markers.
	 */
	private synchronized void refreshPoiMarkers(boolean visible) {
		List<POI> pois;
		synchronized (getServiceConnector().getService().getAggregatedPOIList()) {
			pois = visible ? new LinkedList<POI>(getServiceConnector().getService().getAggregatedPOIList()) : new LinkedList<POI>();
		}
		mapFragment.updateMarkers(pois, QMapConfiguration.getPOIConfig());
	}

	/**
	 * TRACK passes the current zoom cast to int, for example 15.7 gives 15. UNTRACK installs a
	 * callback that switches back to TRACK when the map fragment calls it.
	 */
	private void applyTrackingState(TrackingState state) {
		trackingState = state;

		switch(state) {

			case TRACK:
				if(mapFragment != null) {
					mapFragment.setMyLocationTrackingEnabled(true, QMapConfiguration.getMyLocationCustomMarkerSpeed(), (int)mapFragment.getExtendedMap().getCameraPosition().zoom);
				}
				setupGestureLayout();
				trackButton.setVisibility(View.GONE);
				break;

			case UNTRACK:
				if(mapFragment != null)
					mapFragment.setMyLocationTrackingEnabled(false, true, QMapConfiguration.getMyLocationCustomMarkerSpeed(), 0.0f, new Runnable() {

						@Override
						public void run() {
							applyTrackingState(TrackingState.TRACK);
						}
					});
				trackButton.setVisibility(View.VISIBLE);
				break;
		}
	}



	/**
	 * The list passed in is ignored; setPoisVisible reads the aggregated list from the service
	 * again.
	 */
	@Override
	public synchronized void onPoisChanged(final List<POI> pois) {
		if(poisVisible)
			setPoisVisible(poisVisible);
	}

	@Override
	public synchronized void onTravelPoisChanged(List<POI> travelPoiList, Highway highway, boolean roadAlert) {
		// Example: entering network road A shows the welcome once; later updates on A show
		// nothing; A, then null, then A again shows it twice. A non-null highway off the network
		// leaves the stored code unchanged.
		if(highway != null && highway.isNetworkAspi() && (lastHighwayRoadLcd == null || !lastHighwayRoadLcd.equals(highway.getRoadLcd()))) {
			LorraVioApplication.getInstance().getTracker().trackMotorwayEntry(isPathTravel());
			WelcomeHighwayDialogFragment.newInstance(highway.getName()).show(getSupportFragmentManager(), WelcomeHighwayDialogFragment.TAG);
			lastHighwayRoadLcd = highway.getRoadLcd();
		} else if(highway == null) {
			lastHighwayRoadLcd = null;
		}

		// For a path travel the markers are refreshed here unless the always-refresh setting
		// already refreshes them on each location fix.
		if(isPathTravel() && !AppConfig.ALWAYS_REFRESH_KEEP_ALIVE_MARKERS)
			refreshMarkers();
		
		// Whatever roadAlert is, a path travel ends this block with firstHighwayLoad false.
		if(isPathTravel() ) {
			if(roadAlert) {
				if(firstHighwayLoad) {
					firstHighwayLoad = false;
				}
				
			} else  {
				if(roadAlert || firstHighwayLoad) {
					firstHighwayLoad = false;
				}
				
			}
		}

		updateEtaPanel();

		lastRoadAlert = roadAlert;


		// A POI update also counts as a chance to recalculate, subject to the same distance and
		// failure checks.
		if(isPathTravel())
			recalculateRoute(true);
	}

	/**
	 * Ignored until bound. The speed camera and tutor checks run before the map work.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if(getServiceConnector().isBound()) {
			checkAutovelox(LorraVioService.getLastPosition());
			checkTutor();

			if(recordingInfoContainer.getVisibility() == View.VISIBLE) {
				// Metres shown as km with one decimal in the default locale, for example 12345
				// shows 12.3 Km.
				float distance = getServiceConnector().getService().getRecordingDistance() / 1000.0f;
				distanceRecordText.setText(String.format("%.1f", distance) + " Km");
			}

			if(mapFragment != null) {
				if(isPathTravel() || AppConfig.ALWAYS_REFRESH_KEEP_ALIVE_MARKERS)
					refreshMarkers();

				if(isPathTravel()) {
					recalculateRoute(true);
					updateArrivalDistance();
				}

				refreshRecordingPolyline();
			}
		}
	}

	private void refreshRecordingPolyline() {
		// The polyline is removed first, so at most one polyline with this tag exists. It is drawn
		// again only while a track is being recorded and has its first points.
		mapFragment.removePolyline("tag_recording_path");
		
		if(getServiceConnector().getService().isTracking() && getServiceConnector().getService().getTrackLatLngs() != null) {

			
			mapFragment.addPolyline(getServiceConnector().getService().getTrackLatLngs()
					, "tag_recording_path"
					, getResources().getColor(R.color.main_app_color_40)
					, 0
					, R.dimen.path_recorded_polyline_width
					, 0
					, 900);
		}
	}



	/**
	 * The speed camera dialog now shown, or null; each path that dismisses it also clears the
	 * field.
	 */
	private AutoveloxDialogFragment autoveloxDialog;

	/**
	 * Example with a 300 m warning distance: camera A at 250 m opens a dialog; A again at 280 m
	 * only logs; at 350 m the dialog closes; back at 290 m nothing is shown, because lastAutovelox
	 * still equals A.
	 */
	private void checkAutovelox(LatLng currentMapPosition) {

		AutoveloxBean autovelox = getServiceConnector().getService().getNearestAutovelox();

		if(autovelox == null) {

			if(autoveloxDialog != null) {

				autoveloxDialog.dismissAllowingStateLoss();
				autoveloxDialog = null;
			}

		} else {

			// The warning distance is derived from the camera itself together with the configured
			// monitor distance and time limit.
			float warningDistance = QMapUtils.getAutoveloxWarningDistance(autovelox, ConfigPreferences.getMonitorDistanceAutovelox(), ConfigPreferences.getTimeLimitAutovelox());

			boolean isInAutoverlox = QMapUtils.distancePOI2point(autovelox, currentMapPosition) <= warningDistance;

			if(isInAutoverlox) {
				if(!autovelox.equals(lastAutovelox)) {
					lastAutovelox = autovelox;

					if(PreferencesManager.getInstance().getFlag(PreferencesManager.FlagKey.AUTOVELOX_AND_TUTOR)) {
						// The alert sound plays only when the speed camera and tutor alert flag is
						// on; the dialog shows either way.
						AlertSoundPlayer.getInstance().playAlert(getResources().getInteger(it.obtazo.R.integer.alert_sound_id), 0f);
					}

					if(autoveloxDialog != null) {
						autoveloxDialog.dismissAllowingStateLoss();
						autoveloxDialog = null;
					}

					autoveloxDialog = AutoveloxDialogFragment.newInstance(lastAutovelox);
					autoveloxDialog.show(getSupportFragmentManager(), LOG_TAG);
				} else {
					Logger.debug(LOG_TAG, "autovelox corrente non modificato: " + autovelox);
				}
			} else {

				if(autoveloxDialog != null) {
					autoveloxDialog.dismissAllowingStateLoss();
					autoveloxDialog = null;

				}
			}
		}
	}

	/**
	 * isEnter means a tutor other than the last one; isOut means no tutor was active before. The
	 * entry message is spoken only when both hold, that is on entering from no tutor.
	 */
	public void checkTutor(){

		TutorBean currentTutor = getServiceConnector().getService().getCurrentTutor();

		if(currentTutor != null) {
			boolean isEnter = !currentTutor.equals(lastTutor);
			boolean isOut = lastTutor == null;

			// This runs while the panel is not enabled or a new tutor appears. The average speed
			// tracking is restarted, then the panel is either reset, when the tutor is already
			// passed, or filled with the new tutor.
			if(!tutorPanel.isEnabled() || isEnter){

				if (PreferencesManager.getInstance().getFlag(PreferencesManager.FlagKey.SPEAKER) && isOut && isEnter && tts != null) {
					speakingTutor = true;
					tts.speak(getString(R.string.travel_tutor_enter), TextToSpeech.QUEUE_FLUSH, TTS_PARAMS);
				}

				lastTutor = currentTutor;

				synchronized (this) {
					getServiceConnector().getService().stopTutorSpeedAverageTracking();
					getServiceConnector().getService().startTutorSpeedAverageTracking();
				}

				if(tutorPanel.isEnabled() && isTutorPassed(lastTutor)){

					// The exit message needs a tutor before this one and an entry already spoken.
					if (PreferencesManager.getInstance().getFlag(PreferencesManager.FlagKey.SPEAKER) && !isOut && isEnter && tts != null && speakingTutor) {
						speakingTutor = false;
						tts.speak(getString(R.string.travel_tutor_exit), TextToSpeech.QUEUE_FLUSH, TTS_PARAMS);
					}

					openTutorPanel();
				}
				else
				{
					showTutor(currentTutor, true);
				}

  			}
		}

		// With no current tutor, the panel is reset only if the service also reports the last
		// tutor's section gone; lastTutor is then cleared, so the next tutor counts as an entry.
		if(tutorPanel.isEnabled() && currentTutor == null && getServiceConnector().getService().isOtherTutorAbsent(lastTutor)) {

			if (PreferencesManager.getInstance().getFlag(PreferencesManager.FlagKey.SPEAKER) && lastTutor != null && tts != null && speakingTutor) {
				speakingTutor = false;
				tts.speak(getString(R.string.travel_tutor_exit), TextToSpeech.QUEUE_FLUSH, TTS_PARAMS);
			}

			lastTutor = null;
			openTutorPanel();
		}
	}

	/**
	 * Does nothing, not even updating the field, until the map exists and the service is bound.
	 * Hiding also drops the selection and any itineraries, and both marker sets are refreshed at
	 * the end.
	 */
	private void setPoisVisible(boolean poisVisible) {
		if(mapFragment != null && mapFragment.getMap() != null && getServiceConnector().isBound()) {
			this.poisVisible = poisVisible;
			if(poisVisible) {

				LorraVioApplication.getInstance().getTracker().trackMapPoiGeneralSwitch(isPathTravel(), true);
				poiPanelButton.setVisibility(View.VISIBLE);
			} else {

				LorraVioApplication.getInstance().getTracker().trackMapPoiGeneralSwitch(isPathTravel(), false);
				if(mapFragment != null) {
					mapFragment.deselectCurrentMarker();
					mapFragment.removeAllItinerary();
				}
				poiPanelButton.setVisibility(View.GONE);
			}

			poiSwitchButton.setSelected(this.poisVisible);

			refreshPoiMarkers(this.poisVisible);
			refreshMarkers();
		}
	}




	/**
	 * The arrival clock is now plus the remaining seconds times 1000; for example, 1800 remaining
	 * shows a time 30 minutes ahead. A path travel without a keep-alive ETA also resets the action
	 * bar title.
	 */
	private void updateEtaPanel() {

		if(isPathTravel()) {
			if (getServiceConnector().isBound() && getServiceConnector().getService().hasKeepAliveETA()) {
				etaView.setVisibility(View.VISIBLE);
				noEtaView.setVisibility(View.GONE);

				KeepAliveBean lastKeepAlive = getServiceConnector().getService().getLastKeepAlive();

				etaText.setText(RouteDefaults.formatDurationString(lastKeepAlive.getRemainingTime())
						+ " - " + DateUtils.formatSimpleClock(DateUtils.now() + lastKeepAlive.getRemainingTime() * 1000L));

				updateArrivalDistance();
			} else {
				actionBarTitle.setText(it.obtazo.R.string.my_path_uppercase);
				etaView.setVisibility(View.GONE);
				noEtaView.setVisibility(View.VISIBLE);
			}
		} else {
			Logger.debug(LOG_TAG, "no ETA");
			etaView.setVisibility(View.GONE);
			noEtaView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Subtracts the distance travelled since the last keep-alive from that keep-alive's remaining
	 * distance; for example 12000 and 2500 give 9500 before formatting.
	 */
	private void updateArrivalDistance() {
		if (getServiceConnector().isBound() && getServiceConnector().getService().hasKeepAliveETA()) {
			float remainingDistance = getServiceConnector().getService().getLastKeepAlive().getRemainingDistance();
			float traveledDistance = getServiceConnector().getService().getCurrentKeepAliveTraveledDistance();
			float arrivalDistance = remainingDistance - traveledDistance;

			arrivalDistanceText.setText(RouteDefaults.formatDistanceApproximation(arrivalDistance, "km"));
		}
	}

	/**
	 * Reads lastTutor, so it must be set, as checkTutor does right before the call. Example: next
	 * distance 5000 with 5200 travelled gives -200, so the tutor counts as passed.
	 */
	private boolean isTutorPassed(TutorBean tutor){
		float remainingDistanceTraveled = tutor.getNextTutorDistance() - getServiceConnector().getService().getCurrentTutorTraveledDistance();

		return
				tutor.getTutorEnd() == 1 ||
				isTutorAbsent(lastTutor.getCommonTutorId()) ||
				remainingDistanceTraveled <= 0;
	}

	/**
	 * The POI must be a TutorBean. The message flashes before fakeTutorView becomes visible, so a
	 * later call finds that view visible and skips the flash.
	 */
	private void showTutor(POI poi, boolean animate) {
		tutorPanel.setTutor((TutorBean) poi, animate);
		showTutorMessage();
		if (poi != null) flashTutorMessage();
		fakeTutorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Animates only from GONE. The container turns visible when the animation starts and the
	 * record overlay when it ends.
	 */
	private void showTutorMessage() {
		if (tutorWarningContainer.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), it.obtazo.R.anim.anim_top_panel_open);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					tutorWarningContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					fakeTutorRecordView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) { }
			});
			tutorWarningContainer.startAnimation(animation);
		}
	}

	/**
	 * In demo mode it does nothing. Otherwise the panel blinks and resets, the warning hides when
	 * the blink ends, and the average speed tracking stops.
	 */
	private void openTutorPanel() {
		if (!AppConfig.TUTOR_DEMO_MODE) {
			tutorPanel.resetTutor(true, new TutorPanelFragment.BlinkEndListener() {

				@Override
				public void onBlinkEnd() {
					hideTutorWarning();
				}
			});
			getServiceConnector().getService().stopTutorSpeedAverageTracking();
		}
	}

	/**
	 * The overlays hide at once; the container hides only when its close animation ends.
	 */
	private void hideTutorWarning() {
		fakeTutorView.setVisibility(View.GONE);
		fakeTutorRecordView.setVisibility(View.GONE);
		if (tutorWarningContainer.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), it.obtazo.R.anim.anim_top_panel_close);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {
					tutorWarningContainer.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) { }
			});
			tutorWarningContainer.startAnimation(animation);
		}
	}

	/**
	 * Shown only while both the overlay and the message are hidden, then hidden again after the
	 * configured duration; a tap hides it earlier.
	 */
	private void flashTutorMessage() {
		if (fakeTutorView.getVisibility() != View.VISIBLE && tutorMessageContainer.getVisibility() != View.VISIBLE) {
			tutorMessageContainer.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					hideTutorMessage();
				}
			}, ConfigPreferences.getTutorMessageDuration());
		}
	}

	private void hideTutorMessage() {
		tutorMessageContainer.setVisibility(View.GONE);
	}

	/**
	 * Also runs while a close is in progress, so the open animation replaces the close and clears
	 * footerClosing when it starts.
	 */
	private void animateFooterOpen() {
		if (footerContainer.getVisibility() != View.VISIBLE || footerClosing) {
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), it.obtazo.R.anim.anim_buttons_open);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					footerClosing = false;
					footerContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					fakeFooterMapView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) { }
			});
			footerContainer.startAnimation(animation);
		}
	}

	/**
	 * Skipped if the footer is hidden or already closing, so repeated hideFooter posts start only
	 * one animation.
	 */
	private void animateFooterClose() {
		if (footerContainer.getVisibility() == View.VISIBLE && !footerClosing) {
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), it.obtazo.R.anim.anim_buttons_close);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					footerClosing = true;
					fakeFooterMapView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					footerContainer.setVisibility(View.GONE);
					footerClosing = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) { }
			});
			footerContainer.startAnimation(animation);
		}
	}

	/**
	 * Scans the current keep-alive POIs for a tutor with the same common id; an empty list counts
	 * as absent.
	 */
	private boolean isTutorAbsent(String commonTutorId) {
		for (POI poi : getServiceConnector().getService().getCurrentKeepAlivePOIList()) {
			if (RouteMapper.isTutor(poi) && TutorBean.class.cast(poi).getCommonTutorId().equals(commonTutorId)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onLocationAvailabilityChanged(boolean available) {
		super.onLocationAvailabilityChanged(available);
		if (!available) {
			ToastUtils.mkTextAndShow(this, it.obtazo.R.string.toast_gps_interrupt);
		} else {
			ToastUtils.mkTextAndShow(this, it.obtazo.R.string.toast_gps_resumed);
		}
	}

	/**
	 * Same decision table as route(), but with a null route, so the dialogs' null-route branches
	 * end in markResumed instead of a redirect.
	 */
	@Override
	public void onBackPressed() {
		if (hasLongTravel() || isPathTravel()) {
			if (hasLongTravel() && getServiceConnector().getService().isTracking()) {
				InterruptedRecordingDialogFragment.newInstance(null)
						.show(getSupportFragmentManager(), InterruptedRecordingDialogFragment.TAG);
			} else {
				InterruptedTravelDialogFragment
						.newInstance(null)
						.show(getSupportFragmentManager(), InterruptedTravelDialogFragment.TAG);
			}
		} else {
			markResumed();
		}
	}


	/**
	 * Its enabled state and tutor drive checkTutor and isInTravel.
	 */
	private TutorPanelFragment tutorPanel;

	private TravelMultipleNoticeFragment multipleNoticeFragment;
	private TravelSingleNoticeFragment singleNoticeFragment;
	
	private DragLayout dragLayout;

	private View multipleNoticesContainer;
	private View singleNoticeContainer;

	private View mapHighContainer;

	private View footerContainer;
	private View recalculateButton;
	private View fakeFooterMapView, fakeFooterTravelView;
	
	private View actionBarContainer;
	private TextView actionBarTitle;
	private View loadingView;
	private View loadingIcon;
	private View noEtaView;
	private View etaView;
	private ImageView noEtaIcon;
	private ImageView etaIcon;
	private TextView etaText;
	private TextView clockText;
	private TextView arrivalDistanceText;
	
	private View fakeTutorView;
	private View fakeTutorRecordView;
	private View fakeTutorMultiplePoiView;
	
	private View tutorWarningContainer;
	private View tutorMessageContainer;

	static {
		// Sends tutor speech on the ring stream.
		TTS_PARAMS.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_RING));
	}

	/**
	 * Created in onCreate, stopped in onPause and shut down in onDestroy.
	 */
	private TextToSpeech tts;

	/**
	 * Positions other than 0, 1 and 2 log nothing.
	 */
	private void logNavigationTap(int position) {
		switch(position) {
			case 0: LorraVioApplication.getInstance().getTracker().sendFollowMapScreen(isPathTravel()); break;
			case 1: LorraVioApplication.getInstance().getTracker().sendFollowPoiListScreen(isPathTravel()); break;
			case 2: LorraVioApplication.getInstance().getTracker().sendFollowSinglePoiScreen(isPathTravel()); break;
		}
	}

	/**
	 * Position 1 marks the POI list visible and turns the single POI tutorial off; position 2 does
	 * the reverse; position 0 leaves both unchanged.
	 */
	public void showNoticeFragment(int position) {

		switch (position) {

			case 1:
				multipleNoticeFragment.onVisibilityChanged(true);
				singleNoticeFragment.setTutorialEnabled(false);
				break;

			case 2:
				multipleNoticeFragment.onVisibilityChanged(false);
				singleNoticeFragment.setTutorialEnabled(true);
				break;
		}
	}
	
	private TextView distanceRecordText;
	private View menuHandle;
	private ImageButton comfortSingleNoticeButton;
	private ImageButton comfortStreetButton;
	private ImageButton comfortMultipleButton;
	private View comfortMapButtonView;
	private LinearLayout recordingInfoContainer;
	private Chronometer timerChronometer;
	
	private ComfortPanel comfortPanel;
	protected GpsWarning mapHelper;
	
	private View topIconsContainer;
	private ImageButton trackButton;
	private View sosButton;
	private ImageButton poiSwitchButton;
	private ImageButton poiPanelButton;

	private GestureDetectorLayout gestureLayout;

	private ViewGroup poiCardContainer;
	private DefaultPoiCardController poiCard;
	
	protected LorraVioMapFragment mapFragment;
	
	/**
	 * True only for a non-null route with a non-empty path id.
	 */
	public boolean isPathTravel() {
		return currentRoute != null && !TextUtils.isEmpty(currentRoute.getPathId());
	}

	/**
	 * Unbound always counts as long, so leaving asks first. Otherwise the limit is 1000 of the
	 * recording distance: 999 gives false, 1000 gives true.
	 */
	public boolean hasLongTravel() {
		return !getServiceConnector().isBound() || (getServiceConnector().isBound() && (getServiceConnector().getService().getRecordingDistance() >= 1000.0f));
	}
	
	/**
	 * Only cleared for path travels in onTravelPoisChanged.
	 */
	private boolean firstHighwayLoad = true;

	@Override
	public boolean isInTravel() {
		// A travel is in progress only while the tutor panel is attached and holds a tutor.
		return FragmentUtils.isAttached(tutorPanel) && tutorPanel.hasTutor();
	}

	@Override
	public synchronized void addListener(StateListener listener) {
		// The list is created on the first add; the same listener can be added twice and each
		// remove drops one entry.
		if(stateListeners == null) stateListeners = new LinkedList<StateListener>();
		stateListeners.add(listener);
	}

	@Override
	public synchronized void removeListener(StateListener listener) {
		if(stateListeners != null) stateListeners.remove(listener);
	}

	public interface StateListener {
		public void onStateChanged();
	}

	@Override
	public void onRecordingStopped() {
			// Acts once: later calls find the container visible and leave the running chronometer
			// alone.
			if (recordingInfoContainer.getVisibility() != View.VISIBLE) {
				recordingInfoContainer.setVisibility(View.VISIBLE);

				// The base is compared with SystemClock.elapsedRealtime in the tick listener, so
				// the service's start time must be on that clock.
				timerChronometer.setBase(getServiceConnector().getService().getRecordingStartTime());

				final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
				// GMT formats the elapsed milliseconds as a duration without any zone offset; for
				// example, 75 minutes switches the pattern and shows 01:15:00.
				timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));


				timerChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					// Per-listener flag, so the hour pattern is applied only once.
					public boolean hourFormatApplied;
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						long time = SystemClock.elapsedRealtime() - chronometer.getBase();
						if(!hourFormatApplied && time > 60 * 60 * 1000) {
							timeFormat.applyPattern("HH:mm:ss");
							hourFormatApplied = true;
						}

						chronometer.setText(timeFormat.format(time));
					}
				});

				timerChronometer.start();
			}
	}

	@Override
	public void onRouteSaved(RouteBean route) {
		// A null route is ignored; otherwise the route is kept and the name dialog opens with -1
		// and no third argument.
		if(route != null) {
			retrievedRecordedRoute = route;
			NewEditRouteNameDialogFragment.newInstance(-1, retrievedRecordedRoute, null).show(getSupportFragmentManager(), NewEditRouteNameDialogFragment.TAG);
		}
	}

	@Override
	public void onRecapDismissed() {
		markResumed();
	}

	@Override
	public void onRouteEdited(RouteBean route)
	{
		markResumed();
	}

	@Override
	public void onEditCancelled() {
		markResumed();
	}

	@Override
	public void onCancelRecording()
	{
		// Only records the event; the screen and the travel continue.
		LorraVioApplication.getInstance().getTracker().trackCancelClose(isPathTravel());
	}

	@Override
	public void onSaveRoute(RoutingHelper.Route route) {
		LorraVioApplication.getInstance().getTracker().trackSaveAndClose(isPathTravel());

		try {
			// The recap gets the elapsed recording time from the chronometer base; any exception
			// is only logged.
			RouteRecapDialogFragment recapDialog = RouteRecapDialogFragment
					.newInstance(SystemClock.elapsedRealtime() - timerChronometer.getBase());
			recapDialog.show(getSupportFragmentManager(), RouteRecapDialogFragment.TAG);

		} catch(Exception ex) { Logger.debug(LOG_TAG, ex.getMessage()); }

	}

	@Override
	public void onDiscardRoute(RoutingHelper.Route route) {

		LorraVioApplication.getInstance().getTracker().trackCloseWithoutSaving(isPathTravel());

		// A null route, as from the back button, finishes the travel; a real route redirects
		// first.
		if(route == null) markResumed();
		else routeToInternalActivity(route);
	}

	@Override
	public void onDiscardTravel(RoutingHelper.Route route) {

		// Only records the event; the screen stays open.
		LorraVioApplication.getInstance().getTracker().trackCloseWithoutSaving(isPathTravel());
	}

	@Override
	public void onSaveTravel(RoutingHelper.Route route) {

		LorraVioApplication.getInstance().getTracker().trackCloseWithoutSaving(isPathTravel());

		// Same ending as onDiscardRoute: a null route finishes, otherwise it redirects.
		if(route == null) markResumed();
		else routeToInternalActivity(route);
	}

	@Override
	public void onSaveRecordedRoute(){
		// The recap shows the time since the chronometer base, in milliseconds of elapsedRealtime.
		RouteRecapDialogFragment
				.newInstance(SystemClock.elapsedRealtime()-timerChronometer.getBase())
				.show(getSupportFragmentManager(),RouteRecapDialogFragment.TAG);
	}

	@Override
	public void onDiscardRecordedRoute(){
		markResumed();
	}

}
