/*
 * Base fragment that listens to service events from the moment the service connector reports the
 * service ready until the fragment stops. The connector is built in onActivityCreated, started in
 * onStart and stopped in onStop, so the three callbacks must run in that order. When the host
 * activity is a DispatcherProvider, the fragment joins that shared dispatcher as a listener.
 * Otherwise it builds and registers a ServiceEventDispatcher of its own. The event callbacks are
 * empty, so subclasses override only the ones they need.
 */
package it.lorravio.fragment.abstracts;

import android.location.Location;
import android.os.Bundle;

import it.lorravio.model.ComfortMessageBean;
import it.lorravio.receiver.listener.ServiceEventDispatcher;
import it.lorravio.service.LorraVioService;
import it.lorravio.ui.support.LorraVioServiceConnector;
import it.obtazo.fragment.base.LorraVioSimpleFragment;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.List;

public abstract class LorraVioServiceBaseFragment extends LorraVioSimpleFragment implements ServiceEventDispatcher.DispatcherListener, LorraVioServiceConnector.ServiceListener {

    private LorraVioServiceConnector notifier;

    /**
     * Set only when the host provides no shared dispatcher. It stays null otherwise, and onStop
     * checks for that before unregistering.
     */
    private ServiceEventDispatcher receiver;

	@Override
	public void onServiceReady(LorraVioService service) {
		// The ready callback can arrive after the fragment was detached. getActivity() would then
		// be null, and no listener or receiver should be set up.
		if (!isAdded()) {
			return;
		}
        if (getActivity() instanceof ServiceEventDispatcher.DispatcherProvider) {
            ((ServiceEventDispatcher.DispatcherProvider) getActivity()).getDispatcher().addListeners(this);
        } else {
            receiver = new ServiceEventDispatcher(getActivity(), service, this);
            receiver.registerReceivers();
        }
	}

	@Override
	public void onDataSetup() {
	}

	@Override
	public void onPoiConfigChanged() {
	}

	@Override
	public void onPoisChanged(List<POI> poiList) {
	}

	@Override
	public void onLocationChanged(Location location) {
	}

    @Override
    public void onLocationAvailabilityChanged(boolean available) {
    }

	@Override
	public void onNetworkConnectionChanged(boolean available) {
	}

	@Override
	public void onTravelPoisChanged(List<POI> poiList, Highway h, boolean refreshProximity) {
	}

    @Override
    public void onTravelPoiFailed() {
    }

    @Override
	public void onComfortMessageChanged(ComfortMessageBean msg) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		notifier = new LorraVioServiceConnector(getActivity(), this);
	}

	@Override
	public void onStart() {
		super.onStart();
		notifier.start();
	}

    @Override
    public void onStop() {
        // The connector is stopped first. Teardown then mirrors onServiceReady: the host type
        // decides whether to leave the shared dispatcher or to unregister the fragment's own
        // receivers.
        notifier.stop();
        if (getActivity() instanceof ServiceEventDispatcher.DispatcherProvider) {
            ((ServiceEventDispatcher.DispatcherProvider) getActivity()).getDispatcher().removeListeners(this);
        } else if (receiver != null) {
            receiver.unregisterReceivers();
        }
        super.onStop();

    }

	/**
	 * @return the notifier
	 */
	public LorraVioServiceConnector getNotifier() {
		return notifier;
	}
	
}
