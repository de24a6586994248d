package it.lorravio.activity.base;

import android.location.Location;
import android.os.Bundle;

import it.lorravio.model.ComfortMessageBean;
import it.lorravio.receiver.listener.ServiceEventDispatcher;
import it.lorravio.receiver.listener.ServiceEventDispatcher.DispatcherListener;
import it.lorravio.receiver.listener.ServiceEventDispatcher.DispatcherProvider;
import it.lorravio.routing.HockeyAppHelper;
import it.lorravio.service.LorraVioService;
import it.lorravio.ui.support.LorraVioServiceConnector;
import it.lorravio.ui.support.LorraVioServiceConnector.ServiceListener;
import it.open.androidlab.activity.base.BaseSlidingActivity;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.List;

/**
 * Base activity of the Lorravio application with the sliding menu.
 * 
 */
public abstract class LorraVioSlidingServiceActivity extends BaseSlidingActivity implements
		DispatcherListener,
        DispatcherProvider, ServiceListener {

	/** The dispatcher */
	private ServiceEventDispatcher dispatcher;
	/** The service connector */
	private LorraVioServiceConnector serviceConnector;

    /**
     * Called by the connector when the service is available. The dispatcher receives the service
     * before it registers receivers, so it holds it by the time events are delivered. Listener
     * callbacks here are empty defaults for subclasses to override.
     */
    @Override
    public void onServiceReady(LorraVioService service) {
        dispatcher.setService(service);
        dispatcher.registerReceivers();
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The dispatcher and connector exist only after this runs, and onStart and onStop use them
		// without null checks. Subclasses must call super.onCreate before using either getter.
		super.onCreate(savedInstanceState);
		
		// create dispatcher instance
		dispatcher = new ServiceEventDispatcher(this, this);
		// create the service connector
		serviceConnector = new LorraVioServiceConnector(this, this);
		// check for application update
		HockeyAppHelper.checkForUpdates(this);
	}

    @Override
	public void onStart() {
		// Paired with onStop: the connector starts on each start and stops on each stop.
		super.onStart();
    	// init the service connector
		serviceConnector.start();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// check for crashes
    	HockeyAppHelper.checkForCrashes(this);
    }
	
	@Override
	public void onStop() {
		// Receivers are unregistered before the connector is stopped.
		super.onStop();
		// unregister broadcast receivers
		dispatcher.unregisterReceivers();
		// disable service connector
		serviceConnector.stop();
	}

    @Override
    protected void onPause() {
        // Matches the crash check in onResume, so there is one registration per foreground period.
        super.onPause();
        HockeyAppHelper.unregister();
    }

	/**
	 * @see DispatcherProvider#getDispatcher()
	 */
	@Override
	public ServiceEventDispatcher getDispatcher() {
		return dispatcher;
	}
	
	/**
	 * Gets the service connector.
	 * @return the service connector
	 */
	public LorraVioServiceConnector getServiceConnector() {
		return serviceConnector;
	}

	/**
	 * Empty default; subclasses override it when needed.
	 */
	@Override
	public void onDataSetup() {
		// do nothing
	}

	/**
	 * Empty default; subclasses override it when needed.
	 */
	@Override
	public void onNetworkConnectionChanged(boolean isNetworkConnected) {
		// do nothing
	}

	/**
	 * @see DispatcherListener#onLocationChanged(Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		// do nothing
	}

	/**
	 * @see DispatcherListener#onLocationAvailabilityChanged(boolean)
	 */
	@Override
	public void onLocationAvailabilityChanged(boolean isLocationAvailable) {
		// do nothing
	}
	
	/**
	 * @see DispatcherListener#onPoiConfigChanged()
	 */
	@Override
	public void onPoiConfigChanged() {
		// do nothing
	}

	/**
	 * @see DispatcherListener#onPoisChanged(List)
	 */
	@Override
	public void onPoisChanged(List<POI> poisList) {
		// do nothing
	}

	/**
	 * @see DispatcherListener#onTravelPoisChanged(List, Highway, boolean)
	 */
	@Override
	public void onTravelPoisChanged(List<POI> pois, Highway highway, boolean isNotificationEnabled) {
		// do nothing
	}

	/**
	 * @see DispatcherListener#onTravelPoiFailed()
	 */
	@Override
	public void onTravelPoiFailed() {
		// do nothing
	}

	/**
	 *  @see DispatcherListener#onComfortMessageChanged(ComfortMessageBean message)
	 */
	@Override
	public void onComfortMessageChanged(ComfortMessageBean message) {
		// do nothing
	}

}
