/*
 * Maps a redirect code string to screen-specific behaviour: the action bar title, the tracker
 * screen event sent on resume, and a tracking section label. The methods keep no state and put the
 * literal on the left of equals, so a null code matches no branch and leaves the default in place.
 */
package it.lorravio.fragment.webcam;

import android.support.v4.app.FragmentActivity;

import it.lorravio.LorraVioApplication;
import it.lorravio.ui.support.ActionBarUtils;
import it.obtazo.R;

public class RedirectUtils {

    /**
     * Unknown or null codes leave the action bar title unchanged; "wonderful_country" is handled
     * only by onRedirectResumed.
     */
    public static void setupActionBar(FragmentActivity activity, String code) {
        if ("telecamere".equals(code)) {
            ActionBarUtils.showTitleRes(activity, R.string.webcam_all, false);
        } else if("telecamere_ads".equals(code)) {
            ActionBarUtils.showTitleRes(activity, it.lorravio.truck.R.string.webcam_ads_all, false);
        }
    }
	
    public static void onRedirectResumed(String code) {
        if ("telecamere".equals(code)) {
            LorraVioApplication.getInstance().getTracker().sendCamerasTrafficMapScreen();
        } else if("telecamere_ads".equals(code)) {
            LorraVioApplication.getInstance().getTracker().sendCamerasAdsMapScreen();
        } else if("wonderful_country".equals(code)) {
            LorraVioApplication.getInstance().getTracker().sendSpmMapScreen();
        }
    }
    
    /**
     * Gives an empty string for any code other than the two camera codes, including
     * "wonderful_country" and null.
     */
    public static String getTrackingSection(String code){
        String title = "";
        if ("telecamere".equals(code)){
            title = "telecamere viabilit\u00e0 mappa";
        }else if("telecamere_ads".equals(code)){
            title = "telecamere ADS mappa";
        }
        return title;
    }
	
}
