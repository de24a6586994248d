/*
 * Shows a detail card for one service area: its name, distance, brands, services, reported notices
 * and fuel prices. newInstance supplies the ServiceAreaBean, an optional WebcamADSContainer and
 * the starting distance through the arguments. onCreate reads them, onViewCreated binds the views,
 * and onActivityCreated fills in the text and starts up to two NetworkService requests, one for
 * details and one for prices, chosen by the bean's flags. Each callback hands its UI work to
 * runOnUiThread and does nothing once the fragment has no activity. Later location updates replace
 * the distance text.
 */
package it.lorravio.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import it.obtazo.adapter.BrandServicesAdapter;
import it.lorravio.adapter.ServiceAreaAdapter;
import it.lorravio.adapter.ServiceAreaAdapter.ServiceItem;
import it.lorravio.fragment.abstracts.LorraVioServiceDialogFragment;
import it.lorravio.routing.RouteDefaults;
import it.lorravio.routing.RouteMapper;
import it.lorravio.model.ComfortMessageBean;
import it.obtazo.R;
import it.obtazo.utils.ServiceAreaIconUtils;
import it.open.androidlab.ui.base.LinearListView;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.FuelPriceResponseBean;
import it.openreply.qmaplibrary.net.model.Price;
import it.openreply.qmaplibrary.net.model.SegnalazioneBean;
import it.openreply.qmaplibrary.net.model.ServiceAreaBean;
import it.openreply.qmaplibrary.net.model.ServiceAreaDetailResponseBean;
import it.openreply.qmaplibrary.net.model.ServiceAreaFuel;
import it.openreply.qmaplibrary.net.model.WebcamADSContainer;
import it.openreply.qmaplibrary.net.task.GetFuelPriceTask.GetFuelPriceListener;
import it.openreply.qmaplibrary.net.task.GetServiceAreaDetailTask.GetServiceAreaDetailListener;
import it.openreply.qmaplibrary.utils.QMapUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceAreaDialogFragment extends LorraVioServiceDialogFragment {

	public static final String TAG = ServiceAreaDialogFragment.class.getSimpleName();
	private TextView areaName;
	private TextView areaKm;
	private LinearListView servicesList;
	private View servicesListContainer;
	private TextView gasolinePriceText;
	private TextView dieselPriceText;
	private TextView gplPriceText;
	private LinearListView brandList;
	private View brandListProgress;
	private View priceProgress;
	private View pricesContainer;
	private View gasolineContainer;
	private View dieselContainer;
	private View gplContainer;
	private LinearListView adviceList;
	private View advicesContainer;
	private ServiceAreaBean serviceArea;
	/**
	 * Null when the area has no webcam. When present, it adds a webcam row as the first service
	 * and makes position 0 open the webcam dialog.
	 */
	private WebcamADSContainer webcamAds;
	/**
	 * Copy of serviceArea's description, shown as the area name.
	 */
	private String description;

	public static ServiceAreaDialogFragment newInstance(ServiceAreaBean serviceArea, WebcamADSContainer webcamAds, float km) {
		ServiceAreaDialogFragment fragment = new ServiceAreaDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("service_area_poi", serviceArea);
		bundle.putSerializable("service_area_webcam_ads", webcamAds);
		bundle.putFloat("service_area_distance", km);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle only takes effect when it is called before the dialog is created, which is why
		// it runs in onCreate.
		setStyle(STYLE_NO_TITLE, R.style.SubActivityTheme);
		serviceArea = (ServiceAreaBean) getArguments().getSerializable("service_area_poi");
		webcamAds = (WebcamADSContainer) getArguments().getSerializable("service_area_webcam_ads");
		description = serviceArea.getDescription();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature only works before the window's content is set, so it runs here, before
		// the inflated view is attached.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		View view = inflater.inflate(it.lorravio.truck.R.layout.fragment_service_area, container, false);
		window.getAttributes().windowAnimations = R.style.comfortTheme;
		// Touching outside the card does not close it; only the service_area_close button
		// dismisses it.
		getDialog().setCanceledOnTouchOutside(false);
		this.mContentView = view;
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(it.lorravio.truck.R.id.service_area_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Allowing state loss avoids an IllegalStateException if the click arrives after
				// the activity has saved its state.
				ServiceAreaDialogFragment.this.dismissAllowingStateLoss();
			}
		});
		brandList = (LinearListView) view.findViewById(it.lorravio.truck.R.id.service_brand_list);
		servicesListContainer = view.findViewById(it.lorravio.truck.R.id.services_list_container);
		servicesList = (LinearListView) view.findViewById(it.lorravio.truck.R.id.services_list);
		areaName = (TextView) view.findViewById(it.lorravio.truck.R.id.service_area_name);
		areaKm = (TextView) view.findViewById(it.lorravio.truck.R.id.service_area_km);
		adviceList = (LinearListView) view.findViewById(it.lorravio.truck.R.id.advice_list);
		advicesContainer = view.findViewById(it.lorravio.truck.R.id.advices_container);
		
		gasolineContainer = view.findViewById(it.lorravio.truck.R.id.gasoline_container);
		dieselContainer = view.findViewById(it.lorravio.truck.R.id.diesel_container);
		gplContainer = view.findViewById(it.lorravio.truck.R.id.gpl_container);
		
		brandListProgress = view.findViewById(it.lorravio.truck.R.id.brand_list_progress);
		priceProgress = view.findViewById(it.lorravio.truck.R.id.price_progress);
		pricesContainer = view.findViewById(it.lorravio.truck.R.id.prices_container);
		gasolinePriceText = (TextView) view.findViewById(it.lorravio.truck.R.id.gasoline_price_text);
		dieselPriceText = (TextView) view.findViewById(it.lorravio.truck.R.id.diesel_price_text);
		gplPriceText = (TextView) view.findViewById(it.lorravio.truck.R.id.gpl_price_text);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		areaName.setText(description);
		// On first creation the distance text comes from the float argument, formatted with the
		// unit "km". After recreation, the text saved in onSaveInstanceState is restored instead,
		// so a distance that a location update has already refreshed is kept.
		if (savedInstanceState == null) {
			areaKm.setText(RouteDefaults.formatDistanceApproximation(getArguments().getFloat("service_area_distance"), "km"));
		} else {
			areaKm.setText(savedInstanceState.getCharSequence("service_area_km_text"));
		}
		// A positive add-inf flag fetches details from getInfoUrl(); otherwise the services
		// container is hidden.
		if (serviceArea.getAddInfFlag() > 0) {
			NetworkService.getInstance().getServiceAreaDetail(new GetServiceAreaDetailListener() {

				@Override
				public void onPerformed(ServiceAreaDetailResponseBean response) {
					final ServiceAreaDetailResponseBean serviceAreaDetailResponseBean = response;
					showDetail(serviceAreaDetailResponseBean);
				}
				
				public void showDetail(final ServiceAreaDetailResponseBean serviceAreaDetailResponseBean){
					// The response can arrive after the fragment has been detached; getActivity()
					// is then null and the response is dropped.
					if(getActivity() != null){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								brandListProgress.setVisibility(View.GONE);
								
								// Brand rows come from the normalized brand pairs of the detail
								// ads, each with a default icon chosen by the area's POI type id.
								brandList.setAdapter(new BrandServicesAdapter(getActivity(), ServiceAreaIconUtils.getDefaultNoCircleIconResId(serviceArea.getPOITypeId()), QMapUtils.getPairedServiziBrandListNormalized(serviceAreaDetailResponseBean.getAds())));
								List<ServiceItem> services = new ArrayList<ServiceItem>();
								// The webcam row is added first so that it sits at position 0 for
								// the click listener below; the service names follow with icon 0.
								if(webcamAds != null){
									services.add(new ServiceItem(getString(it.lorravio.truck.R.string.webcam_btn_ads_label), it.lorravio.truck.R.drawable.tas_170));
								}
								for (String s : serviceAreaDetailResponseBean.getAds().getServizi()) {
									services.add(new ServiceItem(s, 0));
								}
								servicesList.setAdapter(new ServiceAreaAdapter(getActivity(), services));
								servicesList.setOnItemClickListener(new LinearListView.OnItemClickListener() {
									@Override
									public void onItemClick(LinearListView linearListView, View itemView, int position, long id) {
										// Without webcamAds, position 0 is an ordinary service row
										// and clicking it does nothing.
										if (webcamAds != null && position == 0) {
											WebcamAdsContainerDialogFragment.newInstance(webcamAds).show(getActivity().getSupportFragmentManager(), WebcamAdsContainerDialogFragment.TAG);
										}
									}
								});
								
								// The advices container is made visible only when at least one
								// Segnalazione exists, and each one is listed by its title.
								if (serviceAreaDetailResponseBean.getAds().getSegnalazione() != null && !serviceAreaDetailResponseBean.getAds().getSegnalazione().isEmpty()) {
									advicesContainer.setVisibility(View.VISIBLE);
									List<ServiceItem> advices = new ArrayList<ServiceItem>();
									for (SegnalazioneBean segnalazioneBean : serviceAreaDetailResponseBean.getAds().getSegnalazione()) {
										advices.add(new ServiceItem(segnalazioneBean.getTitle(), 0));
									}
									adviceList.setAdapter(new ServiceAreaAdapter(getActivity(), advices));
								}
							}
						});
					}
				}

				@Override
				public void onFailed(Throwable throwable) {
					if(getActivity() != null){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								brandListProgress.setVisibility(View.GONE);
								// On failure the brand list still gets an adapter, built by
								// passing null in place of the ads, so the progress indicator is
								// replaced by a list.
								brandList.setAdapter(new BrandServicesAdapter(getActivity(), ServiceAreaIconUtils.getDefaultNoCircleIconResId(serviceArea.getPOITypeId()), QMapUtils.getPairedServiziBrandListNormalized(null)));
							}
						});
					}
				}

				@Override
				public void onFailed(int responseCode) {
					// An HTTP error code is treated like an exception by delegating to
					// onFailed(null); the price callback does the same.
					onFailed(null);
				}
			}, serviceArea.getInfoUrl());
		}else{
			servicesListContainer.setVisibility(View.GONE);
		}
		
		// A positive price flag fetches prices from getPriceUrl(); otherwise the whole price block
		// is hidden.
		if (serviceArea.getPriceFlag() > 0) {
			NetworkService.getInstance().getFuelPrice(serviceArea.getPriceUrl(), new GetFuelPriceListener() {
				
				@Override
				public void onPerformed(FuelPriceResponseBean obj) {
					FuelPriceResponseBean responseBean = obj;
					showPrices(responseBean);
				}
				
				public void showPrices(FuelPriceResponseBean responseBean){
					// The ads are read on the callback's thread and captured as a final local so
					// that the Runnable can use them.
					final List<ServiceAreaFuel> ads = responseBean.getAds();
					if(getActivity() != null){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								priceProgress.setVisibility(View.GONE);
								// The progress indicator is hidden before the empty check, so an
								// empty response leaves no fuel rows made visible by this code.
								if (ads.isEmpty()) {
									return;
								}
								// Only the first fuel entry is read. Each known type turns on its
								// own row: for example, prices of type BENZINA and GPL show the
								// gasoline and GPL rows, while the diesel row keeps its layout
								// visibility. Other types are ignored, and a repeated type
								// overwrites the earlier text.
								for (Price price : ads.get(0).getCarburante().getPrices()) {
									if(price.getType().equals("BENZINA")){
										gasolineContainer.setVisibility(View.VISIBLE);
										gasolinePriceText.setText(RouteDefaults.formatPrice(price.getPrice()));
									}else if(price.getType().equals("DIESEL")){
										dieselContainer.setVisibility(View.VISIBLE);
										dieselPriceText.setText(RouteDefaults.formatPrice(price.getPrice()));
									}else if(price.getType().equals("GPL")){
										gplContainer.setVisibility(View.VISIBLE);
										gplPriceText.setText(RouteDefaults.formatPrice(price.getPrice()));
									}
								}
							}
						});
					}
				}
				
				// A failed price request only hides the price progress indicator.
				@Override
				public void onFailed(Throwable throwable) {
					if(getActivity() != null){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								priceProgress.setVisibility(View.GONE);
							}
						});
					}
				}
				
				@Override
				public void onFailed(int responseCode) {
					onFailed(null);
				}
			});
		}else{
			pricesContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// areaKm is null if state is saved before onViewCreated has run; in that case no text is
		// stored for onActivityCreated to restore.
		if (areaKm != null) {
			outState.putCharSequence("service_area_km_text", areaKm.getText());
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Recomputes the distance from serviceArea to the new position; a null location keeps the
		// current text.
		if(location != null){
			float distanceInKm = RouteMapper.distancePOI2point(serviceArea, RouteMapper.getLatLngFromLocation(location));
			areaKm.setText(RouteDefaults.formatDistanceApproximation(distanceInKm, "km"));
		}
	}
	
	@Override
	public void onComfortMessageChanged(ComfortMessageBean comfortMessageBean) {}
}
