/*
 * Drives a screen where the user fills an ordered list of route points, requests a route for them
 * and sees its distance, duration and step names. The shared `destinations` list starts with two
 * empty slots and is edited by the drag list, the destination dialog, the recent-destinations page
 * and the search code. A slot counts as filled when its display name is non-empty. Once every slot
 * is filled, startSearch runs: a current-position slot is first reverse geocoded and replaced,
 * then requestRoute maps the reply into `route`. Both values are saved in the instance state, so a
 * recreated screen with all slots filled redraws the saved route or searches again.
 */
package it.lorravio.fragment.path;

import org.apache.commons.lang3.StringUtils;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.CreatePathAdapter;
import it.lorravio.adapter.PathPagerAdapter;
import it.lorravio.config.AppConfig2;
import it.lorravio.data.HistoryBean;
import it.lorravio.data.RouteBean;
import it.lorravio.fragment.abstracts.LorraVioServiceBaseFragment;
import it.lorravio.fragment.dialog.ChooseDestinationPathDialogFragment;
import it.lorravio.fragment.dialog.DeleteRecentDestinationsDialogFragment;
import it.obtazo.utils.ObtaZoUtils;
import it.lorravio.routing.RouteMapper;
import it.lorravio.service.LorraVioService;
import it.lorravio.ui.support.ActionBarUtils;
import it.obtazo.R;
import it.obtazo.utils.ToastUtils;
import it.open.androidlab.ui.base.LinearListView;
import it.open.androidlab.util.FileExportTask;
import it.open.androidlab.util.FragmentUtils;
import it.open.androidlab.util.ListUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.geocoding.GetGeocodingTask;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.Destination;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.task.GetRouteTask;
import it.openreply.qmaplibrary.utils.QMapUtils;
import it.openreply.qmaplibrary.utils.StringEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CreatePathFragment extends LorraVioServiceBaseFragment implements
		ChooseDestinationPathDialogFragment.DestinationSelectedListener, DeleteRecentDestinationsDialogFragment.RecentDeleteListener,
		PageRecentDestinationsFragment.RecentDestinationListener {


	public static final String TAG = CreatePathFragment.class.getSimpleName();


	/**
	 * Localised label read once when the class loads. A destination whose display name equals it
	 * stands for the device location, which is how indexOfMyPosition, startSearch and
	 * filterRealDestinations recognise that slot.
	 */
	private static final String myPositionLabel = LorraVioApplication.context().getResources().getString( R.string.path_my_position_label );

	private View containerPathInfo;
	private ViewGroup pathRetrievedContainer;
	private LinearListView listDrag;
	private View progressBar;
	private View errorNoResultContainer;
	private Button newSearchButton;
	private View btnSwitchStartEnd;
	private View btnClose;
	private View containerLists;

	private TextView tabRecent;
	private TextView tabSavedPath;
	private ViewPager pagerPathInfo;


	// path data
	private RouteBean route;
	/**
	 * Ordered route points, with index 0 as the start and the last index as the end. The list is
	 * changed in place (set, reverse), so the adapter built in setupDestinationList keeps showing
	 * the same instance.
	 */
	private ArrayList<HistoryBean> destinations;
	private CreatePathAdapter destinationsAdapter;
	private PathPagerAdapter pagerAdapter;


	@Override
	public void onServiceReady(LorraVioService inService) {
		super.onServiceReady(inService);
		// Only prefills the first slot with the current location. This needs a location, no
		// existing current-location entry and an empty first slot, so a restored, chosen or
		// completed path is left untouched.
		if (destinations != null && !destinations.isEmpty()){
			if (LorraVioService.isLocationAvailable() && indexOfMyPosition(destinations) < 0 && StringUtils.isEmpty(destinations.get(0).getDisplayName())){
				destinations.get(0).setDisplayName(myPositionLabel);
				updateSelectedDestination();
				if (destinationsAdapter != null){
					destinationsAdapter.notifyDataSetChanged();
				}
			}
		}
	}


	@Override
	public void onLocationChanged(Location location) {
		// do nothing
	}


	public static CreatePathFragment newInstance() {
		return new CreatePathFragment();
	}


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Only a fresh start seeds two empty slots, start and end. When saved state exists, the
		// list is read back in restoreStatus instead.
		if (savedInstanceState == null) {
			destinations = new ArrayList<>();
			destinations.add( new HistoryBean() );
			destinations.add( new HistoryBean() );
		}
	}


	@Override
	public void onSaveInstanceState( final Bundle outState ) {
		super.onSaveInstanceState( outState );
		// The keys must match the ones read in restoreStatus. The route is still null if no search
		// has finished.
		outState.putSerializable( "persistence_path", destinations );
		outState.putSerializable( "persistence_route",  route );
	}


	@Override
	protected void restoreStatus( final Bundle savedInstanceState ) {
		super.restoreStatus( savedInstanceState );
		// Unchecked cast, because the stored value is the ArrayList put there by
		// onSaveInstanceState.
		destinations = (ArrayList<HistoryBean>) savedInstanceState.getSerializable( "persistence_path" );
		route = (RouteBean) savedInstanceState.getSerializable( "persistence_route" );
	}


	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		mContentView = inflater.inflate( it.lorravio.truck.R.layout.fragment_create_path, container, false );
		return mContentView;
	}


	@Override
	public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		btnClose = view.findViewById( it.lorravio.truck.R.id.create_path_btn_close );
		listDrag = (LinearListView) view.findViewById( it.lorravio.truck.R.id.list_drag );
		btnSwitchStartEnd = view.findViewById( it.lorravio.truck.R.id.btn_switch_start_end );
		containerLists = view.findViewById( it.lorravio.truck.R.id.container_lists );
		containerPathInfo =  mContentView.findViewById( it.lorravio.truck.R.id.container_path_info );
		errorNoResultContainer = view.findViewById( it.lorravio.truck.R.id.error_no_result_container );
		newSearchButton = (Button) view.findViewById( it.lorravio.truck.R.id.new_search_button );
		pathRetrievedContainer = (ViewGroup) view.findViewById( it.lorravio.truck.R.id.path_retrieved_container );
		progressBar = view.findViewById( it.lorravio.truck.R.id.create_path_progress_bar );
		tabRecent = (TextView) view.findViewById( it.lorravio.truck.R.id.create_path_tab_item_recent );
		tabSavedPath = (TextView) view.findViewById( it.lorravio.truck.R.id.create_path_tab_item_saved_path );
		pagerPathInfo = (ViewPager) view.findViewById( it.lorravio.truck.R.id.pager_path_info );
	}


	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );

		btnClose.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				CreatePathFragment.this.getActivity().onBackPressed();
			}
		} );

		btnSwitchStartEnd.setVisibility(View.VISIBLE);
		// The adapter must exist before any search starts, because the geocoding and route
		// callbacks call destinationsAdapter.notifyDataSetChanged.
		setupDestinationList();
		// With every slot filled, a saved route is redrawn without a network call. Without a saved
		// route, for example when a request was still pending at recreation, the search runs
		// again.
		if (allDestinationsFilled( destinations )) {
			if (route != null) {
				showRouteResult();
			} else {
				searchIfComplete();
			}
		}

		// pager setup
		setupPager();
		// refreshPathViews uses pagerAdapter, so it must run after setupPager.
		refreshPathViews();

		newSearchButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Retry after a routing error. The tap is ignored while any slot is still empty.
				if ( CreatePathFragment.this.allDestinationsFilled( destinations ) )
					startSearch();
			}
		} );

		btnSwitchStartEnd.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The swap needs at least one named slot. Reversing [A, B, C] gives [C, B, A] in
				// place. It does not start a new search or clear a route already shown.
				if ( !allDestinationsEmpty( destinations ) ) {
					LorraVioApplication.getInstance().getTracker().trackNewRouteSwapTap();
					// The button stays disabled for 400 ms, so a second quick tap cannot reverse
					// the list back.
					btnSwitchStartEnd.setEnabled( false );
					Collections.reverse( destinations );
					destinationsAdapter.notifyDataSetChanged();
					// enable switch button
					mHandler.postDelayed( new Runnable() {
						@Override
						public void run() {
							btnSwitchStartEnd.setEnabled( true );
						}
					}, 400 );

				}
			}

		} );

	}


	/**
	 * The tabs map to pager pages 0 (recent) and 1 (saved path). Tab colours are set for the
	 * current page now and again on every page change.
	 */
	private void setupPager() {
		// setup adatpter
		pagerAdapter = new PathPagerAdapter( this );
		pagerPathInfo.setAdapter( pagerAdapter );

		// setup tab changes
		this.tabRecent.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pagerPathInfo.setCurrentItem( 0 );
			}
		} );
		this.tabSavedPath.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pagerPathInfo.setCurrentItem( 1 );
			}
		} );

		// setup pager changes
		updateTabColors( pagerPathInfo.getCurrentItem() );
		pagerPathInfo.addOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected( int position ) {
				updateTabColors( position );
			}
		} );
	}


	/**
	 * Any position other than 0 or 1 leaves both colours unchanged.
	 */
	private void updateTabColors( final int position ) {
		switch ( position ) {
			case 0:
				tabRecent.setTextColor( ContextCompat.getColor(getContext(), R.color.grey_accent) );
				tabSavedPath.setTextColor( ContextCompat.getColor(getContext(), R.color.grey_accent_30) );
				break;
			case 1:
				tabRecent.setTextColor( ContextCompat.getColor(getContext(), R.color.grey_accent_30) );
				tabSavedPath.setTextColor( ContextCompat.getColor(getContext(), R.color.grey_accent) );
				break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		LorraVioApplication.getInstance().getTracker().sendNewRouteSearchScreen();
		// hide actionbar
		ActionBarUtils.hideActionBar( getActivity() );
	}


	/**
	 * Called after the history changes: pages are redrawn and focus recomputed. If any slot is
	 * empty, the result, error and retry views are hidden.
	 */
	private void refreshPathViews() {
		pagerAdapter.notifyDataSetChanged();
		updateSelectedDestination();
		if ( !allDestinationsFilled( destinations ) ) {
			hideRouteResult();
		}
	}


	private void setupDestinationList() {
		destinationsAdapter = new CreatePathAdapter( getActivity() , destinations );
		listDrag.setAdapter( destinationsAdapter );
		listDrag.setOnItemClickListener( new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick( LinearListView parent, View view, int position, long id ) {
				LorraVioApplication.getInstance().getTracker().trackNewRouteSearchPoiTap();
				ChooseDestinationPathDialogFragment.newInstance( CreatePathFragment.this , position ).show( getActivity().getSupportFragmentManager() , ChooseDestinationPathDialogFragment.TAG );
			}
		} );
	}


	/**
	 * Focuses only the first empty slot. For names ["Home", "", ""], firstEmpty is 1, so only
	 * index 1 is focused. When every slot is filled, firstEmpty is -1 and nothing is focused.
	 */
	private void updateSelectedDestination() {
		final int firstEmpty = indexOfFirstEmpty( destinations );
		int idx = 0;
		for ( HistoryBean destination : destinations ) {
			destination.setFocused( idx == firstEmpty );
			idx++;
		}
		if ( destinationsAdapter != null ) destinationsAdapter.notifyDataSetChanged();
	}


	/**
	 * Hides any previous result first. A current-position slot must become a real address before
	 * routing; otherwise the route is requested directly.
	 */
	private void startSearch() {
		pathRetrievedContainer.setVisibility( View.GONE );
		if ( indexOfMyPosition( destinations ) < 0 ) {
			requestRoute();
		} else {
			reverseGeocodeCurrentLocation();
		}
	}


	/**
	 * The slot is marked invalid while the lookup runs, and both outcomes mark it valid again.
	 * Callbacks do nothing once the fragment is detached, and view changes are posted to mHandler.
	 * Only a non-empty result leads on to requestRoute.
	 */
	private void reverseGeocodeCurrentLocation() {
		// reset destination
		destinations.get( indexOfMyPosition( destinations ) ).setValid( false );
		destinationsAdapter.notifyDataSetChanged();
		final Location lastLocation = LorraVioService.getLastLocation();
		NetworkService.getInstance().getGeocodingReverse( getActivity() , new GetGeocodingTask.GetGeocodingListener() {
			@Override
			public void onPerformed( final Object object ) {
				handleAddresses( (List<Address>)object );
			}

			/**
			 * Processes the list of reverse geocoding results
			 */
			public void handleAddresses( final List<Address> addresses ) {
				if ( FragmentUtils.isAttached( CreatePathFragment.this ) ) {
					mHandler.post( new Runnable() {
						@Override
						public void run() {
							// The index is looked up again inside the posted runnable, using the
							// list as it stands then rather than when the request started.
							HistoryBean destination = destinations.get( indexOfMyPosition( destinations ) );
							destination.setValid( true );
							if ( ListUtils.isEmpty( addresses ) ) {
								// 0 results
								destination.setDisplayName( "" );
							} else {
								final HistoryBean temp = RouteMapper.toRoutePointFromAddress( addresses.get( 0 ) );
								// The coordinates come from the location sent for geocoding, not
								// from the returned address, so the route starts from the device
								// position.
								temp.setLatitude( lastLocation.getLatitude() );
								temp.setLongitude( lastLocation.getLongitude() );
								// set correct object
								destinations.set( indexOfMyPosition( destinations ) , temp );
								requestRoute();
							}
							destinationsAdapter.notifyDataSetChanged();
						}
					});
				}
			}

			@Override
			public void onFailed( int status ) {
				// Status-code failures go through the same path as thrown errors: the slot keeps
				// its label, is marked valid and no route is requested.
				onFailed( new RuntimeException( "statuCode: " + status ) );
			}

			@Override
			public void onFailed( Throwable throwable ) {
				if ( FragmentUtils.isAttached( CreatePathFragment.this ) ) {
					mHandler.post( new Runnable() {
						@Override
						public void run() {
							destinations.get( indexOfMyPosition( destinations ) ).setValid( true );
							destinationsAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		} , lastLocation );
	}


	private void requestRoute() {
		showRouteProgress();
		btnSwitchStartEnd.setVisibility( View.GONE );
		// Progress stays visible and the swap button hidden until a reply arrives. Waypoints are
		// the destinations' coordinates in list order, so a reversed list requests the reverse
		// route.
		NetworkService.getInstance().getRoute( new GetRouteTask.GetRouteListener() {
			@Override
			public void onPerformed( RoutingData object ) {
				handleRoute( object );
			}

			public void handleRoute( final RoutingData routingData ) {
				if ( FragmentUtils.isAttached( CreatePathFragment.this ) ) {
					// The route fields are built directly in the callback; only the view updates
					// are posted to mHandler below.
					route = RouteMapper.toRoute( routingData );
					setRouteLabel();
					// Inputs are mapped from the current destinations. Start and end names are set
					// only when that mapping yields at least one point.
					route.setInputs( RouteMapper.toTrackPoints( destinations ) );
					if ( !ListUtils.isEmpty( route.getInputs() ) ) {
						route.setStartPoint( route.getInputs().get( 0 ).getName() );
						route.setEndPoint( route.getInputs().get( route.getInputs().size() - 1 ).getName() );
					}
					mHandler.post( new Runnable() {
						@Override
						public void run() {
							btnSwitchStartEnd.setVisibility( View.VISIBLE );
							showRouteResult();
							destinationsAdapter.notifyDataSetChanged();
							hideRouteProgress();
						}
					});
					// Test mode writes the encoded route points to a file named after the custom
					// route name, so setRouteLabel must already have run.
					if (AppConfig2.testMode) {
						final String qmapEncodeJSON = StringEncoder.encodeJSON( getActivity(), QMapUtils.getCooPointListFromLatLngList( route.getDecodedPoints() ) );
						new FileExportTask( route.getCustomRouteName(), "lorravio_test_resources", qmapEncodeJSON ).execute();
					}
				}
			}

			@Override
			public void onFailed( int statusCode ) {
				if ( FragmentUtils.isAttached( CreatePathFragment.this ) ) {
					// Both failure variants wait 1000 ms, then hide progress, restore the swap
					// button and show the error with its retry button.
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							hideRouteProgress();
							btnSwitchStartEnd.setVisibility( View.VISIBLE );
							showRouteError();
						}
					},1000);
				}
			}

			@Override
			public void onFailed( Throwable th ) {
				if ( FragmentUtils.isAttached( CreatePathFragment.this ) ) {
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							hideRouteProgress();
							btnSwitchStartEnd.setVisibility( View.VISIBLE );
							showRouteError();
						}
					},1000);
				}
			}

		} , RouteMapper.toLatLngList( destinations ).toArray(new LatLng[0]) , getActivity() , true );
	}


	/**
	 * Each end uses its road when it is not blank, and otherwise its city. For example, a start
	 * road "Main Street" and an end with a blank road and city "Springfield" give "Main Street -
	 * Springfield".
	 */
	private void setRouteLabel() {
		final HistoryBean start = destinations.get(0);
		final HistoryBean end = destinations.get(destinations.size() - 1);
		final String startCity = start.getCity(), startStreet = start.getRoad(), endCity = end.getCity(), endStreet = end.getRoad();
		final String startLabel = Logger.isBlank(startStreet) ? startCity : startStreet;
		final String endLabel  = Logger.isBlank(endStreet) ? endCity : endStreet;
		route.setCustomRouteName( startLabel + " - " + endLabel );
	}


	/**
	 * Needs a non-null route. It fills the distance in km, the duration and the parsed step names,
	 * and hides the info pager, the error view and the retry button.
	 */
	private void showRouteResult() {
		pathRetrievedContainer.setVisibility(View.VISIBLE);
		final TextView distanceView = (TextView) pathRetrievedContainer.findViewById(it.lorravio.truck.R.id.tv_first_path_distance);
		final TextView durationView  = (TextView) pathRetrievedContainer.findViewById(it.lorravio.truck.R.id.tv_first_path_duration);
		final LinearListView routeStepsView = (LinearListView) pathRetrievedContainer.findViewById(it.lorravio.truck.R.id.linear_list_path_steps);
		final String distanceString = ObtaZoUtils.formatDistanceApproximation( route.getDistance() , "km" );
	    distanceView.setText(distanceString);
		final String timeString = ObtaZoUtils.formatDurationString(route.getRouteTime());
	    durationView.setText(timeString);
		containerPathInfo.setVisibility( View.GONE );
		errorNoResultContainer.setVisibility( View.GONE );
		newSearchButton.setVisibility( View.GONE );
		pathRetrievedContainer.setVisibility( View.VISIBLE );
		final ArrayAdapter<String> routeDescriptionAdapter = new ArrayAdapter<String>( pathRetrievedContainer.getContext() , it.lorravio.truck.R.layout.item_linear_list_path_step , it.lorravio.truck.R.id.tv_first_path_intermediate_location, route.parseRouteNames() );
		routeStepsView.setAdapter( routeDescriptionAdapter );
		// route to pathInfo fragment click
		final View.OnClickListener openPathListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LorraVioApplication.getInstance().getTracker().trackNewRouteSummaryTap();
				// Before opening the summary, the points other than the current-position slot and
				// the excluded place ids are stored in the history.
				final List<HistoryBean> realDestinations = filterRealDestinations( destinations );
				LorraVioApplication.getInstance().getServiceManager().getHistoryDao().insertAll( realDestinations, true );
				mBridge.switchToSection( PathSummaryFragment.TAG , route , true );
			}
		};
		// set the listeners
		pathRetrievedContainer.setOnClickListener( openPathListener );
		routeStepsView.setOnItemClickListener( new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick( LinearListView parent, View v, int position, long id ) {
				// The view argument is passed as null because the shared listener does not use it.
				openPathListener.onClick( null);
			}
		} );
	}


	/**
	 * Called by the dialog opened from a list tap. The returned destination replaces the slot at
	 * the tapped position, and the search starts once every slot is filled.
	 */
	@Override
	public void onDestinationSelected( Destination destination, int position ) {
		// set new destination
		replaceDestination( RouteMapper.toRoutePointFromDestination( destination ), position );
	}


	private void replaceDestination( final HistoryBean destination, final int position ) {
		destinations.set( position , destination );
		destinationsAdapter.notifyDataSetChanged();
		if ( allDestinationsFilled( destinations ) )
			searchIfComplete();
	}


	/**
	 * Wipes the whole stored history, then redraws the pager pages and focus.
	 */
	@Override
	public void onRecentDeleteConfirmed() {
		LorraVioApplication.getInstance().getServiceManager().getHistoryDao().deleteAll();
		refreshPathViews();
		ToastUtils.mkTextAndShow( getActivity() , R.string.dialog_delete_destination_performed );
	}


	private void searchIfComplete() {
		startSearch();
	}


	private void hideRouteResult() {
		pathRetrievedContainer.setVisibility( View.GONE );
		errorNoResultContainer.setVisibility( View.GONE );
		newSearchButton.setVisibility( View.GONE );
	}


	private void showRouteError() {
		containerPathInfo.setVisibility( View.GONE );
		pathRetrievedContainer.setVisibility( View.GONE );
		errorNoResultContainer.setVisibility( View.VISIBLE );
		newSearchButton.setVisibility( View.VISIBLE );
	}


	private void showRouteProgress() {
		errorNoResultContainer.setVisibility( View.GONE );
		containerPathInfo.setVisibility( View.GONE );
		progressBar.setVisibility( View.VISIBLE );
	}


	private void hideRouteProgress() {
		progressBar.setVisibility( View.GONE );
	}


	/**
	 * True when every display name is null or empty; an empty list also gives true.
	 */
	private boolean allDestinationsEmpty( List<HistoryBean> destinations ) {
		for ( final HistoryBean destination : destinations ) {
			if ( StringUtils.isNotEmpty( destination.getDisplayName() ) ) return false;
		}
		return true;
	}


	/**
	 * Filled means there is no empty slot, so an empty list also counts as filled.
	 */
	private boolean allDestinationsFilled( List<HistoryBean> destinations ) {
		return indexOfFirstEmpty( destinations ) == -1;
	}


	/**
	 * Returns the index of the first null or empty display name, or -1 when there is none.
	 */
	private int indexOfFirstEmpty( List<HistoryBean> destinations ) {
		int idx = 0;
		for ( HistoryBean destination : destinations ) {
			if ( !StringUtils.isNotEmpty( destination.getDisplayName() ) ) return idx;
			idx++;
		}
		return -1;
	}


	/**
	 * Returns only the first slot carrying the current-position label, or -1 when there is none.
	 */
	private int indexOfMyPosition( List<HistoryBean> destinations ) {
		int idx = 0;
		for ( HistoryBean destination : destinations ) {
			if ( myPositionLabel.equals( destination.getDisplayName() ) ) return idx;
			idx++;
		}
		return -1;
	}


	/**
	 * Builds the list saved to history. It skips the current-position slot and any entry whose
	 * place id is the string "1" or "2".
	 */
	private List<HistoryBean> filterRealDestinations( List<HistoryBean> destinations ) {
		final List<HistoryBean> temp = new LinkedList<>();
		for ( HistoryBean destination : destinations ) {
			if ( !myPositionLabel.equals( destination.getDisplayName() ) ) {
				if ( !"1".equals( destination.getPlaceId() ) && !"2".equals( destination.getPlaceId() ) ){
					temp.add( destination );
				}
			}
		}
		return temp;
	}


	/**
	 * Called when a recent entry is picked. The entry fills the first empty slot, and focus moves
	 * on. The pick is ignored when every slot is already filled.
	 */
	@Override
	public void onDestinationSelected( HistoryBean destination ) {
		int firstEmpty = indexOfFirstEmpty( destinations );
		if ( firstEmpty != -1 ){
			// set new destination
			destinations.set( firstEmpty , destination );
			destinationsAdapter.notifyDataSetChanged();
			// update selection
			updateSelectedDestination();
			if ( allDestinationsFilled( destinations ) )
				searchIfComplete();
		}
	}


	/**
	 * The recent list changed, so focus is recomputed from the current slots.
	 */
	@Override
	public void onListChanged() {
		updateSelectedDestination();
	}


}
