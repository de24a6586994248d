package it.lorravio.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;

import it.lorravio.fragment.dialog.SimpleCommonDialogFragment;
import it.lorravio.fragment.dialog.SocialServiceFailureDialogFragment;
import it.lorravio.fragment.dialog.SocialShareDialogFragment;
import it.open.androidlab.activity.base.EmptyActivity;
import it.openreply.qmaplibrary.net.model.Webcam;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Sharing a POI from a screen: the share dialog opens with the server's share info, or the failure
 * dialog when the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiNavigatorTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    static Fragment share(String webcamId, String tag) throws InterruptedException {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        Webcam webcam = new Webcam();
        webcam.setType("telecamere");
        webcam.setId(webcamId);

        PoiNavigator.sharePoi(host, webcam, "dettaglio telecamere");

        // The request runs on the network pool; its answer is posted back to the main thread.
        for (int i = 0; i < 250 && host.getSupportFragmentManager().findFragmentByTag(tag) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void shareDialogOpensWithTheServersInfo() throws InterruptedException {
        assertNotNull(share("102", SocialShareDialogFragment.TAG));
    }

    @Test
    public void refusedShareShowsTheFailureDialog() throws InterruptedException {
        assertEquals(SocialServiceFailureDialogFragment.class, share("NOPE", SimpleCommonDialogFragment.TAG).getClass());
    }
}
