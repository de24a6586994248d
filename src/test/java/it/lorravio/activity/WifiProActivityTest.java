/*
 * Robolectric tests of the Wi-Fi deep link, whose action parameter selects the flow. Action 1 logs
 * in through the SDK against the stub server's portal and opens the portal page in a browser.
 * Action 2 asks for a newer app version, and a non-number leaves the spinner hidden. Before each
 * test the portal is reset and the device's ANDROID_ID fixed. The tests then poll the main looper
 * with short real sleeps, since results arrive from other threads. One test swaps the portal's
 * handler for a refusal to count login attempts.
 */
package it.lorravio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.lorravio.fragment.dialog.WifiNoCompatibleVersionDialogFragment;
import it.lorravio.fragment.dialog.WifiServiceErrorDialogFragment;
import it.lorravio.truck.R;
import stubserver.StubServer;

/** The Wi-Fi deep link through WifiProActivity and the SDK to the stub server's portal. */
@RunWith(RobolectricTestRunner.class)
public class WifiProActivityTest {

    @Before
    public void startPortal() {
        StubServer.start();
        // Runs before every test, so each one starts from a reset portal.
        StubServer.resetPortal();
        // A fixed ANDROID_ID, so the value the app reads from Settings.Secure is the same in every
        // run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @Test
    public void deepLinkConnectsAndOpensThePortalPage() throws Exception {
        Intent link = link("1");
        // Resolving through the package manager checks that the manifest maps the link to
        // WifiProActivity.
        assertEquals(WifiProActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        WifiProActivity activity = Robolectric.buildActivity(WifiProActivity.class, link).setup().get();
        Intent browser = null;
        // Up to 500 rounds of idle, each with a 20 ms sleep and so about 10 s in all, until the
        // activity starts something; that first started intent is expected to be the browser.
        for (int i = 0; i < 500 && browser == null; i++) {
            idle();
            browser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.highway-portal.example/", browser.getDataString());
        // The progress spinner is hidden once the portal page has been handed over.
        assertEquals(View.GONE, activity.findViewById(R.id.wifi_progress).getVisibility());
    }

    @Test
    public void refusedLoginShowsTheErrorDialogWhoseButtonOnlyClosesInRelease() throws Exception {
        final AtomicInteger logins = new AtomicInteger();
        // The portal host now counts every request and answers each one with 401 and a short HTML
        // body.
        StubServer.register(StubServer.PORTAL_HOST, r -> {
            logins.incrementAndGet();
            return new StubServer.Response(401, "text/html", "<h1>Login refused</h1>".getBytes(StandardCharsets.UTF_8));
        });

        WifiProActivity activity = Robolectric.buildActivity(WifiProActivity.class, link("1")).setup().get();
        DialogFragment dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            idle();
            dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(WifiServiceErrorDialogFragment.TAG);
        }
        // Exactly one request: the refused login is not retried on its own.
        assertEquals(1, logins.get());
        assertEquals(activity.getString(R.string.wifi_pro_dialog_error_title),
                ((TextView) dialog.getView().findViewById(R.id.textView_title)).getText().toString());

        // release config: retry disabled (the button keeps its close label) and onRetry runs only in DEBUG_MODE
        TextView button = (TextView) dialog.getView().findViewById(R.id.textView_close);
        assertEquals(activity.getString(R.string.close), button.getText().toString());
        button.performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(WifiServiceErrorDialogFragment.TAG));
        assertEquals(View.GONE, activity.findViewById(R.id.wifi_progress).getVisibility());
        // Still one request: the close button dismissed the dialog without another login.
        assertEquals(1, logins.get());
    }

    @Test
    public void actionAboveOneAsksForANewerVersionAndItsButtonOpensTheStore() {
        WifiProActivity activity = Robolectric.buildActivity(WifiProActivity.class, link("2")).setup().get();
        idle();
        // The dialog is found after a single idle, with no polling for a server answer.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(WifiNoCompatibleVersionDialogFragment.TAG);

        dialog.getView().findViewById(R.id.textView_close).performClick();
        // The button opens the store page for the app's package id, and the dialog stays in the
        // fragment manager.
        assertEquals("market://details?id=it.lorravio.truck", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(dialog, activity.getSupportFragmentManager().findFragmentByTag(WifiNoCompatibleVersionDialogFragment.TAG));
    }

    @Test
    public void actionThatIsNoNumberShowsNoSpinner() {
        // "uno" is not a number, and the test checks only that the spinner ends hidden.
        WifiProActivity activity = Robolectric.buildActivity(WifiProActivity.class, link("uno")).setup().get();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.wifi_progress).getVisibility());
    }

    private static Intent link(String action) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("truck://open/wifi?section=wifi&action=" + action));
    }

    private static void idle() {
        // Runs pending main-thread work, then sleeps 20 ms so background threads can post their
        // results. An interruption is passed on by restoring the thread's flag.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
