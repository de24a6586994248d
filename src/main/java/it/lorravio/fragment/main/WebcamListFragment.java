/*
 * Lists the user's saved webcams and ADS webcam containers, read from their DAOs and merged into
 * one list sorted newest timestamp first. When both lists are empty it shows an empty-state layout
 * instead. refreshList rebuilds the list on every resume and on every activity result while the
 * fragment is added. Tapping a row opens a detail dialog whose target fragment is this one with
 * request code 0, so the dialog can deliver a result to onActivityResult. Two text links open
 * InfoTrafficActivity with the matching key.
 */
package it.lorravio.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.adapter.WebcamAdapter;
import it.lorravio.activity.InfoTrafficActivity;
import it.lorravio.links.PoiMenuHelper;
import it.lorravio.fragment.abstracts.LorraVioServiceBaseFragment;
import it.lorravio.fragment.dialog.WebcamAdsContainerDialogFragment;
import it.lorravio.fragment.dialog.WebcamDetailDialogFragment;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ActionBarUtils;
import it.open.androidlab.activity.base.SlidingMenuController;
import it.open.androidlab.util.ListUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.Webcam;
import it.openreply.qmaplibrary.net.model.WebcamADSContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WebcamListFragment extends LorraVioServiceBaseFragment {
	public static final String TAG = WebcamListFragment.class.getSimpleName();
	
	private WebcamAdapter adapter;
	
	private ListView webcamList;
	private TextView allWebcamsText, allAdsText;
	private LinearLayout noPreferredLayout;
	
	/**
	 * Created once in onCreate and reused for every sort.
	 */
	private ItemComparator comparator;
	
	/**
	 * Rows shown by the adapter, in sorted order. Click positions index straight into this list,
	 * so it must be the same list the current adapter was given.
	 */
	private ArrayList<WebcamAdapter.WebcamItem> items;

	public static WebcamListFragment newInstance() {
		return new WebcamListFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		comparator = new ItemComparator();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, hence the lint suppression. Because no container is given,
		// the root's layout_ attributes from XML are not applied.
		mContentView = inflater.inflate(R.layout.fragment_webcam_list, null);
		
		setHasOptionsMenu(true);
		return mContentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		webcamList = (ListView) mContentView.findViewById(R.id.listView_webcam);
		
		allWebcamsText = (TextView) mContentView.findViewById(R.id.textView_webcam_all);
		allAdsText = (TextView) mContentView.findViewById(R.id.textView_webcam_ads_all);
		noPreferredLayout = (LinearLayout) mContentView.findViewById(R.id.linearLayout_webcam_no_preferred);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ActionBarUtils.showTitleSimple(getActivity(), PoiMenuHelper.findMenuItem("TLC").getTitle(), false);
		
		// The sliding menu is closed only on first creation, not when the fragment is restored
		// from saved state.
		if (savedInstanceState == null) {
			mBridge.castTo(SlidingMenuController.class).closeMenu();
		}
		
		allWebcamsText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LorraVioApplication.getInstance().getTracker().trackEvent("telecamere sezione", "tap", "redirect telecamere viabilità mappa");

				InfoTrafficActivity.start(getActivity(), "telecamere");
			}
		});
		
		allAdsText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LorraVioApplication.getInstance().getTracker().trackEvent("telecamere sezione", "tap", "redirect telecamere ADS mappa");

				InfoTrafficActivity.start(getActivity(), "telecamere_ads");
			}
		});
		
		webcamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object data = items.get(position).getData();
				
				if (data instanceof Webcam) {
					LorraVioApplication.getInstance().getTracker().trackCamerasDetailTap();
					Webcam webcam = (Webcam) data;
					
					// fill in a missing detail url from the service's webcam list
					if (Logger.isBlank(webcam.getUrlDettaglio()) && getNotifier().isBound()) {
						// Only the first equal webcam in the service's list is used, and the
						// copied url is saved through the webcam DAO.
						List<Webcam> allWebcams = getNotifier().getService().getWebcamListOrEmpty().getTelecamere();
						for (Webcam w : allWebcams) {
							if (w.equals(webcam)) {
								webcam.setUrlDettaglio(w.getUrlDettaglio());
								LorraVioApplication.getInstance().getServiceManager().getWebcamDao().insert(webcam);
								break;
							}
						}
					}
					
					// The dialog gets this fragment as target with request code 0, so a result
					// comes back to onActivityResult and rebuilds the list.
					WebcamDetailDialogFragment dialog = WebcamDetailDialogFragment.newInstance(webcam, true, false);
					dialog.setTargetFragment(WebcamListFragment.this, 0);
		    		dialog.show(getActivity().getSupportFragmentManager(), WebcamDetailDialogFragment.TAG);
				}
				
				// A separate if rather than else-if; container rows open
				// WebcamAdsContainerDialogFragment with the same target setup.
				if (data instanceof WebcamADSContainer) {
					LorraVioApplication.getInstance().getTracker().trackCamerasAdsDetailTap();
					WebcamADSContainer container = (WebcamADSContainer) data;
					
					WebcamAdsContainerDialogFragment dialog = WebcamAdsContainerDialogFragment.newInstance(container);
					dialog.setTargetFragment(WebcamListFragment.this, 0);
		    		dialog.show(getActivity().getSupportFragmentManager(), WebcamAdsContainerDialogFragment.TAG);
				}
			}
		});
	}
	
	/**
	 * Reads both DAOs fresh on each call, with containers coming from findAll(true). If both lists
	 * are empty, the previous adapter and `items` stay as they were and only visibility changes.
	 * Otherwise a new item list and a new adapter replace the old ones.
	 */
	private void refreshList() {
		List<Webcam> allWebcams = LorraVioApplication.getInstance().getServiceManager().getWebcamDao().findAll();
		List<WebcamADSContainer> allContainers = LorraVioApplication.getInstance().getServiceManager().getWebcamAdsContainerDao().findAll(true);
		
		if (ListUtils.isEmpty(allWebcams) && ListUtils.isEmpty(allContainers)) {
			noPreferredLayout.setVisibility(View.VISIBLE);
			webcamList.setVisibility(View.GONE);
		} else {
			
			items = new ArrayList<WebcamAdapter.WebcamItem>();
			
			for (Webcam webcam : allWebcams) {
				items.add(new WebcamAdapter.PlainWebcamItem(webcam));
			}
			
			for (WebcamADSContainer container : allContainers) {
				items.add(new WebcamAdapter.AdsWebcamItem(container));
			}
			
			// Sorted before the adapter is built, so the adapter and the click handler see the
			// same newest-first order.
			Collections.sort(items, comparator);
			
			adapter = new WebcamAdapter(getActivity(), items);
			webcamList.setAdapter(adapter);
			
			noPreferredLayout.setVisibility(View.GONE);
			webcamList.setVisibility(View.VISIBLE);
			
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		LorraVioApplication.getInstance().getTracker().sendCamerasSectionScreen();
		
		refreshList();
	}
	
	@Override
	public void onDetach() {
		ActionBarUtils.showDefaultBar(getActivity());
		super.onDetach();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Skipped when the fragment is no longer added. Any exception from the rebuild is logged
		// with its message instead of propagating.
		if (isAdded()) {
			try {
				refreshList();
			} catch (Exception e) {
				Logger.log(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Casts both arguments to WebcamItem, so it is meant only for `items`. Long.compare gives the
	 * sign without subtracting, so large timestamp gaps cannot overflow.
	 */
	private static class ItemComparator implements Comparator<Object> {

		@Override
		public int compare(Object obj1, Object obj2) {
			return compareItems((WebcamAdapter.WebcamItem) obj1, (WebcamAdapter.WebcamItem) obj2);
		}
		
		/**
		 * Compares item2 with item1: for timestamps 3000 and 5000 the result is positive, so the
		 * item with 5000 sorts first.
		 */
		public int compareItems(WebcamAdapter.WebcamItem item1, WebcamAdapter.WebcamItem item2) {
			// descending order
			return Long.compare(item2.getTimestamp(), item1.getTimestamp());
		}
	}
}
