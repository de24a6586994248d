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
import it.open.androidlab.activity.base.EmptyActivity;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.List;

/**
 * Base activity of the application (with service announced).
 * 
 */
public abstract class LorraVioEmptyServiceActivity extends EmptyActivity implements
        DispatcherListener, DispatcherProvider, ServiceListener {

	/** The dispatcher */
	private ServiceEventDispatcher dispatcher;
	/** The service connector */
	private LorraVioServiceConnector serviceConnector;

	/**
	 * Runs when the connector reports the service is available. The service is set on the
	 * dispatcher before receivers are registered, so it is in place when the first event comes in.
	 * The listener methods below do nothing, so subclasses override only the events they use.
	 */
	@Override
    public void onServiceReady(LorraVioService service) {
		dispatcher.setService(service);
	    dispatcher.registerReceivers();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both the dispatcher and the connector are created here and used without null checks in
		// onStart and onStop. Subclasses must call super.onCreate before reading either getter.
		super.onCreate(savedInstanceState);
		
		// create dispatcher instance
		dispatcher = new ServiceEventDispatcher(this, this);
		// create service connector
		serviceConnector = new LorraVioServiceConnector(this, this);
        // check for application update
		HockeyAppHelper.checkForUpdates(this);
	}

    @Override
    public void onStart() {
        // Matched by onStop: every start begins the connector and every stop ends it.
        super.onStart();
        //init the service connector
        serviceConnector.start();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// check for crashes
    	HockeyAppHelper.checkForCrashes(this);
    }

	@Override
	protected void onPause() {
		// Undoes the crash registration made in onResume, keeping one registration per foreground
		// period.
		super.onPause();
		HockeyAppHelper.unregister();
	}

	@Override
	public void onStop() {
		// Receivers are unregistered first, then the connector is stopped.
		super.onStop();
		// unregister broadcast receivers
		dispatcher.unregisterReceivers();
		// disable service connector
		serviceConnector.stop();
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
	 * @see DispatcherListener#onDataSetup()
	 */
	@Override
	public void onDataSetup() {
		// do nothing
	}

	/**
	 * @see DispatcherListener#onNetworkConnectionChanged(boolean)
	 */
	@Override
	public void onNetworkConnectionChanged(boolean isAvailable) {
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
	public void onLocationAvailabilityChanged(boolean isAvailable) {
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
