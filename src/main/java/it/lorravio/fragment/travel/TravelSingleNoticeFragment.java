/*
 * Shows the point of interest ahead during travel, in one of two modes: a single-notice radar
 * card, or a highway strip that also lists the next three POIs. Service callbacks (onServiceReady,
 * onTravelPoisChanged, onLocationChanged) all go through updatePoiViews. It picks the radar
 * binding only when neither the onHighway field nor the onPath argument is true, and the highway
 * binding otherwise. showRadarView and showHighwayView set onHighway, so onTravelPoisChanged
 * switches the mode before binding. The fields hasPoiData and onPath choose which "no POI" message
 * appears.
 */
package it.lorravio.fragment.travel;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.TravelActivity;
import it.lorravio.fragment.abstracts.LorraVioServiceBaseFragment;
import it.lorravio.fragment.dialog.ServiceAreaListDialogFragment;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.routing.RouteDefaults;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.lorravio.ui.HighwayView;
import it.lorravio.ui.showcase.MyWayShowcaseView;
import it.lorravio.ui.showcase.ViewTarget;
import it.obtazo.constants.IconResources;
import it.obtazo.internal.model.IconResource;
import it.obtazo.utils.POIIconUtils;
import it.open.androidlab.util.Logger;
import it.open.androidlab.util.ImageEffects;
import it.open.androidlab.util.ListUtils;
import it.openreply.qmaplibrary.net.model.AlertBean;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.ServiceAreaBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.utils.QMapUtils;
import it.openreply.qmaplibrary.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed as the listener to ServiceAreaListDialogFragment when the highway card's service-area
 * icon is tapped.
 */
public class TravelSingleNoticeFragment extends LorraVioServiceBaseFragment implements ServiceAreaListDialogFragment.ServiceAreaDialogListener
{
	public final static String logTag = TravelSingleNoticeFragment.class.getSimpleName();

	/**
	 * Fills the views from the service's current state as soon as it is bound, before any change
	 * callback arrives; hasPoiData is still false here, so an empty list shows the no-info text.
	 */
	@Override
	public void onServiceReady(LorraVioService service)
	{
		super.onServiceReady(service);
		updatePoiViews(service.getCurrentKeepAlivePOIList(), service.getCurrentHighway(), service.isOnPath());
	}

	/**
	 * Runs on every new POI result, but only touches the service-backed views while the notifier
	 * is bound; the onPath and hasPoiData fields are recorded in every case.
	 */
	@Override
	public void onTravelPoisChanged(List<POI> poIs, Highway highway, boolean onPath)
	{
		if(getNotifier().isBound())
		{
			// A success undoes what onTravelPoiFailed did: it hides the overlay and restores the
			// grayed icons.
			noKeepAliveOverlay.setVisibility(View.GONE);

			ImageEffects.restore(poiIcon);
			ImageEffects.restore(streetPoiIcon);

			// No highway and not on a path means radar mode; any highway, or travelling on a path
			// without one, means the strip mode. This must run before updatePoiViews because it
			// sets onHighway, which that method reads.
			if (highway == null && !onPath) {
				Utils.d(logTag, "NON sono in autostrada");
				showRadarView();
			} else {
				Utils.d(logTag, "sono in autostrada");
				showHighwayView(highway, onPath);
			}

			poiIcon.clearColorFilter();

			// The list shown is read again from the service rather than taken from the poIs
			// argument. Because the onPath and hasPoiData fields are assigned only after this
			// call, the no-POI text picked inside reflects the previous callback; on the first
			// callback it is the no-info text.
			updatePoiViews(getNotifier().getService().getCurrentKeepAlivePOIList(), highway, onPath);
		}

		// Remembered for onTravelPoiFailed and for the no-POI messages in both bind methods, which
		// read these fields rather than their arguments.
		this.onPath = onPath;
		hasPoiData = true;
	}

	/**
	 * Shows the failure overlay and grays both main icons. It does not check the binding, so it
	 * relies on onCreateView having already created the views.
	 */
	@Override
	public void onTravelPoiFailed()
	{
		noKeepAliveOverlay.setVisibility(View.VISIBLE);

		ImageEffects.grayOut(poiIcon);
		ImageEffects.grayOut(streetPoiIcon);

		// With earlier data the message says whether the user is on a path. If no successful
		// result has arrived yet, it says that there is no information.
		if(hasPoiData)
		{
			singleNoticeNoPoiText.setText(onPath ? it.obtazo.R.string.travel_no_poi_path : it.obtazo.R.string.travel_no_poi_no_path);
			streetNoPoiText.setText(onPath ? it.obtazo.R.string.travel_no_poi_path : it.obtazo.R.string.travel_no_poi_no_path);
		}
		else
		{
			singleNoticeNoPoiText.setText(it.obtazo.R.string.travel_no_poi_no_info);
			streetNoPoiText.setText(it.obtazo.R.string.travel_no_poi_no_info);
		}
	}

	/**
	 * Refreshes the bound POI views on each location fix so the shown distances follow the user.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		if(getNotifier().isBound())
			updatePoiViews(getNotifier().getService().getCurrentKeepAlivePOIList(),
					getNotifier().getService().getCurrentHighway(),
					getNotifier().getService().isOnPath());
		// The strip view only takes positions while a highway is set. In path mode without a
		// highway, onHighway is false and the strip is left cleared.
		if(onHighway)
		{
			streetView.updateLocation(location);
		}
	}

	
	/**
	 * Built lazily on the first tutorial display and reused afterwards, so repeated bindings never
	 * create a second showcase.
	 */
	private MyWayShowcaseView showcaseView;
	/**
	 * Off by default; the service-area tutorial appears only after setTutorialEnabled(true).
	 */
	private boolean showTutorial = false;
	private View noKeepAliveOverlay;
	private View singleNoticeOverlay;
	private View singleNoticeContainer;
	private View radar3d;
	private ImageView poiIcon;
	private View alertSpeedContainer;
	private TextView alertSpeed;
	private ImageView streetPoiIcon;
	private View streetAlertSpeedContainer;
	private TextView streetAlertSpeed;
	
	private View singleNoticeNoPoiBox;
	private TextView singleNoticeNoPoiText;
	private View streetNoPoiBox;
	private ImageView singleNoticeOffPathIcon;
	private ImageView streetOffPathIcon;
	private TextView streetNoPoiText;
	private View singleNoticePoiBox;
	private TextView poiDistance;
	private TextView poiTitle;
	private TextView poiDescription;
	private View streetPoiBox;
	private TextView streetPoiDistance;
	private TextView streetPoiTitle;
	private TextView streetPoiDescription;

	private TextView pre1Distance;
	private TextView pre1Title;
	private TextView pre1SubTitle;
	private TextView pre1AlertSpeed;
	private ImageView pre1Icon;
	private View pre1Container;
	private View pre1AlertContainer;
	private TextView pre2Distance;
	private TextView pre2Title;
	private TextView pre2SubTitle;
	private TextView pre2AlertSpeed;
	private ImageView pre2Icon;
	private View pre2Container;
	private View pre2AlertContainer;
	private TextView pre3Distance;
	private TextView pre3Title;
	private TextView pre3SubTitle;
	private TextView pre3AlertSpeed;
	private ImageView pre3Icon;
	private View pre3Container;
	private View pre3AlertContainer;
	private TextView highwayName;
	private View streetViewContainer;
	private HighwayView streetView;

	/**
	 * True only while showHighwayView has a non-null highway; showRadarView resets it to false.
	 */
	private boolean onHighway;
	/**
	 * Becomes true after the first successful POI callback and is never cleared, so failures after
	 * that point show the path or no-path message instead of no-info.
	 */
	private boolean hasPoiData;
	/**
	 * Last onPath value received by onTravelPoisChanged.
	 */
	private boolean onPath;

	private View streetInfoContent;
	private View singleNoticeInfoContent;
	private View singleContainerScroll;
	
	/**
	 * Inflates the layout and caches every view the callbacks use. Each update method assumes
	 * these references are set, so callbacks that reach the views depend on this having run first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mContentView = inflater.inflate(R.layout.fragment_travel_single_notice, container, false);

		noKeepAliveOverlay = mContentView.findViewById(R.id.travel_single_no_keep_alive_overlay);
		singleNoticeOverlay = mContentView.findViewById(R.id.single_notice_overlay);
		singleNoticeContainer = mContentView.findViewById(R.id.single_notice_container);
		singleContainerScroll = mContentView.findViewById(R.id.travel_single_container_scroll);
		radar3d = mContentView.findViewById(R.id._3d_radar);
		poiIcon = (ImageView) mContentView.findViewById(R.id.travel_poi_icon);
		alertSpeedContainer = mContentView.findViewById(R.id.alert_speed_container);
		alertSpeed = (TextView) mContentView.findViewById(R.id.alert_speed);
		streetPoiIcon = (ImageView) mContentView.findViewById(R.id.travel_street_poi_icon);
		streetAlertSpeedContainer = mContentView.findViewById(R.id.alert_speed_street_container);
		streetAlertSpeed = (TextView) mContentView.findViewById(R.id.alert_street_speed);

		singleNoticeNoPoiBox = mContentView.findViewById(R.id.travel_single_notice_no_poi_box);
		singleNoticeNoPoiText = (TextView) mContentView.findViewById(R.id.travel_single_notice_no_poi_box_text);
		singleNoticePoiBox = mContentView.findViewById(R.id.travel_single_notice_poi_box_text);
		singleNoticeOffPathIcon = (ImageView) mContentView.findViewById(R.id.travel_single_notice_icon_is_not_on_path);
		poiDistance = (TextView) mContentView.findViewById(R.id.travel_poi_distance);
		poiTitle = (TextView) mContentView.findViewById(R.id.travel_poi_title_text);
		poiDescription = (TextView) mContentView.findViewById(R.id.travel_poi_description_text);

		streetNoPoiBox = mContentView.findViewById(R.id.travel_street_no_poi_box);
		streetNoPoiText = (TextView) mContentView.findViewById(R.id.travel_street_no_poi_box_text);
		streetPoiBox = mContentView.findViewById(R.id.travel_street_poi_box_text);
		streetOffPathIcon = (ImageView) mContentView.findViewById(R.id.travel_street_icon_is_not_on_path);
		streetPoiDistance = (TextView) mContentView.findViewById(R.id.travel_street_poi_distance);
		streetPoiTitle = (TextView) mContentView.findViewById(R.id.travel_street_poi_title_subtitle);
		streetPoiDescription = (TextView) mContentView.findViewById(R.id.travel_street_poi_description_text);

		pre1Container = mContentView.findViewById(R.id.pre_poi_1_container);
		pre1Icon = (ImageView) mContentView.findViewById(R.id.pre_poi_1_icon);
		pre1Distance = (TextView) mContentView.findViewById(R.id.pre_poi_1_distance);
        pre1Title = (TextView) mContentView.findViewById(R.id.pre_poi_1_title);
		pre1SubTitle = (TextView) mContentView.findViewById(R.id.pre_poi_1_sub_title);
		pre1AlertContainer = mContentView.findViewById(R.id.pre_poi_1_alert_speed_street_container);
		pre1AlertSpeed = (TextView) mContentView.findViewById(R.id.pre_poi_1_alert_street_speed);

		pre2Container = mContentView.findViewById(R.id.pre_poi_2_container);
		pre2Icon = (ImageView) mContentView.findViewById(R.id.pre_poi_2_icon);
		pre2Distance = (TextView) mContentView.findViewById(R.id.pre_poi_2_distance);
        pre2Title = (TextView) mContentView.findViewById(R.id.pre_poi_2_title);
		pre2SubTitle = (TextView) mContentView.findViewById(R.id.pre_poi_2_sub_title);
		pre2AlertContainer = mContentView.findViewById(R.id.pre_poi_2_alert_speed_street_container);
		pre2AlertSpeed = (TextView) mContentView.findViewById(R.id.pre_poi_2_alert_street_speed);

		pre3Container = mContentView.findViewById(R.id.pre_poi_3_container);
		pre3Icon = (ImageView) mContentView.findViewById(R.id.pre_poi_3_icon);
		pre3Distance = (TextView) mContentView.findViewById(R.id.pre_poi_3_distance);
        pre3Title = (TextView) mContentView.findViewById(R.id.pre_poi_3_title);
		pre3SubTitle = (TextView) mContentView.findViewById(R.id.pre_poi_3_sub_title);
		pre3AlertContainer = mContentView.findViewById(R.id.pre_poi_3_alert_speed_street_container);
		pre3AlertSpeed = (TextView) mContentView.findViewById(R.id.pre_poi_3_alert_street_speed);



		highwayName = (TextView) mContentView.findViewById(R.id.highway_name);
		streetViewContainer = mContentView.findViewById(R.id.streetview_container);
		streetView = (HighwayView) mContentView.findViewById(R.id.street_view);

		singleNoticeInfoContent = mContentView.findViewById(R.id.travel_single_notice_info_content);
		streetInfoContent = mContentView.findViewById(R.id.travel_street_info_content);
		
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Example: off-highway with onPath true still goes to bindHighwayPois, because the radar card
	 * is used only when both flags are false.
	 */
	private void updatePoiViews(List<POI> poIs, Highway highway, boolean onPath)
	{
		if (!onHighway && !onPath) {
			bindNearestPoi(poIs, onPath);
		} else {
			bindHighwayPois(poIs, highway, onPath);
		}
	}

	/**
	 * Fills the radar card with the first POI, or shows the no-POI box when there is none.
	 */
	private void bindNearestPoi(List<POI> poIs, boolean onPath)
	{
		// The list is taken to be ordered, so its first element is the POI shown; an empty list
		// yields null and the no-POI branch.
		final POI nearest = ListUtils.first(poIs);

		if (nearest != null) {
			// A POI is cast to AlertBean only when its type string is "alert", and its speed limit
			// is shown next to the icon.
			if ("alert".equals(nearest.getType())) {
				alertSpeedContainer.setVisibility(View.VISIBLE);
				alertSpeed.setText("" + AlertBean.class.cast(nearest).getSpeed());
			} else
				alertSpeedContainer.setVisibility(View.GONE);

			IconResource poiResource = POIIconUtils.getPOIIconResource(nearest);
			// If no icon resource matches the POI, resource id 0 leaves the ImageView without an
			// image.
			poiIcon.setImageResource(poiResource != null ? poiResource.circleResId : 0);
			poiTitle.setText(nearest.getTitle());
			poiDescription.setText(nearest.getSubTitle());
			// If no last position is known, the distance text is blanked rather than left at its
			// old value.
			LatLng currentLocation = LorraVioService.getLastPosition();
			if (currentLocation != null) {
				float nearestDistance = QMapUtils.distancePOI2point(nearest, currentLocation);
				poiDistance.setText(RouteDefaults.formatDistanceApproximation(nearestDistance, "km"));
			} else
				poiDistance.setText("");
			singleNoticeNoPoiBox.setVisibility(View.GONE);
			singleNoticePoiBox.setVisibility(View.VISIBLE);
		} else {
			poiIcon.setImageResource(IconResources.ICON_NO_POI);
			singleNoticePoiBox.setVisibility(View.GONE);
			alertSpeedContainer.setVisibility(View.GONE);
			singleNoticeNoPoiBox.setVisibility(View.VISIBLE);

			if(hasPoiData)
			{
				singleNoticeNoPoiText.setText(this.onPath ? it.obtazo.R.string.travel_no_poi_path : it.obtazo.R.string.travel_no_poi_no_path);
			}
			else
			{
				singleNoticeNoPoiText.setText(it.obtazo.R.string.travel_no_poi_no_info);
			}
		}
	}

	/**
	 * Fills the highway card with the first POI and the three rows below it with elements 1 to 3
	 * of the same list.
	 */
	private void bindHighwayPois(final List<POI> poIs, Highway highway, boolean onPath)
	{
		final POI first = ListUtils.first(poIs);

		if(first != null)
		{
			if("alert".equals(first.getType()))
			{
				streetAlertSpeedContainer.setVisibility(View.VISIBLE);
				streetAlertSpeed.setText(""+AlertBean.class.cast(first).getSpeed());
			}
			else streetAlertSpeedContainer.setVisibility(View.GONE);
			
			IconResource poiResource = POIIconUtils.getPOIIconResource(first);
			streetPoiIcon.setImageResource(poiResource != null ?  poiResource.circleResId : 0);

			// Only a service-area POI makes the icon tappable; other types disable it and remove
			// the listener, so a handler from an earlier service area does not survive.
			if ("service_area".equals(first.getType())) {
				streetPoiIcon.setEnabled(true);
				streetPoiIcon.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						LorraVioApplication.getInstance().getTracker().trackPoiSingleFuelTap(mBridge.castTo(TravelActivity.class).isPathTravel());
						// The tapped area comes first, followed by other service areas from the
						// service's current list in list order, skipping any with the same auid.
						// Example: six areas, with the tapped one second in the list, gives
						// tapped, first, third, fourth; the list stops at four.
						ArrayList<ServiceAreaBean> serviceAreaList = new ArrayList<>();
						serviceAreaList.add(ServiceAreaBean.class.cast(first));

						// the tapped area first, then up to three other service areas
						for (POI poi : getNotifier().getService().getCurrentKeepAlivePOIList()) {
							if (poi instanceof ServiceAreaBean &&
									!((ServiceAreaBean) poi).getAuid().equals(ServiceAreaBean.class.cast(first).getAuid())) {
								serviceAreaList.add(ServiceAreaBean.class.cast(poi));
								if (serviceAreaList.size() == 4) break;
							}
						}

						// This fragment is handed over as the dialog's listener.
						ServiceAreaListDialogFragment dialogFragment = ServiceAreaListDialogFragment.newInstance(serviceAreaList, TravelSingleNoticeFragment.this);
						dialogFragment.show(getActivity().getSupportFragmentManager(), ServiceAreaListDialogFragment.TAG);
					}
				});
				// The tutorial is requested on every service-area binding until its dismiss
				// handler sets this preference flag.
				if (!PreferencesManager.getInstance().getFlag(PreferencesManager.FlagKey.TRAVEL_ACTIVITY_SERVICE_AREA_TUTORIAL))
					showServiceAreaTutorial();
			} else {
				streetPoiIcon.setEnabled(false);
				streetPoiIcon.setOnClickListener(null);
			}
			streetPoiTitle.setText(first.getTitle());
			streetPoiDescription.setText(first.getSubTitle());
			LatLng currentLocation = LorraVioService.getLastPosition();
			if(currentLocation != null)
			{
				float nearestDistance = QMapUtils.distancePOI2point(first, currentLocation);
				streetPoiDistance.setText(RouteDefaults.formatDistanceApproximation(nearestDistance, "km"));
			}
			else streetPoiDistance.setText("");
			streetNoPoiBox.setVisibility(View.GONE);
			streetPoiBox.setVisibility(View.VISIBLE);
		}
		else
		{
			streetPoiIcon.setImageResource(IconResources.ICON_NO_POI);
			streetPoiBox.setVisibility(View.GONE);
			streetAlertSpeedContainer.setVisibility(View.GONE);
			streetNoPoiBox.setVisibility(View.VISIBLE);

			if(hasPoiData)
			{
				streetNoPoiText.setText(this.onPath ? it.obtazo.R.string.travel_no_poi_path : it.obtazo.R.string.travel_no_poi_no_path);
			}
			else
			{
				streetNoPoiText.setText(it.obtazo.R.string.travel_no_poi_no_info);
			}
		}

		// Each row shows when the list is long enough. Example: three POIs show rows 1 and 2
		// (indices 1 and 2) and hide row 3.
		if(poIs.size() > 1)
		{
			pre1Container.setVisibility(View.VISIBLE);
			POI poi = poIs.get(1);
			IconResource poiResource = POIIconUtils.getPOIIconResource(poi);
			pre1Icon.setImageResource(poiResource != null ?  poiResource.circleResId : 0);
            pre1Title.setText(poi.getTitle());
			pre1SubTitle.setText(poi.getSubTitle());
			LatLng currentLocation = LorraVioService.getLastPosition();
			if(currentLocation != null)
			{
				float nearestDistance = QMapUtils.distancePOI2point(poi, currentLocation);
				pre1Distance.setText(RouteDefaults.formatDistanceApproximation(nearestDistance, "km"));
			}
			else pre1Distance.setText("");
			
			if("alert".equals(poi.getType()))
			{
				pre1AlertContainer.setVisibility(View.VISIBLE);
				pre1AlertSpeed.setText(""+AlertBean.class.cast(poi).getSpeed());
			}
			else pre1AlertContainer.setVisibility(View.GONE);
		}
		else
		{
			// INVISIBLE rather than GONE, so the empty row keeps its space and the layout does not
			// shift.
			pre1Container.setVisibility(View.INVISIBLE);
		}

		if(poIs.size() > 2)
		{
			pre2Container.setVisibility(View.VISIBLE);
			POI poi = poIs.get(2);
			IconResource poiResource = POIIconUtils.getPOIIconResource(poi);
			pre2Icon.setImageResource(poiResource != null ?  poiResource.circleResId : 0);
            pre2Title.setText(poi.getTitle());
			pre2SubTitle.setText(poi.getSubTitle());
			LatLng currentLocation = LorraVioService.getLastPosition();
			if(currentLocation != null)
			{
				float nearestDistance = QMapUtils.distancePOI2point(poi, currentLocation);
				pre2Distance.setText(RouteDefaults.formatDistanceApproximation(nearestDistance, "km"));
			}
			else pre2Distance.setText("");
			
			if("alert".equals(poi.getType()))
			{
				pre2AlertContainer.setVisibility(View.VISIBLE);
				pre2AlertSpeed.setText(""+AlertBean.class.cast(poi).getSpeed());
			}
			else pre2AlertContainer.setVisibility(View.GONE);
		}
		else
		{
			pre2Container.setVisibility(View.INVISIBLE);
		}


		if(poIs.size() > 3)
		{
			pre3Container.setVisibility(View.VISIBLE);
			POI poi = poIs.get(3);
			IconResource poiResource = POIIconUtils.getPOIIconResource(poi);
			pre3Icon.setImageResource(poiResource != null ?  poiResource.circleResId : 0);

            pre3Title.setText(poi.getTitle());
			pre3SubTitle.setText(poi.getSubTitle());
			LatLng currentLocation = LorraVioService.getLastPosition();
			if(currentLocation != null)
			{
				float nearestDistance = QMapUtils.distancePOI2point(poi, currentLocation);
				pre3Distance.setText(RouteDefaults.formatDistanceApproximation(nearestDistance, "km"));
			}
			else pre3Distance.setText("");
			
			if("alert".equals(poi.getType()))
			{
				pre3AlertContainer.setVisibility(View.VISIBLE);
				pre3AlertSpeed.setText(""+AlertBean.class.cast(poi).getSpeed());
			}
			else pre3AlertContainer.setVisibility(View.GONE);
		}
		else
		{
			pre3Container.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Shows a showcase around the service-area icon, at most once per showcaseView and only while
	 * the tutorial is enabled.
	 */
	private void showServiceAreaTutorial()
	{
		// Posted to the icon so that it runs after layout, when getMeasuredWidth returns the real
		// size used for the radius.
		streetPoiIcon.post(new Runnable() {
			@Override public void run() {
				if(showTutorial)
				{
					if(showcaseView == null)
					{
						// The radius is half the icon width, using integer division, plus 25
						// converted by Logger.dpToPx, then truncated to int. Example: a width of
						// 97 with a conversion of 50 gives 48 + 50 = 98.
						showcaseView = new MyWayShowcaseView.Builder( getActivity(), new ViewTarget(streetPoiIcon))
								.setRadius((int)(streetPoiIcon.getMeasuredWidth()/2+Logger.dpToPx(getActivity(), 25.0F)))
								.setMessage(it.obtazo.R.string.tutorial_service_area)
								.setDismissListener(new MyWayShowcaseView.DismissListener() {
									@Override public void onDismiss() {
										// Dismissing the showcase stores the flag, so later
										// bindings skip the tutorial.
										PreferencesManager.getInstance().setFlag(PreferencesManager.FlagKey.TRAVEL_ACTIVITY_SERVICE_AREA_TUTORIAL, true);
									}
								})
								.build();
					}

					// Skips showing it again if the showcase is already visible from an earlier
					// binding.
					if(!showcaseView.isShowing())
						showcaseView.show();
				}
				
			}
		});
	}
	
	/**
	 * Read only when the posted tutorial runnable executes, so the value at that moment decides
	 * whether the showcase appears.
	 */
	public void setTutorialEnabled(boolean b)
	{
		showTutorial = b;
	}
	
	/**
	 * Switches to the radar card, stopping and clearing the strip view so it no longer draws the
	 * previous highway.
	 */
	private void showRadarView()
	{
		onHighway = false;
		streetViewContainer.setVisibility(View.GONE);
		singleNoticeContainer.setVisibility(View.VISIBLE);
		streetView.stop();
		streetView.clear();
	}
	
	/**
	 * Starts the strip view on every call; with a highway it draws side stripes and the highway at
	 * the last known location, and without one it is cleared and shows no stripes.
	 */
	private void showHighwayView(Highway highway, boolean onStopPath)
	{
		streetView.start();
		// Sets the flag read by updatePoiViews and onLocationChanged.
		onHighway = (highway != null);
		if(onHighway)
		{
			streetView.showSideStripes();
			streetView.setHighway(highway, LorraVioService.getLastLocation());
			highwayName.setText(highway.getName());
		}
		else
		{
			streetView.hideSideStripes();
			streetView.clear();
		}
		singleNoticeContainer.setVisibility(View.GONE);
		streetViewContainer.setVisibility(View.VISIBLE);
	}


	/**
	 * Hides both info blocks, the radar one and the strip one, so they stay in step whichever mode
	 * is showing.
	 */
	@Override
	public void onLoaded()
	{
		hideSingleInfo();
		hideStreetInfo();
	}

	/**
	 * Shows both info blocks again, undoing onLoaded.
	 */
	@Override
	public void onClosed()
	{
		showSingleInfo();
		showStreetInfo();
	}

	private void hideStreetInfo()
	{
		streetInfoContent.setVisibility(View.GONE);
	}

	private void showStreetInfo()
	{
		streetInfoContent.setVisibility(View.VISIBLE);
	}

	private void hideSingleInfo()
	{
		singleNoticeInfoContent.setVisibility(View.GONE);
	}

	private void showSingleInfo()
	{
		singleNoticeInfoContent.setVisibility(View.VISIBLE);
	}
}
