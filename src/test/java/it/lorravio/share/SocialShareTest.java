/*
 * Checks how a POI is shared. fetch runs SocialShareTask against the stub server and turns its
 * listener callbacks into a return value or a thrown exception. tap opens
 * SocialShareDialogFragment in a bare activity and clicks one target button. The SMS, mail and
 * Messenger tests fetch the info for webcam 102 and then look at what the tapped target produced:
 * the next started intent for SMS and mail, or the content last handed to MessageDialog for
 * Messenger. The other two tests check the query sent for a blue point and the failure for an id
 * the server refuses. The stub server is started once, before any test runs.
 */
package it.lorravio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;

import it.lorravio.fragment.dialog.SocialShareDialogFragment;
import it.lorravio.model.SocialShareInfo;
import it.lorravio.net.task.SocialShareTask;
import it.lorravio.truck.R;
import it.openreply.qmaplibrary.net.model.PuntoBlu;
import it.openreply.qmaplibrary.net.model.Webcam;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Sharing a POI: the share info comes from the stub server's social service, and each target of
 * the share dialog gets its link.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    /**
     * The link the stub server returns for webcam 102. The SMS, mail and Messenger tests each
     * expect it at the end of what they share.
     */
    static final String W02_LINK = "http://api.example/services/route/truck/social/p?type=telecamere&id=102";

    @BeforeClass
    public static void startServer() {
        // Started once for the class because every test reaches the social service through fetch.
        StubServer.start();
    }

    /** Runs the task on this thread; the result, or the failure as an exception. */
    static SocialShareInfo fetch(POI poi) {
        // A one-slot array, so the anonymous listener can store its outcome: either the
        // SocialShareInfo or a Throwable. The code below reads it right after run() returns, so
        // the callback is expected to have happened by then.
        final Object[] out = new Object[1];
        new SocialShareTask(poi, new SocialShareTask.SocialShareListener() {
            @Override
            public void onPerformed(SocialShareInfo result) {
                out[0] = result;
            }

            @Override
            public void onFailed(int code) {
                // A non-success status becomes an exception whose message carries the code. For
                // example, a 500 answer gives "status 500".
                out[0] = new IllegalStateException("status " + code);
            }

            @Override
            public void onFailed(Throwable throwable) {
                out[0] = throwable;
            }
        }).run();
        // A stored RuntimeException is rethrown so the caller sees the failure as an exception.
        // refusedAnswerFails relies on this to read the message.
        if (out[0] instanceof RuntimeException) {
            throw (RuntimeException) out[0];
        }
        return (SocialShareInfo) out[0];
    }

    /**
     * Builds a bare webcam POI with type "telecamere", the type value that the expected link's
     * query carries.
     */
    static Webcam webcam(String id) {
        Webcam webcam = new Webcam();
        webcam.setType("telecamere");
        webcam.setId(id);
        return webcam;
    }

    /** Shows the share dialog for the info and taps one of its targets. */
    static FragmentActivity tap(SocialShareInfo info, int button) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The dialog gets a newly built webcam 102, not the fetched POI. The shared link the tests
        // check comes from info.
        SocialShareDialogFragment dialog = SocialShareDialogFragment.newInstance("dettaglio telecamere", webcam("102"), info);
        dialog.show(activity.getSupportFragmentManager(), SocialShareDialogFragment.TAG);
        // The first idle runs the fragment transaction so getDialog() is non-null. The second idle
        // runs what the click queued before the caller inspects the activity.
        ShadowLooper.idleMainLooper();
        dialog.getDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void smsCarriesTheServersLink() {
        SocialShareInfo info = fetch(webcam("102"));
        assertEquals(W02_LINK, info.getResponse().getLink());

        // tap returns the activity, whose shadow recorded the intent that the SMS button started.
        Intent sms = shadowOf(tap(info, R.id.btn_share_sms)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        // Only the tail is checked: two newlines and then the link. Any text before them is not
        // checked.
        assertTrue(sms.getStringExtra("sms_body").endsWith("\n\n" + W02_LINK));
    }

    @Test
    public void emailHasTheTitleAsSubjectAndTheLinkInTheBody() {
        SocialShareInfo info = fetch(webcam("102"));

        // The mail button starts a chooser, and the actual mail intent is wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(tap(info, R.id.btn_share_mail)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(info.getResponse().getTitle(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the description, a blank line and the link. This is the same layout the SMS
        // body ends with.
        assertEquals(info.getResponse().getDescr() + "\n\n" + W02_LINK, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messengerGetsTheLink() {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        // Registered before the tap, so the package manager reports a package named
        // com.facebook.orca as installed when the Messenger button runs.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messenger);

        tap(fetch(webcam("102")), R.id.btn_share_fb_messenger);

        // The Messenger button is expected to have handed link content to MessageDialog. The cast
        // fails the test if it handed any other kind of content.
        ShareLinkContent content = (ShareLinkContent) MessageDialog.getLastShownContent();
        assertEquals(Uri.parse(W02_LINK), content.getContentUrl());
    }

    @Test
    public void bluePointIsAskedAsPuntiBlu() {
        PuntoBlu office = new PuntoBlu();
        // The type field is "Standard", yet the asserted query uses type=punti_blu. So for a
        // PuntoBlu the query type does not come from this field.
        office.setType("Standard");
        office.setId("PB1");

        assertTrue(fetch(office).getResponse().getLink().endsWith("type=punti_blu&id=PB1"));
    }

    @Test
    public void refusedAnswerFails() {
        try {
            // The stub server refuses id NOPE, so fetch must throw. fail() only runs if fetch
            // returned normally.
            fetch(webcam("NOPE"));
            fail();
        } catch (RuntimeException e) {
            // The prefix rules out the "status" message built in onFailed(int). A refusal must
            // therefore reach the listener another way, such as onFailed(Throwable).
            assertTrue(e.getMessage().startsWith("Error: invalid response"));
        }
    }
}
