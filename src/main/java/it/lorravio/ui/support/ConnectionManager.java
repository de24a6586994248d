package it.lorravio.ui.support;

import android.app.Activity;

public class ConnectionManager {

    private final Activity activity;
    private net.a.a.a.d connection;
    private net.a.a.a.b_2 config;

    public ConnectionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * A non-null config closes any existing connection before opening a new one. A null config
     * keeps the current connection.
     */
    public void setConfig(net.a.a.a.b_2 config){
        this.config = config;
        reconnect();
    }

    private void reconnect() {
        if(config != null){
            if(connection != null){
                disconnect();
            }
            connection = net.a.a.a.a_2.a(activity, config);
        }
    }

    private void disconnect() {
        if(connection != null){
            connection.a();
            connection = null;
        }
    }
}
