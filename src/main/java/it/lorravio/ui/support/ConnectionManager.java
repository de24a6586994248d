/*
 * Keeps at most one keyboard-visibility listener registered for an activity. Each setConfig with a
 * non-null listener removes the previous registration before it registers the new one. A null
 * config leaves any existing registration in place.
 */
package it.lorravio.ui.support;

import android.app.Activity;

import net.altevik.KeyboardListenerHandle;
import net.altevik.KeyboardVisibilityListener;
import net.altevik.KeyboardVisibilityUtils;

public class ConnectionManager {

    private final Activity activity;
    private KeyboardListenerHandle connection;
    private KeyboardVisibilityListener config;

    public ConnectionManager(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(KeyboardVisibilityListener config){
        this.config = config;
        reconnect();
    }

    private void reconnect() {
        if(config != null){
            if(connection != null){
                disconnect();
            }
            connection = KeyboardVisibilityUtils.registerListener(activity, config);
        }
    }

    private void disconnect() {
        if(connection != null){
            connection.remove();
            connection = null;
        }
    }
}
