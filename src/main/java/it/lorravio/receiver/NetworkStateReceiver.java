/*
 * Rebroadcasts connectivity inside the app. On each broadcast it gets the connection state from
 * Logger.isConnected and sends it as a boolean extra under the action that
 * ServiceEventDispatcher's networkReceiver listens for.
 */
package it.lorravio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import it.open.androidlab.util.Logger;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isConnected = Logger.isConnected(context);

        Log.d("Inetify", "isConnected: " + isConnected);

        Intent liveIntent = new Intent("broadcast_network_connection_event");
        liveIntent.putExtra("intent_extra_is_connected", isConnected);

        LocalBroadcastManager.getInstance(context).sendBroadcast(liveIntent);
    }
}
