package it.lorravio.ui.support;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import it.lorravio.service.LorraVioService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Binds an activity to LorraVioService and tells every listener each time the connection comes up.
 */
public class LorraVioServiceConnector {

    public static final String TAG = LorraVioServiceConnector.class.getSimpleName();

    public static void startService(Context c) {
        c.startService(new Intent(c, LorraVioService.class));
    }

    private boolean bound;
    private boolean bindRequested;

    private Activity activity;
    private LorraVioService service;
    private List<ServiceListener> listeners;

    public LorraVioServiceConnector(Activity activity, ServiceListener... listeners) {
        this.activity = activity;
        this.listeners = new LinkedList<>();
        if (listeners != null) {
            this.listeners.addAll(Arrays.asList(listeners));
        }
    }

    public void start() {
        bindService();
    }

    public void stop() {
        unbindService();
    }

    private void bindService() {
        bindRequested = activity.bindService(new Intent(activity, LorraVioService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only after bindService has succeeded. A second stop() does nothing.
     */
    private void unbindService() {
        if (bindRequested) {
            bindRequested = false;
            bound = false;
            activity.unbindService(connection);
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            service = ((LorraVioService.LocalBinder) binder).getService();
            bound = true;
            // Listeners added after this point are not called until the next connection. The loop
            // runs on a copy, so a listener may remove itself from inside onServiceReady.
            for (ServiceListener l : new ArrayList<>(listeners)) {
                l.onServiceReady(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // bound stays true here; stop() still unbinds after a disconnect.
            service = null;
        }
    };

    public boolean isBound() {
        return bound;
    }

    public LorraVioService getService() {
        return service;
    }

    public synchronized void addListeners(ServiceListener... listeners) {
        if(listeners != null){
            this.listeners.addAll(Arrays.asList(listeners));
        }
    }

    public synchronized void removeListeners(ServiceListener... listeners) {
        if(listeners != null){
            this.listeners.removeAll(Arrays.asList(listeners));
        }
    }

    public interface ServiceListener {
        void onServiceReady(LorraVioService service);
    }
}
