/*
 * Dialog version of the service-aware base: it creates the service connector in onActivityCreated,
 * starts it in onStart and stops it in onStop. Once the service is ready, the dialog either adds
 * itself to the host activity's shared dispatcher or registers a ServiceEventDispatcher of its
 * own. The event callbacks are empty defaults for subclasses such as the speed camera alert to
 * override.
 */
package it.lorravio.fragment.abstracts;

import android.location.Location;
import android.os.Bundle;

import it.lorravio.receiver.listener.ServiceEventDispatcher;
import it.lorravio.service.LorraVioService;
import it.lorravio.ui.support.LorraVioServiceConnector;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.List;

public abstract class LorraVioServiceDialogFragment extends LorraVioDialogFragment implements ServiceEventDispatcher.DispatcherListener, LorraVioServiceConnector.ServiceListener {

    private LorraVioServiceConnector notifier;

    /**
     * Non-null only after onServiceReady ran under a host that is not a DispatcherProvider.
     */
    private ServiceEventDispatcher receiver;

    @Override
    public void onServiceReady(LorraVioService service) {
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
        // The order is the reverse of the fragment base: the dialog's own receiver is checked
        // first. The dialog is removed from the host's shared dispatcher only when no receiver was
        // registered.
        if (receiver != null) {
            receiver.unregisterReceivers();
        } else if (getActivity() instanceof ServiceEventDispatcher.DispatcherProvider) {
            ((ServiceEventDispatcher.DispatcherProvider) getActivity()).getDispatcher().removeListeners(this);
        }
        // The connector stops only after the listeners are detached, and super.onStop runs last.
        notifier.stop();
        super.onStop();
    }

    /**
     * @return the notifier
     */
    public LorraVioServiceConnector getNotifier() {
        return notifier;
    }

}
