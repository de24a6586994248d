/*
 * Shows the service's keep-alive POI list in a ListView with the newest entries at the bottom,
 * plus an empty-state panel and street/path indicators. The service callbacks, onActivityCreated
 * and the scroll listener all feed into updatePoiList and updateStreetIndicators. Those two share
 * the hasInfo and onPath flags, which onTravelPoisChanged sets. While the user scrolls, refreshes
 * are held back through pendingUpdate and replayed when the scroll state changes.
 * onTravelPoiFailed dims the view until a later bound onTravelPoisChanged restores it, and the
 * views and adapter from onCreateView and onActivityCreated must exist before any callback touches
 * them.
 */
package it.lorravio.fragment.travel;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.lorravio.adapter.PoiAdapter;
import it.lorravio.activity.TravelActivity;
import it.lorravio.data.RouteBean;
import it.lorravio.fragment.abstracts.LorraVioServiceBaseFragment;
import it.lorravio.model.ComfortMessageBean;
import it.lorravio.service.LorraVioService;
import it.obtazo.R;
import it.open.androidlab.util.ListUtils;
import it.open.androidlab.util.ImageEffects;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.LocalPOIBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TravelMultipleNoticeFragment extends LorraVioServiceBaseFragment {

	public static final String TAG = TravelMultipleNoticeFragment.class.getSimpleName();

	/**
	 * Placeholder row used when the service list is empty, so the adapter always has at least one
	 * entry; it is static and shared by every instance.
	 */
	private static final POI EMPTY_POI = new LocalPOIBean();

	private PoiClickListener listener;

	private ListView poiListView;
	private PoiAdapter adapter;
	private View noPoiLayout;
	private TextView noPoiText;
	private View arrivalView;
	private TextView arrivalText;
	private View streetLineLayout, streetImageLayout;
	private ImageView noPoiIcon;
	private View keepAliveOverlay;

	private List<POI> poiList;

	private boolean hasInfo, onPath;

	private boolean travelActive;

	/**
	 * Set by onScroll when the last row is visible and by a bound onTravelPoisChanged;
	 * updatePoiList uses it once to jump to the bottom, then clears it.
	 */
	private boolean autoScroll = true;

	protected boolean isScrolling;

	/**
	 * Set when an update arrives during a scroll; onScrollStateChanged clears it and reruns both
	 * refreshes.
	 */
	private boolean pendingUpdate;

	@Override
	public void onServiceReady(LorraVioService service) {
		super.onServiceReady(service);
		List<POI> poiList = service.getCurrentKeepAlivePOIList();
		updatePoiList(poiList);
		updateStreetIndicators(service.isOnHighway(), service.isOnPath(),
				!ListUtils.isEmpty(service.getCurrentKeepAlivePOIList()));
	};

	@Override
	public void onTravelPoisChanged(List<POI> pois, Highway highway, boolean onPath) {
		// When bound, this undoes the dimmed look from onTravelPoiFailed and the gray-out applied
		// in onCreateView, and re-arms the jump to the newest POI.
		if (getNotifier().isBound()) {
			adapter.setNightMode(false);
			keepAliveOverlay.setVisibility(View.GONE);
			ImageEffects.restore(noPoiIcon);
			ImageEffects.restore(poiListView);
			autoScroll = true;
		}
		// These flags decide which empty-state message updatePoiList and onTravelPoiFailed show.
		this.onPath = onPath;
		hasInfo = true;
	}

	@Override
	public void onLocationChanged(Location loc) {
		if (getNotifier().isBound()) {
			List<POI> poiList = getNotifier().getService().getCurrentKeepAlivePOIList();
			updatePoiList(poiList);
			updateStreetIndicators(getNotifier().getService().isOnHighway(),
					getNotifier().getService().isOnPath(),
					!ListUtils.isEmpty(getNotifier().getService().getCurrentKeepAlivePOIList()));
		}
	}

	@Override
	public void onTravelPoiFailed() {
		keepAliveOverlay.setVisibility(View.VISIBLE);
		adapter.setNightMode(true);
		ImageEffects.grayOut(noPoiIcon);
		// Same message choice as in updatePoiList: hasInfo false gives the no-info text, otherwise
		// onPath picks the path or no-path text.
		if (hasInfo) {
			noPoiText.setText(onPath ? R.string.travel_no_poi_path : R.string.travel_no_poi_no_path);
		} else {
			noPoiText.setText(R.string.travel_no_poi_no_info);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		poiList = new ArrayList<POI>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(it.lorravio.truck.R.layout.fragment_travel_multiple_notice, container, false);
		noPoiLayout = mContentView.findViewById(it.lorravio.truck.R.id.no_poi);
		noPoiText = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.no_poi_text);
		arrivalView = mContentView.findViewById(it.lorravio.truck.R.id.element_arrival);
		arrivalText = (TextView) mContentView.findViewById(it.lorravio.truck.R.id.element_arrival_text);
		poiListView = (ListView) mContentView.findViewById(it.lorravio.truck.R.id.event_lv);
		// The list starts grayed and stays so until onTravelPoisChanged runs while bound.
		ImageEffects.grayOut(poiListView);
		streetLineLayout = mContentView.findViewById(it.lorravio.truck.R.id.linear_street_line);
		streetImageLayout = mContentView.findViewById(it.lorravio.truck.R.id.linear_street_image);

		noPoiIcon = (ImageView) mContentView.findViewById(it.lorravio.truck.R.id.no_poi_icon);
		keepAliveOverlay = mContentView.findViewById(it.lorravio.truck.R.id.travel_multiple_no_keep_alive_overlay);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must implement PoiClickListener, or this cast throws
		// ClassCastException.
		listener = (PoiClickListener) getActivity();
		travelActive = mBridge.castTo(it.lorravio.activity.TravelActivity.class).isPathTravel();

		adapter = new PoiAdapter(getActivity(), it.lorravio.truck.R.layout.item_event_lv, poiList);
		poiListView.setAdapter(adapter);

		poiListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isScrolling = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				// Apply an update that arrived while the list was scrolling
				if (pendingUpdate) {
					pendingUpdate = false;
					updatePoiList(getNotifier().getService().getCurrentKeepAlivePOIList());
					updateStreetIndicators(getNotifier().getService().isOnHighway(),
							getNotifier().getService().isOnPath(),
							!ListUtils.isEmpty(getNotifier().getService().getCurrentKeepAlivePOIList()));
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True only at the bottom. For example, first 5 plus 4 visible equals total 9
				// gives true, while first 3 gives false.
				autoScroll = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});

		adapter.setItemClickListener(listener);
		if (travelActive) {
			RouteBean route = mBridge.castTo(TravelActivity.class).getCurrentRoute();
			arrivalText.setText(route.getEndPoint());
		}
		if (travelActive) {
			arrivalView.setVisibility(View.VISIBLE);
		}
		// When unbound, null makes updatePoiList show the empty state, and the indicators are left
		// as they are.
		List<POI> keepAlivePoiList = getNotifier().isBound()
				? getNotifier().getService().getCurrentKeepAlivePOIList() : null;
		updatePoiList(keepAlivePoiList);
		if (getNotifier().isBound()) {
			updateStreetIndicators(getNotifier().getService().isOnHighway(),
					getNotifier().getService().isOnPath(),
					!ListUtils.isEmpty(keepAlivePoiList));
		}
	}

	private void updateStreetIndicators(boolean onHighway, boolean inPath, boolean poiReceived) {
		// The image shows whenever POIs exist on a highway or path, but the line only on a path.
		// For example, highway true, path false and POIs true give a visible image and an
		// invisible line.
		if (poiReceived && (onHighway || inPath)) {
			streetImageLayout.setVisibility(View.VISIBLE);
			adapter.setShowDirection(true);
		} else {
			streetImageLayout.setVisibility(View.INVISIBLE);
			adapter.setShowDirection(false);
		}
		if (poiReceived && inPath) {
			streetLineLayout.setVisibility(View.VISIBLE);
		} else {
			streetLineLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void updatePoiList(List<POI> keepAlivePOIList) {
		if (!isScrolling) {
			// Newest POIs are shown at the bottom of the list
			List<POI> newList = new ArrayList<POI>();
			if (!ListUtils.isEmpty(keepAlivePOIList)) {
				newList.addAll(keepAlivePOIList);
				// Reversal puts the newest entry last, for example A,B,C becomes C,B,A.
				Collections.reverse(newList);
				noPoiLayout.setVisibility(View.GONE);
			} else {
				newList.add(EMPTY_POI);
				noPoiLayout.setVisibility(View.VISIBLE);
				if (hasInfo) {
					noPoiText.setText(onPath ? R.string.travel_no_poi_path : R.string.travel_no_poi_no_path);
				} else {
					noPoiText.setText(R.string.travel_no_poi_no_info);
				}
			}
			// The list is refilled in place rather than reassigned, keeping the same list object
			// that was handed to the adapter.
			this.poiList.clear();
			this.poiList.addAll(newList);
			adapter.notifyDataSetChanged();
			// poiList always holds at least EMPTY_POI here, so only autoScroll gates this. post
			// defers setSelection until the list has laid out the new rows, and 3 rows select
			// index 2.
			if (!ListUtils.isEmpty(poiList) && autoScroll) {
				autoScroll = false;
				poiListView.post(new Runnable() {

					@Override
					public void run() {
						poiListView.setSelection(poiList.size() - 1);
					}
				});

			}
		} else {
			// The refresh is skipped while scrolling so rows don't change under the user's finger.
			pendingUpdate = true;
		}
	}

	@Override
	public void onComfortMessageChanged(ComfortMessageBean comfortMessageBean) {
	}

	public void onVisibilityChanged(boolean visible) {
	}

	/**
	 * Implemented by the host activity and handed to the adapter as its item click listener.
	 */
	public interface PoiClickListener {
		void onPoiClick(View view, POI poi);
	}
}
