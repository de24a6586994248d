/*
 * Polls Wi-Fi scan results on a background thread and sends the IN_WIFI_RANGE broadcast when a
 * network named ExampleWifi is visible. onStartCommand starts the thread once per service
 * instance, and scanForHotspot loops every ten seconds. Two helpers gate each broadcast: a
 * sixty-second cooldown stored in SharedPreferences, and a check that the device is not already on
 * that network. The interrupt sent by onDestroy is what ends the polling.
 */
package com.torrivia.c4wsdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class WifiCheckService    extends Service {
    /**
     * Set in onStartCommand and interrupted in onDestroy; while this thread is alive, no second
     * poller is started.
     */
    private Thread io;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("Service");
        // Repeated start requests reuse the running poller instead of adding a thread.
        // START_STICKY asks the system to recreate the service if its process is killed.
        if (io != null && io.isAlive()) {
            return START_STICKY;
        }
        io = new Thread() {
            public void run() {
                while (true) {
                    // scanForHotspot only returns by throwing. An interrupt from onDestroy ends
                    // the thread; any other exception is logged and polling restarts.
                    try {
                        scanForHotspot();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    catch (Exception e)
                    {
                        Log.i("Service", String.valueOf(e.getMessage()));
                        Log.i("Service", e.getStackTrace().toString());
                        Log.i("Service", "Exception on thread");
                    }
                }
            }
        };

        io.start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (io != null) {
            io.interrupt();
        }
        super.onDestroy();
    }

    private void notifyWifiInRange() {
        Intent intent = new Intent();
        DebugLog.logMessageWithTag("C4W_SDK", "inside send broadcast");
        intent.setAction("com.torrivia.c4wsdk.IN_WIFI_RANGE");
        sendBroadcast(intent);
    }

    private void scanForHotspot() throws  InterruptedException {

        while(true){

            // Because the sleep comes first, the first check happens ten seconds after start; an
            // interrupt during the sleep ends the thread.
            Thread.sleep(10000L); //read wifi range every 10 seconds
            Random rand = new Random();
            int n = rand.nextInt(100);

            WifiManager wifiManager = (WifiManager) this
                    .getSystemService(this.WIFI_SERVICE);
            // getScanResults returns the results of the latest scan the system performed; this
            // loop does not request a new scan.
            List<ScanResult> results = wifiManager.getScanResults();

            for (int i = 0; i < results.size(); ++i) {
                // Scan SSIDs are compared without quotes, unlike the connected SSID in
                // isConnectedToHotspot.
                if (results.get(i).SSID.equals("ExampleWifi"))
                {
                    String notificationInfo = "false";
                    Log.i("WifiCheckService", "You have ExampleWifi near you");
                    boolean notificationSent = isNotificationCooldownOver();
                    boolean alreadyConnected  =  isConnectedToHotspot();

                    if(alreadyConnected)
                        notificationInfo = "true";
                    Log.i("WifiCheckService", "have sent notification : " + (notificationSent?"true":"false"));
                    Log.i("WifiCheckService", "already connected : " + notificationInfo);

                    // notificationSent holds whether the cooldown is over. Once a broadcast is
                    // sent, saveNotificationTime restarts the cooldown, so further ExampleWifi
                    // entries in the same pass, such as other access points, are skipped.
                    if(!notificationSent || alreadyConnected) {
                        Log.i("WifiCheckService", "I can't send the notification");
                        continue;
                    }
                    Log.i("WifiCheckService", "send notification");
                    notifyWifiInRange();
                    saveNotificationTime();

                }
            }
        }
    }

    private boolean isNotificationCooldownOver() {
        SharedPreferences settings = getSharedPreferences("notificationSent", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing was saved, so the first check always passes.
        long lastNotificationTime = settings.getLong("last_notification_timestamp", 0);

        Date date= new Date();
        Timestamp ts = new Timestamp(date.getTime());
        // For example, a broadcast saved at time T allows the next one from T + 60000 ms; at T +
        // 59999 this returns false.
        return ts.getTime() - lastNotificationTime >= 60000;
    }

    /**
     * Compares against the quoted name, because WifiInfo.getSSID wraps UTF-8 network names in
     * double quotes. No active network, a non-Wi-Fi network or an empty SSID returns false.
     */
    public boolean isConnectedToHotspot(){

        boolean connected = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String currentSSID = "";
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            // Calling WifiManager to get current connected SSID name
            WifiManager wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();

            if (info != null && !TextUtils.isEmpty(info.getSSID()))
            {
                currentSSID = info.getSSID();
            }
        }

        if(currentSSID.equals("\"ExampleWifi\"")){
            return  true;
        }
        return false;
    }

    private void saveNotificationTime() {

        SharedPreferences settings = getSharedPreferences("notificationSent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Date date= new Date();
        Timestamp ts = new Timestamp(date.getTime());
        Log.i("WifiCheckService", ts.toString());
        // Stores the current epoch milliseconds read by isNotificationCooldownOver; commit writes
        // synchronously, so the next check on this thread sees the new value.
        editor.putLong("last_notification_timestamp",  ts.getTime());
        editor.commit();

    }
}
