package it.openreply.qmaplibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the library's broadcast receivers (the location events of the map); subclasses handle
 * the intents they registered for.
 */
public class QMapReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
