/*
 * Checks that AccessControlDialogFragment.showIfExpired compares the build with the server's
 * "currentVersion" constant and offers the store at most once a day. Before each test the POI
 * config is fetched from the server that StubServer starts, and the test waits on a latch for it.
 * The config is then stored in QMapConfiguration, where showIfExpired finds the version, and a
 * FragmentActivity is built to host the dialog. shown() drains the main looper first, so a dialog
 * committed through a transaction is attached before the lookup by TAG.
 */
package it.lorravio.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import it.lorravio.truck.R;
import it.openreply.qmaplibrary.net.NetworkService;
import it.openreply.qmaplibrary.net.model.POIConfig;
import it.openreply.qmaplibrary.net.task.GetPOIConfigTask;
import it.openreply.qmaplibrary.preference.QMapConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The daily version check against the server's "currentVersion" (this build is 2.1.6).
 */
@RunWith(RobolectricTestRunner.class)
public class AccessControlDialogFragmentTest {

    private FragmentActivity activity;

    @Before
    public void loadServerConfig() throws Exception {
        StubServer.start();
        // The listener answers off the test thread. The latch is counted down on success and on
        // both failures, so a failure ends the wait with a null config rather than a timeout.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<POIConfig> config = new AtomicReference<>();
        NetworkService.getInstance().getPOIConfig(new GetPOIConfigTask.GetPOIConfigTaskListener() {
            @Override public void onPerformed(POIConfig result) { config.set(result); done.countDown(); }
            @Override public void onFailed(int code) { done.countDown(); }
            @Override public void onFailed(Throwable t) { done.countDown(); }
        });
        // Twenty seconds bound the wait, and a false return fails the setup.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        QMapConfiguration.setPOIConfig(config.get());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private AccessControlDialogFragment shown() {
        // Runs posted main-thread work so a shown dialog is attached to the fragment manager
        // before it is looked up.
        ShadowLooper.idleMainLooper();
        return (AccessControlDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AccessControlDialogFragment.TAG);
    }

    @Test
    public void sameVersionAsTheServerShowsNothing() {
        AccessControlDialogFragment.showIfExpired(activity);
        // The version fetched from the server matches this build, so no dialog is added.
        assertNull(shown());
    }

    @Test
    public void olderVersionOffersTheStoreOnceADay() {
        // Raises the server version inside the config already stored by setup, so showIfExpired
        // sees this build as older.
        QMapConfiguration.getPOIConfig().getConstantMap().get("currentVersion").setValue("2.2.0");

        AccessControlDialogFragment.showIfExpired(activity);
        AccessControlDialogFragment dialog = shown();
        assertNotNull(dialog);
        TextView yes = (TextView) dialog.getDialog().findViewById(R.id.textView_yes);
        assertEquals(activity.getString(R.string.go_to_store), yes.getText().toString());
        // The yes button starts the store intent for this app's package and dismisses the dialog,
        // which the null lookup after it confirms.
        yes.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=it.lorravio.truck", store.getDataString());
        assertNull(shown());

        // A second check on the same day shows nothing, so the first showing must have been
        // recorded.
        AccessControlDialogFragment.showIfExpired(activity);
        assertNull(shown());
    }
}
