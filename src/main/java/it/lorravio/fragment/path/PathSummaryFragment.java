/*
 * Shows a summary of one route: it draws the route on a child map fragment, fits the camera to the
 * route's points and fills a sliding panel with distance, duration, alert event count and the turn
 * instructions. The route and a redirect flag arrive in the arguments written by newInstance and
 * are read in onCreate. onCreateView binds the views, and onActivityCreated creates or finds the
 * map fragment. The map's async readiness then drives onMapReady, which draws the path and
 * requests alert markers. A save toggle persists the route either in the history DAO, when
 * isRedirectFromPortami is set, or through the name dialog and a network delete. Network callbacks
 * check that the fragment is still attached and post their UI changes through mHandler.
 */
package it.lorravio.fragment.path;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.slidinglayer.SlidingLayer;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.InstructionAdapter;
import it.lorravio.activity.PathActivity;
import it.lorravio.activity.TravelActivity;
import it.lorravio.data.HistoryBean;
import it.lorravio.data.RouteBean;
import it.lorravio.data.RouteStep;
import it.lorravio.fragment.abstracts.LorraVioServiceBaseFragment;
import it.lorravio.fragment.dialog.NewEditRouteNameDialogFragment;
import it.lorravio.routing.RouteDefaults;
import it.lorravio.routing.RouteMapper;
import it.lorravio.ui.poi.card.DefaultPoiCardController;
import it.lorravio.ui.support.ActionBarUtils;
import it.obtazo.R;
import it.obtazo.activity.interfaces.ActionBarCustomInterface;
import it.obtazo.fragment.base.LorraVioMapFragment;
import it.obtazo.utils.ObtaZoUtils;
import it.obtazo.utils.ToastUtils;
import it.open.androidlab.ui.TodoToast;
import it.open.androidlab.ui.listener.ConsumingTouchListener;
import it.open.androidlab.ui.listener.GestureDetectorLayout;
import it.open.androidlab.ui.util.CustomTypefaceSpan;
import it.open.androidlab.util.FragmentUtils;
import it.open.androidlab.util.Logger;
import it.open.androidlab.util.ViewUtils;
import it.openreply.qmaplibrary.listener.OnExtendedMapClickListener;
import it.openreply.qmaplibrary.listener.OnExtendedMarkerClickListener;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.model.RouteResponse;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.net.task.GetRouteDeleteTask;
import it.openreply.qmaplibrary.net.task.GetRouteLoadTask;
import it.openreply.qmaplibrary.net.task.PostKeepAliveTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PathSummaryFragment extends LorraVioServiceBaseFragment implements OnMapReadyCallback,
		NewEditRouteNameDialogFragment.RouteEditListener {

	public static final String TAG = PathSummaryFragment.class.getSimpleName();

	private View saveRouteContainer;
	private GestureDetectorLayout gestureLayout;
	/**
	 * The route being summarized. It is read from the arguments in onCreate and replaced by
	 * onRouteEdited, and its routeTime and routeId can be changed by network callbacks.
	 */
	private RouteBean route;
	/**
	 * A copy of the route's instructions with the first step and the last two removed, filled only
	 * when there are at least three; it backs the InstructionAdapter.
	 */
	private List<RouteStep> routeSteps;
	/**
	 * The removed first instruction. Its maneuver text is parsed as a float distance for the start
	 * row, and the field stays null when there are fewer than three instructions.
	 */
	private RouteStep firstStep;
	/**
	 * The decoded route points drawn on the map. Their last point is used as the destination
	 * coordinate when the route is saved to history.
	 */
	private List<LatLng> pathLatLngs;
	/**
	 * Fixed at construction. It selects history-based or route-DAO-based saving and the labels of
	 * the start button and the save toggle.
	 */
	private boolean isRedirectFromPortami;
	private ViewGroup poiInfoCardContainer;
	private DefaultPoiCardController poiCardController;

	// top margin of the slider when opened
	private int sliderTopMargin = (int) LorraVioApplication.context().getResources().getDimension(R.dimen.top_margin_slider_opened);
	/**
	 * The current toggle state. refreshSavedState sets it from storage, the click listener flips
	 * it, and showDeleteError forces it back to true.
	 */
	protected boolean isSaved;

	private Typeface regularTypeface;
	private Typeface boldTypeface;
	private LorraVioMapFragment mapFragment;
	private SlidingLayer slidingLayer;
	private View shareButton;
	private LinearLayout summaryContainer;
	private TextView distanceText;
	private TextView timeText;
	private ListView summaryListView;
	/**
	 * Inflated only by addStartInstructionItem, so it stays null when the route has fewer than
	 * three instructions. The slide listener that touches it is registered only in that same
	 * branch.
	 */
	private View startInstructionView;
	/**
	 * Looked up in the layout only by addFooterItem, which runs in the same three-or-more branch
	 * as the start row.
	 */
	private View footerView;
	private ImageView scrollButton;
	private View startTravelButton;
	private TextView startTravelText;
	private View startTravelIcon;
	private TextView saveRouteText;
	private View routeFromToContainer;
	private View routeFromToSubContainer;
	private TextView routeFromText;
	private TextView routeToText;
	private TextView eventText;
	private View routeInfoContainer;
	private View panelButtonsContainer;

	/**
	 * Called by the name dialog with the route it produced. It only replaces the field and leaves
	 * the toggle as the click already set it, which is saved.
	 */
	@Override
	public void onRouteEdited(RouteBean route) {
		this.route = route;
	}

	/**
	 * Runs when the name dialog is dismissed without saving. It sends the summary screen event
	 * again and re-reads the stored state, so the toggle switches back to unsaved.
	 */
	@Override
	public void onEditCancelled() {
		LorraVioApplication.getInstance().getTracker()
				.sendRouteSummaryScreen();
		refreshSavedState();
	}

	/**
	 * Packs the serializable route and the flag under the two keys that onCreate reads back; the
	 * keys in both places must match.
	 */
	public static PathSummaryFragment newInstance(RouteBean route, boolean isRedirectFromPortami) {
		PathSummaryFragment fragment = new PathSummaryFragment();
		Bundle args = new Bundle();
		args.putSerializable("bundle_route", route);
		args.putBoolean("bundle_is_redirect_from_portami", isRedirectFromPortami);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set by newInstance; getArguments() is dereferenced directly here.
		route = (RouteBean) getArguments().getSerializable("bundle_route");
		isRedirectFromPortami = getArguments().getBoolean("bundle_is_redirect_from_portami", false);
        Logger.log(TAG, "summary pathId: " + route.getPathId());
		// The points are decoded once here for drawing and saving, while fitRouteBounds decodes
		// them again from route.
		pathLatLngs = route.getDecodedPoints();
	}

	/**
	 * Only binds views and loads typefaces. Listeners and content are set in onActivityCreated,
	 * which runs after this method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_path_summary, container, false);
		summaryContainer = (LinearLayout) mContentView.findViewById(it.lorravio.truck.R.id.summary_lv_container);
        gestureLayout = (GestureDetectorLayout) mContentView.findViewById(it.lorravio.truck.R.id.gesture_detector);
		routeInfoContainer = mContentView.findViewById(it.lorravio.truck.R.id.route_info_container);
		shareButton = mContentView.findViewById(it.lorravio.truck.R.id.btn_share);
		distanceText = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.summary_distance_tv);
		timeText = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.summary_time_tv);
		slidingLayer = (SlidingLayer) mContentView.findViewById(it.lorravio.truck.R.id.slidingLayer1);
		scrollButton = (ImageView) mContentView.findViewById(it.lorravio.truck.R.id.scroll_btn);
		summaryListView = (ListView) mContentView.findViewById(it.lorravio.truck.R.id.summary_lv);
		panelButtonsContainer = mContentView.findViewById(it.lorravio.truck.R.id.panel_buttons_container);
		startTravelButton = mContentView.findViewById(it.lorravio.truck.R.id.btn_start_travel);
		startTravelText = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.btn_start_travel_text);
		startTravelIcon = mContentView.findViewById(it.lorravio.truck.R.id.btn_start_travel_icon);
		saveRouteText = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.textview_save_route);
		routeFromToContainer = mContentView.findViewById(it.lorravio.truck.R.id.route_from_to_container);
		routeFromToSubContainer = mContentView.findViewById(it.lorravio.truck.R.id.route_from_to_sub_container);
		routeFromText = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.route_from);
		routeToText = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.route_to);
		eventText = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.summary_event);
		saveRouteContainer = mContentView.findViewById(it.lorravio.truck.R.id.container_save_route);
		// These two typefaces are used by the spans in updateSummaryText. They load before the map
		// is even requested, because the async map request starts in onActivityCreated.
		regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/helvetica-neue-regular.otf");
		boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/helvetica-neue-bold.otf");
		poiInfoCardContainer = (ViewGroup) mContentView.findViewById(it.lorravio.truck.R.id.poi_info_card_container);
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the action bar is shown again and the screen event is re-sent
		// each time the fragment comes back.
		ActionBarUtils.showActionBar(getActivity());
        LorraVioApplication.getInstance().getTracker().sendRouteSummaryScreen();
    }

	/**
	 * The extendedMap argument is not used; all work goes through mapFragment and is skipped when
	 * it is null. The steps are: configure the map, draw the path, register camera fitting,
	 * request alert POIs, then attach the marker and map click listeners.
	 */
	@Override
	public void onMapReady(GoogleMap extendedMap) {
		if (mapFragment != null) {
			mapFragment.getExtendedMap().getUiSettings().setCompassEnabled(false);
			mapFragment.updateMapTilesManagement(false);
			mapFragment.enableTrafficOverlay(true);

			mapFragment.addPath(pathLatLngs);

			// Fits the camera both after the first layout of the map view and after the map has
			// loaded.
			setupMapCallbacks();
 
			// Requests all keep-alive data for this path id. Only POIs kept by
			// RouteMapper.filterAlertEventPOI reach the map and the summary text.
			NetworkService.getInstance().postKeepAlive(route.getPathId(), PostKeepAliveTask.TYPE.ALL,
					new PostKeepAliveTask.PostKeepAliveListener() {

				@Override
				public void onPerformed(KeepAliveBean result) {
					onKeepAlive(result);
				}

				// The thread this callback runs on is not fixed here, so it posts to mHandler and
				// does nothing once the fragment is detached. A null result becomes an empty list,
				// which clears the markers and shows the no-events text.
				public void onKeepAlive(final KeepAliveBean keepAlive) {
					if (FragmentUtils.isAttached(PathSummaryFragment.this)) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								List<POI> poiList;
								if (keepAlive == null) {
									poiList = new ArrayList<POI>(0);
								} else {
									poiList = RouteMapper.filterAlertEventPOI(keepAlive.getPoiList());
								}
								mapFragment.refreshMarkers(poiList); // Remove Point Of Interest which is not Alert
								// updateSummaryText filters again with isAlertEvent and posts its
								// own text update, so the label is set one handler cycle after the
								// markers.
								updateSummaryText(poiList);
							}
						});
					}
				}

				@Override
				public void onFailed(Throwable err) {
				}

				@Override
				public void onFailed(int resultCode) {
				}
			});

			// A marker tap tracks the POI type, shows its card and starts drag tracking, so that a
			// later drag hides the card. Returning true keeps the map's default marker handling
			// from running.
			mapFragment.setOnExtendedMarkerClickListener(new OnExtendedMarkerClickListener() {
				@Override
				public boolean onExtendedMarkerClick(Marker marker, POI poi, Marker markerCluster, POI poiCluster) {
					LorraVioApplication.getInstance().getTracker().trackPoiMarkerSelect("sommario percorso", poi.getType());
					poiCardController.showPoiCard(poi);
					setupGestureListener();
					return true;   // click consumed
				}
			});

			mapFragment.setOnExtendedMapClickListener(new OnExtendedMapClickListener() {
				@Override
				public void onExtendedMapClick(LatLng latLng, Marker marker, POI poi) {
					// A tap on the bare map closes any open POI card.
					poiCardController.hideCard();
				}
			});
		}
	}

	/**
	 * newLatLngBounds needs a map view that has been laid out, so the first fit waits for a global
	 * layout. That listener removes itself so it runs once, and any error there is only logged.
	 * The map-loaded callback then fits the camera a second time.
	 */
	private void setupMapCallbacks() {
		mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						ViewUtils.removeOnGlobalLayoutListener(
								mapFragment.getView(), this);
						try {
							fitRouteBounds();
						} catch (Throwable t) {
							Logger.log(TAG, t.getMessage());
						}
					}
				});
		mapFragment.getExtendedMap().setOnMapLoadedCallback(
				new GoogleMap.OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						fitRouteBounds();
					}
				});
	}

	/**
	 * Builds bounds from every decoded point and moves the camera to them with 40 dp of padding,
	 * then scrolls by 30 dp on the negative y axis. LatLngBounds.Builder.build throws when no
	 * point was included, so an empty route fails here.
	 */
	private synchronized void fitRouteBounds() {
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		for (LatLng latLng : route.getDecodedPoints()) {
			boundsBuilder.include(latLng);
		}
		com.google.android.gms.maps.model.LatLngBounds bounds = boundsBuilder.build();
		final int padding = (int) Logger.dpToPx(getActivity(), 40f);
		mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
		//move focus to center
		final int scrollPixel = (int) Logger.dpToPx(getActivity(), 30f);
		mapFragment.getExtendedMap().moveCamera(CameraUpdateFactory.scrollBy(0f, -scrollPixel));
	}

	/**
	 * Counts alert events and builds the label. With none, the localized no-events string is all
	 * bold. With two, the text is "2 eventi sul percorso": bold covers [0,9), up to
	 * indexOf("sul"), and regular covers [9,21). A single event uses "evento".
	 */
	private void updateSummaryText(List<POI> alertList) {
		List<POI> eventi = new LinkedList<POI>();
		for (POI poi : alertList) {
			if (RouteMapper.isAlertEvent(poi)) {
				eventi.add(poi);
			}
		}
		final Spannable spannable;
		// This is the zero-events case, written as not greater than zero.
		if (!(eventi.size() > 0)) {
			String string = getActivity().getString(R.string.summary_no_events);
			spannable = new SpannableString(string);
			spannable.setSpan(new CustomTypefaceSpan("", boldTypeface), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			String string = eventi.size()
					+ (eventi.size() > 1 ? " eventi" : " evento")
					+ " sul percorso";
			spannable = new SpannableString(string);
			spannable.setSpan(new CustomTypefaceSpan("", boldTypeface), 0, string.indexOf("sul"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new CustomTypefaceSpan("", regularTypeface), string.indexOf("sul"), string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The span is built on the calling thread and only the setText call is posted to the
		// handler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				eventText.setText(spannable);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set the title only on first creation and for non-empty routes
		if (savedInstanceState == null && !RouteDefaults.isEmptyRoute(route)) {
			ActionBarCustomInterface actionBarCustomIface = mBridge.castTo(ActionBarCustomInterface.class);
			View actionBarCustom = actionBarCustomIface.getActionBarCustom();
			TextView title = (TextView) actionBarCustom.findViewById(it.lorravio.truck.R.id.actionbar_title);
			title.setText(it.lorravio.truck.R.string.path_title_label);
		}
		if (savedInstanceState == null) {
			// On recreation the child fragment manager has restored the map fragment, so it is
			// looked up by container id rather than added a second time.
			mapFragment = LorraVioMapFragment.addTo(getChildFragmentManager(), it.lorravio.truck.R.id.fragment_map_summary);
		}
		else {
			mapFragment = (LorraVioMapFragment) getChildFragmentManager().findFragmentById(it.lorravio.truck.R.id.fragment_map_summary);
		}
		// Requests the map asynchronously; onMapReady runs later with this fragment as the
		// callback.
		mapFragment.getExtendedMapAsync(this);

		// Needs both mapFragment from above and the card container bound in onCreateView, so it
		// must come after both. The string is the screen label passed to tracking.
		poiCardController = new DefaultPoiCardController(getActivity(), poiInfoCardContainer, mapFragment, getNotifier(), "sommario percorso");

		// Default routes hide the from/to labels
		if (RouteDefaults.isDefaultRoute(route)) {
			routeFromToSubContainer.setVisibility(View.GONE);
		} else {
			routeFromText.setText(route.getStartPoint());
			routeToText.setText(route.getEndPoint());
		}
		//format distance to show approximate value
		distanceText.setText(ObtaZoUtils.formatDistanceApproximation(route.getDistance(),"km"));

		// A positive route time is shown at once. Otherwise the route is loaded by path id, only
		// its routeTime is copied into this route, and the time text stays hidden until the result
		// is posted.
		if (route.getRouteTime() > 0) {
			timeText.setText(ObtaZoUtils.formatShortDurationString(route.getRouteTime()));
			timeText.setVisibility(View.VISIBLE);
		} else {
			// Route time missing: load the route to get it
			NetworkService.getInstance().getRouteActionLoad(new GetRouteLoadTask.GetRouteLoadListener() {
				@Override
				public void onPerformed(RoutingData result) {
					onRoutingData(result);
				}

				// Maps the whole routing response to a RouteBean but keeps only its routeTime.
				// Load failures leave the time text hidden.
				public void onRoutingData(RoutingData routingData) {
					if (FragmentUtils.isAttached(PathSummaryFragment.this)) {
						RouteBean routeFromLoad = RouteMapper.toRoute(routingData);
						route.setRouteTime(routeFromLoad.getRouteTime());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								timeText.setText(ObtaZoUtils.formatShortDurationString(route.getRouteTime()));
								timeText.setVisibility(View.VISIBLE);
							}
						});
					}
				}

				@Override
				public void onFailed(Throwable err) {
				}

				@Override
				public void onFailed(int resultCode) {
				}
			}, route.getPathId());
		}
		// The flag shows the extra icon and switches the button label between the two start
		// strings.
		if (isRedirectFromPortami) {
			startTravelIcon.setVisibility(View.VISIBLE);
			startTravelText.setText(it.lorravio.truck.R.string.summary_start_portami_label);
		} else {
			startTravelText.setText(R.string.summary_start_label);
		}
		startTravelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LorraVioApplication.getInstance().getTracker()
						.trackSummaryVadTap();
				// Hands the route to the travel section and then finishes the hosting activity.
				mBridge.switchToSection(TravelActivity.TAG, route);
				getActivity().finish();
			}
		});
		// Save Route
		refreshSavedState();
		// Flips isSaved and updates the label before anything is persisted. In the redirect case
		// the history row is inserted or deleted at once. Otherwise saving opens the name dialog,
		// whose cancel re-reads the state, and unsaving calls deleteRoute, whose errors set the
		// toggle back to saved.
		View.OnClickListener saveRouteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSaved = !isSaved;
				if (isSaved) {
					showSavedState();
					LorraVioApplication.getInstance().getTracker()
							.trackSummarySaveRouteTap();
				}
				else {
					LorraVioApplication.getInstance().getTracker()
							.trackSummaryDeleteRouteTap();
					showUnsavedState();
				}
				//If is redirect from Portami then record in history, else save in database
				if (isRedirectFromPortami) {
					if (isSaved) {
						// The destination coordinate is the last decoded point, so the path must
						// not be empty. The place id is set to the end point text, the same value
						// that unsaving later looks up by display_name.
						HistoryBean historyBean = RouteMapper.toRoutePointWithLabel(route.getEndPoint(), pathLatLngs.get(pathLatLngs.size() - 1));
						historyBean.setPlaceId(route.getEndPoint());
						LorraVioApplication.getInstance().getServiceManager().getHistoryDao().insert(historyBean);
					} else {
						// Looks up the history row by display_name equal to the end point and
						// deletes it by its placeId; when there is no match, nothing happens.
						HistoryBean item = LorraVioApplication.getInstance().getServiceManager().getHistoryDao().findOne(false, "display_name", route.getEndPoint());
						if (item != null) {
							LorraVioApplication.getInstance().getServiceManager().getHistoryDao().deleteById(false, item.getPlaceId());
						}
					}
				} else {
					if (isSaved) {
						// Saving goes through the name dialog. onEditCancelled then re-reads the
						// stored state, so the toggle reverts if nothing was saved.
						NewEditRouteNameDialogFragment dialog = NewEditRouteNameDialogFragment.newInstance(-1, route, PathSummaryFragment.this);
						dialog.show(getActivity().getSupportFragmentManager(), NewEditRouteNameDialogFragment.TAG);
					}
					else {
						deleteRoute();
					}
				}
			}
		};
		saveRouteContainer.setOnClickListener(saveRouteClickListener);
		slidingLayer.setShadowWidth(0);
		slidingLayer.setShadowDrawable(null);
		//set layer OffsetWidth as TOP OF SCREEN
		slidingLayer.setOffsetWidth((int) getResources().getDimension(R.dimen.top_margin_slider_closed));
		// set the height of the slider from its content
		mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				ViewUtils.removeOnGlobalLayoutListener(mContentView, this);
				// get the existing layout params and replace the height with
				// the new set value
				int maxheight = PathActivity.fragmentHeight - sliderTopMargin;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slidingLayer.getLayoutParams();
				slidingLayer.setStickTo(-5);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				// Sums the estimated list height and the heights of the three fixed blocks. For
				// example, with fragmentHeight 1600 and a margin of 200 the cap is 1400, so a
				// content height of 900 stays 900 and 1700 becomes 1400.
				int newheight = measureListHeight(summaryListView) + routeInfoContainer.getHeight() + panelButtonsContainer.getHeight() + scrollButton.getHeight();
				if (newheight >= maxheight) {
					params.height = maxheight;
				} else {
					params.height = newheight;
				}
				slidingLayer.setLayoutParams(params);
				int topMargin = (int) getResources().getDimension(R.dimen.top_margin_slider_closed);
				// The bottom limit is the root view height minus the closed top margin.
				slidingLayer.setBottomLimit(getView().getHeight() - topMargin);
				slidingLayer.setOffsetWidth(topMargin);
				// the list is made visible once the layout params are set
				summaryListView.setVisibility(View.VISIBLE);
			}
		});
		// The steps are copied into a new list, so the removals below leave
		// route.getInstructions() unchanged.
		routeSteps = new ArrayList<RouteStep>(route.getInstructions());
        InstructionAdapter adapter = null;
		// With five instructions, step 0 becomes firstStep, steps 3 and 4 are dropped and the list
		// shows steps 1 and 2. With exactly three the adapter is empty, yet the start and footer
		// rows are still added.
		if (routeSteps.size() >= 3) {
			firstStep = routeSteps.remove(0);
			// remove the last 2 steps
			routeSteps.remove(routeSteps.size() - 1);
			routeSteps.remove(routeSteps.size() - 1);
			adapter = new InstructionAdapter(
					getActivity(), routeSteps);
			// Opening or opened shows the list, the start row and the footer; once fully opened
			// the from/to labels are hidden. Closing or closed hides those rows; once fully closed
			// the labels are shown again.
			slidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {

				@Override
				public void onOpen() {
					LorraVioApplication.getInstance().getTracker().trackSummaryVerticalPanel(true);
					// make visible all the items
					summaryListView.setVisibility(View.VISIBLE);
					startInstructionView.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onOpened() {
					// make visible all the items
					summaryListView.setVisibility(View.VISIBLE);
					startInstructionView.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.VISIBLE);
					// hide the from/to labels
					routeFromToSubContainer.setVisibility(View.GONE);
				}

				@Override
				public void onClose() {
					LorraVioApplication.getInstance().getTracker().trackSummaryVerticalPanel(false);
					// hide the list with the start and end items
					summaryListView.setVisibility(View.GONE);
					startInstructionView.setVisibility(View.GONE);
					footerView.setVisibility(View.GONE);
				}

				@Override
				public void onClosed() {
					// hide the list with the start and end items
					summaryListView.setVisibility(View.GONE);
					startInstructionView.setVisibility(View.GONE);
					footerView.setVisibility(View.GONE);
					// show the from/to labels
					routeFromToSubContainer.setVisibility(View.VISIBLE);
				}
			});
			// Must come after firstStep is set above, because the start row parses its maneuver
			// text.
			addStartInstructionItem();
			addFooterItem();
		} else {
			// With fewer than three instructions there is no slide listener and no start or footer
			// row, and startInstructionView stays null.
			adapter = new InstructionAdapter(
					getActivity(), new LinkedList<RouteStep>());
			Logger.log(TAG, "no route sufficient instructions returned (eg. recorded routes)");
		}
		summaryListView.setAdapter(adapter);

		// no instructions: hide the scroll button
		if (adapter.isEmpty()) {
			scrollButton.setVisibility(View.INVISIBLE);
			// disable the whole summaryContainer (otherwise it will be draggable)
			summaryContainer.setOnTouchListener(new ConsumingTouchListener());
		}
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TodoToast.show(getActivity(), "share");
			}
		});
	}

	/**
	 * The redirect case checks the history DAO for a display_name equal to the end point.
	 * Otherwise it checks the route DAO by path_id. Either way the label is then updated to match.
	 */
	private void refreshSavedState() {
		if (isRedirectFromPortami) {
			isSaved = LorraVioApplication.getInstance().getServiceManager().getHistoryDao().exists("display_name", route.getEndPoint());
		} else {
			isSaved = LorraVioApplication.getInstance().getServiceManager().getRouteDao().exists("path_id", route.getPathId());
		}
		if (isSaved) {
			showSavedState();
		}
		else {
			showUnsavedState();
		}
	}

	/**
	 * Called on each marker tap. It starts tracking and sets a drag listener that deselects the
	 * current marker and hides the card when a drag begins, but only while a marker is selected.
	 */
	private void setupGestureListener() {
		gestureLayout.beginTracking(true);
		gestureLayout.setUserDragEventListener(
			new GestureDetectorLayout.UserDragEventListener() {

				@Override
				public void onDragStarted() {
					if (mapFragment.getCurrentSelectedMarker() != null) {
						mapFragment.deselectCurrentMarker();
						poiCardController.hideCard();
					}
				}
			});
	}

	//add the first instruction -> start point
	private void addStartInstructionItem() {
		// The row is inflated without a parent and inserted at child index 3 of summaryContainer,
		// so it depends on the layout's child order. Its vertical line is half a row tall and
		// aligned to the bottom, so it starts at the row's middle. The distance text is parsed
		// from firstStep's maneuver with Float.parseFloat, which throws on non-numeric text. It is
		// then hidden while the location pin is shown.
		startInstructionView = LayoutInflater.from(getActivity()).inflate(it.lorravio.truck.R.layout.item_instruction, null);
		((TextView) startInstructionView.findViewById(it.lorravio.truck.R.id.address_tv)).setText(route.getStartPoint());
		startInstructionView.setBackgroundResource(R.color.main_color_light_grey);
		summaryContainer.addView(startInstructionView, 3);
		//half item height for vertical line
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startInstructionView.findViewById(it.lorravio.truck.R.id.vertical_line).getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.height = (int) LorraVioApplication.context().getResources().getDimension(R.dimen.summary_item_height)/2;
		startInstructionView.findViewById(it.lorravio.truck.R.id.vertical_line).setLayoutParams(layoutParams);
		//show distance
		((TextView) startInstructionView.findViewById(it.lorravio.truck.R.id.distance_tv)).setText(ObtaZoUtils.formatDistanceApproximation(Float.parseFloat(firstStep.getManeuver()),"km"));
		// show the location pin
		startInstructionView.findViewById(it.lorravio.truck.R.id.imageView_item_instruction_location_pin).setVisibility(View.VISIBLE);
		startInstructionView.findViewById(it.lorravio.truck.R.id.distance_tv).setVisibility(View.GONE);
	}

	/**
	 * The footer is a view already in the layout, filled with the end point. Its line is half a
	 * row tall and aligned to the top, so it ends at the row's middle. The divider is hidden
	 * because this is the last row.
	 */
	private void addFooterItem() {
		footerView = mContentView.findViewById(it.lorravio.truck.R.id.footer);
		((TextView) footerView.findViewById(it.lorravio.truck.R.id.address_tv)).setText(route.getEndPoint());
		//half item height for vertical line
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) footerView.findViewById(it.lorravio.truck.R.id.vertical_line).getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.height = (int) LorraVioApplication.context().getResources().getDimension(R.dimen.summary_item_height)/2;
		footerView.findViewById(it.lorravio.truck.R.id.vertical_line).setLayoutParams(layoutParams);
		//remove divider
		footerView.findViewById(it.lorravio.truck.R.id.item_instruction_divider).setVisibility(View.GONE);
	}

	/**
	 * Marks the container as selected and picks the saved label for the current mode.
	 */
	private void showSavedState() {
		saveRouteContainer.setSelected(true);
		if (isRedirectFromPortami) {
			saveRouteText.setText(getResources().getString(it.lorravio.truck.R.string.summary_saved_portami_label));
		} else {
			saveRouteText.setText(getResources().getString(R.string.summary_saved_label));
		}

	}

	/**
	 * The counterpart of showSavedState: it clears the selection and picks the save label for the
	 * current mode.
	 */
	private void showUnsavedState() {
		saveRouteContainer.setSelected(false);
		if (isRedirectFromPortami) {
			saveRouteText.setText(getResources().getString(it.lorravio.truck.R.string.summary_save_portami_label));
		} else {
			saveRouteText.setText(getResources().getString(R.string.summary_save_label));
		}

	}

	/**
	 * Deletes the route on the server by path id. A status of 0 removes the local row whose _id is
	 * the route id and resets routeId to 0. A nonzero status or either failure callback calls
	 * showDeleteError, and each branch does nothing once the fragment is detached.
	 */
	private void deleteRoute() {
		GetRouteDeleteTask.GetRouteDeleteListener delListener = new GetRouteDeleteTask.GetRouteDeleteListener() {

			@Override
			public void onPerformed(RouteResponse result) {
				onRouteDeleted(result);
			}

			public void onRouteDeleted(RouteResponse resp) {
				if (FragmentUtils.isAttached(PathSummaryFragment.this)) {
					if (resp.getStatus() == 0) {
						LorraVioApplication.getInstance().getServiceManager().getRouteDao()
								.delete(true, "_id", route.getRouteId() + "");
						route.setRouteId(0L);
					} else {
						showDeleteError();
					}
				}
			}

			@Override
			public void onFailed(Throwable err) {
				if (FragmentUtils.isAttached(PathSummaryFragment.this)) {
					showDeleteError();
				}
			}

			@Override
			public void onFailed(int resultCode) {
				if (FragmentUtils.isAttached(PathSummaryFragment.this)) {
					showDeleteError();
				}
			}
		};
		NetworkService.getInstance().getRouteActionDelete(delListener , route.getPathId());
	}

	/**
	 * Posted to the handler because it can be reached from network callbacks. It restores the
	 * saved toggle, since the route still exists.
	 */
	private void showDeleteError() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ToastUtils.mkTextAndShow(getActivity(), R.string.toast_route_delete_err);
				// The error resets the toggle to saved, since the route was not deleted.
				isSaved = true;
				showSavedState();
			}
		});
	}

	/**
	 * The list's height measured under unspecified constraints is used as one row's height, and
	 * the count gets two extra rows for start and end. For example, a measured height of 60, four
	 * items and a divider of 2 give 60*6 + 2*4 = 368.
	 */
	private int measureListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight;
		// in case the adapter is empty we set an hardcoded height of the list
		if (adapter.isEmpty()) {
			totalHeight = 400;
		} else {
			// estimate the height of all the items
			listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight = (listView.getMeasuredHeight() * (adapter.getCount() + 2)); // Two item start / end
			totalHeight += listView.getDividerHeight() * adapter.getCount();
		}
		return totalHeight;
	}
}
