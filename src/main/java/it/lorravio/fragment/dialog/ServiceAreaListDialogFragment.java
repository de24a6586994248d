/*
 * Shows up to four nearby service areas in one dialog: the first in a large panel and the rest in
 * three smaller slots, with any slot the list does not fill hidden. The list comes from the
 * arguments bundle, and the listener is the target fragment, which is told when the dialog loads
 * and when it closes. onViewCreated binds every view, then onActivityCreated fills in names,
 * distances and logos, wires detail taps to a per-area dialog, and requests fuel prices, marking
 * the cheapest gasoline and diesel on the UI thread. Between onStart and onStop, a travel-state
 * listener hides the last slot while travelling.
 */
package it.lorravio.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.activity.TravelActivity;
import it.lorravio.activity.abstracts.AbstractTravelActivity;
import it.lorravio.activity.travel.TravelListener;
import it.lorravio.routing.RouteDefaults;
import it.lorravio.routing.RouteMapper;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.obtazo.utils.ServiceAreaIconUtils;
import it.open.androidlab.util.FragmentUtils;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.FuelPriceResponseBean;
import it.openreply.qmaplibrary.net.model.Price;
import it.openreply.qmaplibrary.net.model.ServiceAreaBean;
import it.openreply.qmaplibrary.net.model.ServiceAreaFuel;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.net.task.GetFuelPriceTask;

import java.util.ArrayList;
import java.util.List;

public class ServiceAreaListDialogFragment extends LorraVioDialogFragment {

	public static final String TAG = ServiceAreaListDialogFragment.class.getSimpleName();

	/**
	 * Read from the arguments in onCreate; position 0 feeds the big panel and positions 1 to 3
	 * feed slots 1 to 3.
	 */
	private ArrayList<ServiceAreaBean> serviceAreas;

	/**
	 * The target fragment cast in onCreate; it gets onLoaded once per creation and onClosed on a
	 * content tap or on cancel.
	 */
	private ServiceAreaDialogListener listener;
	private TextView distance1;
	private TextView name1;

	private View bestGasolineIcon1;

	private TextView gasolinePrice1;

	private TextView gasolineLabel1;

	private TextView dieselLabel1;

	private View bestDieselIcon1;

	private TextView dieselPrice1;

	private ImageView logo1;

	private View detailContent1;

	private TextView bigName;
	private TextView bigDistance;

	private View bigBestGasolineIcon;

	private TextView bigGasolineLabel;

	private TextView bigGasolinePrice;

	private View bigBestDieselIcon;

	private TextView bigDieselLabel;

	private TextView bigDieselPrice;

	private View bigDetailContent;

	private ImageView bigLogo;

	private TextView gasolineEuro;

	private TextView dieselEuro;

	private TextView gasolineEuro1;

	private TextView dieselEuro1;

	private TextView dieselEuro2;

	private TextView gasolineEuro2;

	private TextView gasolineEuro3;

	private TextView dieselEuro3;

	/**
	 * onLoaded is called from onCreate; onClosed is called when the content view is tapped or the
	 * dialog is cancelled.
	 */
	public interface ServiceAreaDialogListener {
		void onClosed();
		void onLoaded();
	}

	/**
	 * Made GONE in onActivityCreated when there are fewer than four areas; otherwise stateListener
	 * switches it between VISIBLE and INVISIBLE.
	 */
	private View priceContainer3;
	private TextView name3;
	private TextView distance3;
	private View bestGasolineIcon3;
	private TextView gasolineLabel3;
	private TextView gasolinePrice3;
	private View bestDieselIcon3;
	private TextView dieselLabel3;
	private TextView dieselPrice3;
	private View detailContent3;
	private ImageView logo3;

	private View priceContainer2;
	private TextView name2;
	private TextView distance2;
	private View bestGasolineIcon2;
	private TextView gasolineLabel2;
	private TextView gasolinePrice2;
	private View bestDieselIcon2;
	private TextView dieselLabel2;
	private TextView dieselPrice2;
	private View detailContent2;
	private ImageView logo2;

	private View priceContainer1;

	/**
	 * Registered in onStart and removed in onStop; INVISIBLE keeps the slot's space in the layout,
	 * so the other slots do not shift when travel starts.
	 */
	private AbstractTravelActivity.StateListener stateListener = new AbstractTravelActivity.StateListener() {

		@Override
		public void onStateChanged() {
			if (FragmentUtils.isAttached(ServiceAreaListDialogFragment.this)) {
				// With fewer than four areas the container was already made GONE, and showing it
				// here would reveal an empty slot.
				if (serviceAreas.size() >= 4) {
					priceContainer3.setVisibility(mBridge.castTo(TravelListener.class).isInTravel() ? View.INVISIBLE : View.VISIBLE);
				}
			}
		}
	};


	/**
	 * The list travels as a Serializable under "service_area_list"; the listener is cast to
	 * Fragment because it is stored as the target fragment, so passing anything that is not a
	 * Fragment throws ClassCastException here.
	 */
	public static ServiceAreaListDialogFragment newInstance(ArrayList<ServiceAreaBean> serviceAreas, ServiceAreaDialogListener listener) {
		ServiceAreaListDialogFragment f = new ServiceAreaListDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("service_area_list", serviceAreas);

		f.setArguments(bundle);
		f.setTargetFragment((Fragment) listener, 0);

		return f;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run before the dialog is built, which is why it is in onCreate rather
		// than onCreateView.
		setStyle(STYLE_NO_TITLE, it.obtazo.R.style.SubActivityTheme);
		
		serviceAreas = (ArrayList<ServiceAreaBean>) getArguments().getSerializable("service_area_list");
		listener = (ServiceAreaDialogListener) getTargetFragment();
		// Runs on every creation, including when the fragment is recreated from saved state.
		listener.onLoaded();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// requestFeature must come before any content is set on the window; the transparent
		// background lets the inflated layout define the visible shape.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().getAttributes().windowAnimations = it.obtazo.R.style.serviceAreaTheme;

		// Inflated without attaching and kept in the inherited mContentView.
		mContentView = inflater.inflate(R.layout.fragment_service_area_list, container, false);

		return mContentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		priceContainer3 = view.findViewById(R.id.service_area_price_container_3);
		name3 = (TextView) view.findViewById(R.id.service_area_name_3);
		distance3 = (TextView) view.findViewById(R.id.service_area_distance_3);
		bestGasolineIcon3 = view.findViewById(R.id.best_price_gasoline_icon_item_3);
		gasolineLabel3 = (TextView) view.findViewById(R.id.gasoline_label_text_item_3);
		gasolinePrice3 = (TextView) view.findViewById(R.id.gasoline_price_text_item_3);
		bestDieselIcon3 = view.findViewById(R.id.best_price_diesel_icon_item_3);
		dieselLabel3 = (TextView) view.findViewById(R.id.diesel_label_text_item_3);
		dieselPrice3 = (TextView) view.findViewById(R.id.diesel_price_text_item_3);
		detailContent3 = view.findViewById(R.id.detail_service_area_content_3);
		logo3 = (ImageView) view.findViewById(R.id.service_area_price_logo_3);
		gasolineEuro3 = (TextView) view.findViewById(R.id.gasoline_euro_text_3);
		dieselEuro3 = (TextView) view.findViewById(R.id.diesel_euro_text_3);

		priceContainer2 = view.findViewById(R.id.service_area_price_container_2);
		name2 = (TextView) view.findViewById(R.id.service_area_name_2);
		distance2 = (TextView) view.findViewById(R.id.service_area_distance_2);
		bestGasolineIcon2 = view.findViewById(R.id.best_price_gasoline_icon_item_2);
		gasolineLabel2 = (TextView) view.findViewById(R.id.gasoline_label_text_item_2);
		gasolinePrice2 = (TextView) view.findViewById(R.id.gasoline_price_text_item_2);
		bestDieselIcon2 = view.findViewById(R.id.best_price_diesel_icon_item_2);
		dieselLabel2 = (TextView) view.findViewById(R.id.diesel_label_text_item_2);
		dieselPrice2 = (TextView) view.findViewById(R.id.diesel_price_text_item_2);
		detailContent2 = view.findViewById(R.id.detail_service_area_content_2);
		logo2 = (ImageView) view.findViewById(R.id.service_area_price_logo_2);
		gasolineEuro2 = (TextView) view.findViewById(R.id.gasoline_euro_text_2);
		dieselEuro2 = (TextView) view.findViewById(R.id.diesel_euro_text_2);

		priceContainer1 = view.findViewById(R.id.service_area_price_container_1);
		name1 = (TextView) view.findViewById(R.id.service_area_name_1);
		distance1 = (TextView) view.findViewById(R.id.service_area_distance_1);
		bestGasolineIcon1 = view.findViewById(R.id.best_price_gasoline_icon_item_1);
		gasolineLabel1 = (TextView) view.findViewById(R.id.gasoline_label_text_item_1);
		gasolinePrice1 = (TextView) view.findViewById(R.id.gasoline_price_text_item_1);
		bestDieselIcon1 = view.findViewById(R.id.best_price_diesel_icon_item_1);
		dieselLabel1 = (TextView) view.findViewById(R.id.diesel_label_text_item_1);
		dieselPrice1 = (TextView) view.findViewById(R.id.diesel_price_text_item_1);
		detailContent1 = view.findViewById(R.id.detail_service_area_content_1);
		logo1 = (ImageView) view.findViewById(R.id.service_area_price_logo_1);
		gasolineEuro1 = (TextView) view.findViewById(R.id.gasoline_euro_text_1);
		dieselEuro1 = (TextView) view.findViewById(R.id.diesel_euro_text_1);

		bigName = (TextView) view.findViewById(R.id.service_area_price_big_name);
		bigDistance = (TextView) view.findViewById(R.id.service_area_price_big_distance);
		bigBestGasolineIcon = view.findViewById(R.id.best_price_gasoline_icon_big_content);
		bigGasolineLabel = (TextView) view.findViewById(R.id.best_price_gasoline_label_big_content);
		bigGasolinePrice = (TextView) view.findViewById(R.id.gasoline_price_text);
		bigBestDieselIcon = view.findViewById(R.id.best_price_diesel_icon_big_content);
		bigDieselLabel = (TextView) view.findViewById(R.id.best_price_diesel_label_big_content);
		bigDieselPrice = (TextView) view.findViewById(R.id.diesel_price_text);
		bigDetailContent = view.findViewById(R.id.detail_service_area_big_content);
		bigLogo = (ImageView) view.findViewById(R.id.service_area_price_big_logo);
		gasolineEuro = (TextView) view.findViewById(R.id.gasoline_euro_text);
		dieselEuro = (TextView) view.findViewById(R.id.diesel_euro_text);

		// A tap on the root view that no child consumes closes the dialog;
		// dismissAllowingStateLoss still works after the activity has saved its state.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClosed();
				dismissAllowingStateLoss();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Back or outside-touch cancellation reports onClosed as well, so the listener hears about
		// every way the dialog closes.
		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onClosed();
			}
		});


		// The arrays are indexed by list position: the three-slot arrays are offset by one because
		// position 0 uses the big panel, while the four-entry arrays start with the big panel. For
		// example, area 2 maps to nameViews[1], which is name2, and to gasolinePriceViews[2],
		// which is gasolinePrice2.
		final TextView[] nameViews = {name1, name2, name3};
		final TextView[] distanceViews = {distance1, distance2, distance3};
		final TextView[] gasolinePriceViews = {bigGasolinePrice, gasolinePrice1, gasolinePrice2, gasolinePrice3};
		final TextView[] dieselPriceViews = {bigDieselPrice, dieselPrice1, dieselPrice2, dieselPrice3};
		final ImageView[] logoViews = {bigLogo, logo1, logo2, logo3};
		final View[] detailViews = {bigDetailContent, detailContent1, detailContent2, detailContent3};
		final View[] bestGasolineIcons = {bigBestGasolineIcon , bestGasolineIcon1, bestGasolineIcon2, bestGasolineIcon3};
		final View[] bestDieselIcons = {bigBestDieselIcon, bestDieselIcon1, bestDieselIcon2, bestDieselIcon3};
		final TextView[] gasolineLabels = {bigGasolineLabel, gasolineLabel1  , gasolineLabel2  , gasolineLabel3};
		final TextView[] dieselLabels = {bigDieselLabel, dieselLabel1, dieselLabel2, dieselLabel3};
		final TextView[] dieselEuros = {dieselEuro, dieselEuro1, dieselEuro2, dieselEuro3};
		final TextView[] gasolineEuros = {gasolineEuro, gasolineEuro1, gasolineEuro2, gasolineEuro3};

		// Example: with two areas, containers 3 and 2 are hidden and container 1 stays visible
		// beside the big panel.
		if (serviceAreas.size() < 4) {
			priceContainer3.setVisibility(View.GONE);
		}
		if (serviceAreas.size() < 3) {
			priceContainer2.setVisibility(View.GONE);
		}
		if (serviceAreas.size() < 2) {
			priceContainer1.setVisibility(View.GONE);
		}

		for (int i = 0; i < serviceAreas.size(); i++) {
			logoViews[i].setImageResource(ServiceAreaIconUtils.getDefaultNoCircleIconResId(serviceAreas.get(i).getBrandCode()));
		}


		for (int i = 0; i < serviceAreas.size(); i++) {

			ServiceAreaBean sa = serviceAreas.get(i);
			// Tapping is wired only when the area has extra info or price data; otherwise its
			// detail area is hidden.
			if ((sa.getAddInfFlag() > 0) || (sa.getPriceFlag() > 0)) {

				// The loop index is copied into a final local so the anonymous listener can
				// capture it.
				final int index = i;
				detailViews[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LorraVioApplication.getInstance().getTracker()
						.trackPoiServiceAreaTap(mBridge.castTo(TravelActivity.class).isPathTravel());
						// The distance is computed again at tap time, so it reflects the latest
						// known position rather than the one used for the list.
						ServiceAreaDialogFragment.newInstance(serviceAreas.get(index), null, distanceTo(serviceAreas.get(index)))
						.show(getActivity().getSupportFragmentManager(), ServiceAreaDialogFragment.TAG);
					}
				});
			}			
			else {
				detailViews[i].setVisibility(View.GONE);
			}
		}

		bigName.setText(serviceAreas.get(0).getDescription());
		// distanceTo returns -1 when no position is known yet.
		bigDistance.setText(RouteDefaults.formatDistanceApproximation(distanceTo(serviceAreas.get(0)),"km"));
		// Starts at 1 because position 0 already filled the big panel; each entry i is written to
		// slot index i-1.
		for (int i = 1; i < serviceAreas.size(); i++) {

			nameViews[i-1].setText(serviceAreas.get(i).getDescription());
			distanceViews[i-1].setText(RouteDefaults.formatDistanceApproximation(distanceTo(serviceAreas.get(i)),"km"));

		}  


		// Asynchronous request; both failure callbacks do nothing, so on error the price fields
		// keep their layout defaults and no best-price marker is shown.
		NetworkService.getInstance().getFuelPrice(serviceAreas, new GetFuelPriceTask.GetFuelPriceListener() {

			@Override
			public void onPerformed(FuelPriceResponseBean result) {

				FuelPriceResponseBean fuelPriceResponse = result;

				handleFuelPrices(fuelPriceResponse);
			}

			@Override
			public void onFailed(Throwable error) {

			}

			@Override
			public void onFailed(int code) {

			}

			public void handleFuelPrices(FuelPriceResponseBean fuelPriceResponse) {
				// A null response becomes an empty list, so run() finds no best index and leaves
				// every view unchanged.
				final List<ServiceAreaFuel> adsForUi =  fuelPriceResponse != null ? fuelPriceResponse.getAds() : new ArrayList<ServiceAreaFuel>();
				// No activity means the fragment is detached, so the views are not touched;
				// otherwise the work is posted to the UI thread, where views must be updated.
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Start above any expected price so the first real one becomes the cheapest
							float gasolineBestPrice = 10;
							float dieselBestPrice = 10;

							// -1 means no price of that type was seen, which skips the
							// highlighting below.
							int dieselBestIndex = -1;
							int gasolineBestIndex = -1;

							// Ad i is written to view index i, so the order of the response must
							// match the order of serviceAreas. Example: gasoline prices 1.80, 1.75
							// and 1.79 give gasolineBestIndex 1, so slot 1 is highlighted. Because
							// the comparison is strict, the first of two equal prices wins.
							for (int i = 0; i < adsForUi.size(); i++) {
								ServiceAreaFuel saf = adsForUi.get(i);

								List<Price> prices = saf.getCarburante().getPrices();
								for (Price price : prices) {

									// Type matching is exact and case-sensitive; price types other
									// than these two are ignored.
									if (price.getType().equals("BENZINA")) {



										float gasolinePrice = Float.parseFloat(price.getPrice());
										gasolinePriceViews[i].setText(RouteDefaults.formatPrice(gasolinePrice));

										if (gasolinePrice < gasolineBestPrice) {
											gasolineBestPrice = gasolinePrice;
											gasolineBestIndex = i;
										}

									}
									else if (price.getType().equals("DIESEL")) {
										float dieselPrice = Float.parseFloat(price.getPrice());
										dieselPriceViews[i].setText(RouteDefaults.formatPrice(dieselPrice));

										if (dieselPrice < dieselBestPrice) {
											dieselBestPrice = dieselPrice;
											dieselBestIndex = i;
										}
									}
								}
							}

							// At most one slot per fuel type gets the best-price icon and colour.
							if (gasolineBestIndex >= 0) {
								bestGasolineIcons[gasolineBestIndex].setVisibility(View.VISIBLE);
								gasolineLabels[gasolineBestIndex].setTextColor(getResources().getColor(it.obtazo.R.color.best_price_text_color));
								gasolinePriceViews[gasolineBestIndex].setTextColor(getResources().getColor(it.obtazo.R.color.best_price_text_color));
								gasolineEuros[gasolineBestIndex].setTextColor(getResources().getColor(it.obtazo.R.color.best_price_text_color));
							}

							if (dieselBestIndex >= 0) {
								bestDieselIcons[dieselBestIndex].setVisibility(View.VISIBLE);
								dieselLabels[dieselBestIndex].setTextColor(getResources().getColor(it.obtazo.R.color.best_price_text_color));
								dieselPriceViews[dieselBestIndex].setTextColor(getResources().getColor(it.obtazo.R.color.best_price_text_color));
								dieselEuros[dieselBestIndex].setTextColor(getResources().getColor(it.obtazo.R.color.best_price_text_color));
							}

						}
					});
				}

			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The immediate call applies the current travel state, because the listener only reports
	 * changes that happen after it is registered; when not travelling, the container keeps the
	 * visibility set in onActivityCreated.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mBridge.castTo(TravelListener.class).addListener(stateListener);
		if (mBridge.castTo(TravelListener.class).isInTravel()) {
			stateListener.onStateChanged();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so no state callbacks reach a stopped dialog.
		mBridge.castTo(TravelListener.class).removeListener(stateListener);
	}

	/**
	 * Returns -1 when the service has no last position; otherwise it returns RouteMapper's
	 * distance from that position to the POI.
	 */
	private float distanceTo(POI manoeuvre) {

		float distance = -1;

		if (LorraVioService.getLastPosition() != null) {
			distance = RouteMapper.distancePOI2point(manoeuvre, LorraVioService.getLastPosition()); 
		}

		return distance;
	}

}
