/*
 * Abstract receiver base whose onReceive does nothing, so subclasses calling super.onReceive run
 * only their own code.
 */
package it.lorravio.receiver;

import android.content.Context;
import android.content.Intent;

import it.openreply.qmaplibrary.receiver.QMapReceiver;

public abstract class LorraVioReceiver extends QMapReceiver {
    public static final String TAG = LorraVioReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
