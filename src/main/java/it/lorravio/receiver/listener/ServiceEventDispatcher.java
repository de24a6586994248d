/*
 * Turns local broadcasts from the service side into calls on a list of DispatcherListener objects.
 * registerReceivers creates one receiver per event action and registers each with the activity's
 * LocalBroadcastManager, and unregisterReceivers removes those same stored instances. The
 * location, network and travel-failure receivers pass data read from the intent. The POI, travel
 * POI and comfort message receivers instead pull current values from the LorraVioService held in
 * service. All receivers share one LinkedList of listeners, which changes only through
 * addListeners and removeListeners.
 */
package it.lorravio.receiver.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import it.lorravio.model.ComfortMessageBean;
import it.lorravio.receiver.LorraVioReceiver;
import it.lorravio.service.LorraVioService;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ServiceEventDispatcher {

    public static final String TAG = ServiceEventDispatcher.class.getSimpleName();
    /**
     * Every receiver walks this list in insertion order, so a listener added twice is called twice
     * per broadcast.
     */
    private List<DispatcherListener> listeners;

    /**
     * The first constructor leaves this null until setService runs. The POI, travel POI and
     * comfort message receivers dereference it, so it must be set before those broadcasts arrive.
     */
    private LorraVioService service;
    private Activity activity;

    /**
     * Each field holds a registered instance so that unregisterReceivers can hand the same object
     * back to LocalBroadcastManager.
     */
    private LorraVioReceiver dataSetupReceiver;
    private LorraVioReceiver poiConfigReceiver;
    private LorraVioReceiver locationReceiver;
    private LorraVioReceiver poiReceiver;
    private LorraVioReceiver travelPoiReceiver;
    private LorraVioReceiver locationClientReceiver;
    private LorraVioReceiver networkReceiver;
    private LorraVioReceiver comfortMessageReceiver;

    /**
     * Passing an explicit null array adds nothing, because addListeners ignores it, so the list
     * starts empty.
     */
    public ServiceEventDispatcher(Activity activity, DispatcherListener... listeners) {
        this.activity = activity;
        this.listeners = new LinkedList<>();
        addListeners(listeners);
    }

    public ServiceEventDispatcher(Activity activity, LorraVioService service, DispatcherListener... listeners) {
        this.activity = activity;
        this.service = service;
        this.listeners = new LinkedList<>();
        addListeners(listeners);
    }

    /**
     * This may be called after registerReceivers, because the receivers read the field when a
     * broadcast is delivered, not when they are registered.
     */
    public void setService(LorraVioService service) {
        this.service = service;
    }

    /**
     * Each call builds fresh receivers and overwrites the fields, so pair every call with one
     * unregisterReceivers call. Only the instances in the fields are ever unregistered.
     */
    public void registerReceivers() {

        // data setup
        dataSetupReceiver = new LorraVioReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                for (DispatcherListener listener : listeners) {
                    listener.onDataSetup();
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(dataSetupReceiver, new IntentFilter("broadcast_service_data_setup_event"));

        // poi config
        poiConfigReceiver = new LorraVioReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                for (DispatcherListener listener : listeners) {
                    listener.onPoiConfigChanged();
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(poiConfigReceiver, new IntentFilter("broadcast_poi_config"));

        // pois
        poiReceiver = new LorraVioReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                Logger.log(TAG, "[GenericPOIIconUtils] onReceive POI update to fragment (high level)");
                for (DispatcherListener listener : listeners) {
                    // The list is fetched once per listener rather than once per broadcast. With
                    // three listeners, getAggregatedPOIList runs three times.
                    listener.onPoisChanged(service.getAggregatedPOIList());
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(poiReceiver, new IntentFilter("broadcast_poi_update"));

        // travel pois
        travelPoiReceiver = new LorraVioReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // The failure extra defaults to false. A broadcast without it counts as success
                // and reads the keep-alive list, highway and on-path flag from the service.
                if (intent.getBooleanExtra("extra_travel_poi_failure", false)) {
                    for (DispatcherListener listener : listeners) {
                        listener.onTravelPoiFailed();
                    }
                } else {
                    for (DispatcherListener listener : listeners) {
                        listener.onTravelPoisChanged(service.getCurrentKeepAlivePOIList(), service.getCurrentHighway(), service.isOnPath());
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(travelPoiReceiver, new IntentFilter("broadcast_travel_poi"));

        // location
        locationReceiver = new LorraVioReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // This is null when the intent lacks the extra, and listeners receive that null
                // unchanged.
                Location location = intent.getParcelableExtra("location_extra");
                for (DispatcherListener listener : listeners) {
                    listener.onLocationChanged(location);
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(locationReceiver, new IntentFilter("location_event"));

        // location client available
        locationClientReceiver = new LorraVioReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                for (DispatcherListener listener : listeners) {
                    // Availability comes from LorraVioService's static state, not from the intent.
                    listener.onLocationAvailabilityChanged(LorraVioService.isLocationAvailable());
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(locationClientReceiver, new IntentFilter("broadcast_location_client_connected"));

        // network
        networkReceiver = new LorraVioReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // A broadcast without the extra is reported to listeners as disconnected.
                boolean isConnected = intent.getBooleanExtra("intent_extra_is_connected", false);
                for (DispatcherListener listener : listeners) {
                    listener.onNetworkConnectionChanged(isConnected);
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(networkReceiver, new IntentFilter("broadcast_network_connection_event"));

        // comfort message
        comfortMessageReceiver = new LorraVioReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                for (DispatcherListener listener : listeners) {
                    // The message is read from the service at delivery time; the intent's extras
                    // are not consulted.
                    listener.onComfortMessageChanged(service.getComfortMessage());
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(comfortMessageReceiver, new IntentFilter("intent_extra_comfort_message"));

    }

    /**
     * Call this after registerReceivers, since it passes whatever instances the fields held from
     * that call.
     */
    public void unregisterReceivers() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(dataSetupReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(poiConfigReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(poiReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(locationReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(travelPoiReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(locationClientReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(networkReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(comfortMessageReceiver);
    }

    /**
     * Synchronized on the dispatcher. A null array is ignored; otherwise every element is appended
     * in order, duplicates included.
     */
    public synchronized void addListeners(DispatcherListener... listeners) {
        if (listeners != null) {
            this.listeners.addAll(Arrays.asList(listeners));
        }
    }

    /**
     * Removes every entry equal to any argument, so a listener added twice disappears in one call.
     */
    public synchronized void removeListeners(DispatcherListener... listeners) {
        if (listeners != null) {
            this.listeners.removeAll(Arrays.asList(listeners));
        }
    }

    /**
     * Implemented by whatever owns a dispatcher, so other components can reach it through
     * getDispatcher.
     */
    public interface DispatcherProvider {
        ServiceEventDispatcher getDispatcher();
    }

    /**
     * Each method matches one receiver above. onTravelPoisChanged and onTravelPoiFailed share one
     * action, and the failure extra chooses between them.
     */
    public interface DispatcherListener {
        void onPoisChanged(List<POI> pois);

        void onTravelPoisChanged(List<POI> pois, Highway highway, boolean isOnPath);

        void onTravelPoiFailed();

        void onLocationChanged(Location location);

        void onLocationAvailabilityChanged(boolean available);

        void onNetworkConnectionChanged(boolean connected);

        void onDataSetup();

        void onPoiConfigChanged();

        void onComfortMessageChanged(ComfortMessageBean message);
    }

}
