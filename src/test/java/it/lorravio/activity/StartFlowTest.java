/*
 * Robolectric tests of the start sequence. A splash screen hands over after its delay to the terms
 * pages. The terms need two end-of-page signals and two accepts before the wizard opens, and the
 * stored skip flag then sends a later start straight to the main activity. The helpers read the
 * next started intent from an activity's shadow, and let three seconds pass on the main looper so
 * the splash's delayed step runs. One test swaps in a shadow that reports Play Services missing;
 * under it the splash starts nothing and stays open.
 */
package it.lorravio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import it.lorravio.LorraVioActivity;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.preferences.PreferencesManager.FlagKey;
import it.lorravio.truck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /** Play Services absent on the device. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowMissingPlayServices {
        @Implementation
        public static int isGooglePlayServicesAvailable(android.content.Context context) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    private static Intent nextStarted(Activity activity) {
        // Returns and consumes the oldest intent the activity started that no call has read yet,
        // or null when there is none, so each call sees a later start.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity splashAfterDelay() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // Three seconds on the main looper's clock run the splash's delayed hand-over without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void firstStartGoesFromSplashToTerms() {
        Activity splash = splashAfterDelay();
        // On a first start the skip flag is unset, so the splash opens the terms and finishes
        // itself.
        assertEquals(TermsAndConditionsActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void acceptingBothTermsPagesGoesToWizardAndNextStartSkipsTerms() {
        Activity tnc = Robolectric.setupActivity(TermsAndConditionsActivity.class);
        // Lets the terms screen run its posted work so the WebView shadow has a last-loaded URL to
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = tnc.findViewById(R.id.tnc_webView_text);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("file:///android_asset/tnc.html", shadowWeb.getLastLoadedUrl());

        // before the end link is reached, Accept only scrolls the text
        tnc.findViewById(R.id.tnc_btn_accept).performClick();
        assertEquals("file:///android_asset/tnc.html", shadowWeb.getLastLoadedUrl());
        assertNull(nextStarted(tnc));

        // Feeds the WebView client the first page's end link. After it, Accept loads the second
        // page instead of scrolling, and the skip flag stays false until the second page is
        // accepted.
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mbtn/");
        tnc.findViewById(R.id.tnc_btn_accept).performClick();
        assertEquals("file:///android_asset/tnc1.html", shadowWeb.getLastLoadedUrl());
        assertFalse(PreferencesManager.getInstance().getFlag(FlagKey.SKIP_TNC));

        // The second page's end link arms the final Accept, which stores SKIP_TNC and starts the
        // wizard.
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mbtn_end/");
        tnc.findViewById(R.id.tnc_btn_accept).performClick();
        assertTrue(PreferencesManager.getInstance().getFlag(FlagKey.SKIP_TNC));
        assertEquals(WizardActivity.class.getName(), nextStarted(tnc).getComponent().getClassName());

        // A new splash in the same test reads the flag stored above and now skips the terms for
        // the main activity.
        Activity splash = splashAfterDelay();
        assertEquals(LorraVioActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void acceptingBothTermsPagesWithALinkPendingGoesToWizard() {
        // A pending deep link in the launching intent does not change where accepting leads: the
        // wizard still comes next.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("truck://open/wifi?section=wifi&action=1"));
        Activity tnc = Robolectric.buildActivity(TermsAndConditionsActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = tnc.findViewById(R.id.tnc_webView_text);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mbtn/");
        tnc.findViewById(R.id.tnc_btn_accept).performClick();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mbtn_end/");
        tnc.findViewById(R.id.tnc_btn_accept).performClick();
        assertEquals(WizardActivity.class.getName(), nextStarted(tnc).getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowMissingPlayServices.class)
    public void missingPlayServicesStopsAtSplash() {
        // With Play Services reported missing, the splash neither starts another screen nor
        // finishes after the same delay.
        Activity splash = splashAfterDelay();
        assertNull(nextStarted(splash));
        assertFalse(splash.isFinishing());
    }
}
