/*
 * Opens the travel screen for a result with request code 1050, putting extras[0], when present, as
 * a RouteBean under intent_extra_route; the screen's behavior comes from AbstractTravelActivity.
 */
package it.lorravio.activity;

import android.app.Activity;
import android.content.Intent;

import it.lorravio.activity.abstracts.AbstractTravelActivity;
import it.lorravio.data.RouteBean;

public class TravelActivity extends AbstractTravelActivity {

    // debug information
    public static final String TAG = TravelActivity.class.getSimpleName();

    public static void start(Activity callingActivity, Object... extras) {
        Intent intent = new Intent(callingActivity, TravelActivity.class);
        if (extras.length > 0) {
            intent.putExtra("intent_extra_route", (RouteBean) extras[0]);
        }
        callingActivity.startActivityForResult(intent, 1050);
    }

}
