/*
 * Tests SosActivity against the stub server's answers. It covers the availability check built from
 * a small GPS track, the choice screen, the mechanic report form, its recap, the refusal dialog
 * and the call screen. Most tests first get a SosAvailabilityCheck by posting a GPX track through
 * NetworkRequester, then open the activity with it through SosActivity.start. The home-screen test
 * instead feeds GPS fixes to a bound LorraVioService and launches from the SOS button. Before each
 * test, process start-up is rerun and ServiceEndpoints is pointed at the SOS base URL. Answers
 * come back on other threads, so waitFor drains the main looper until a condition holds, and
 * section reads the current fragment after idling.
 */
package it.lorravio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.lorravio.LorraVioActivity;
import it.lorravio.LorraVioApplication;
import it.lorravio.StartApp;
import it.lorravio.data.SosAvailabilityCheck;
import it.lorravio.data.SosServiceResponse;
import it.lorravio.fragment.dialog.SimpleOneButtonDialogFragment;
import it.lorravio.fragment.sos.SosCallFragment;
import it.lorravio.fragment.sos.SosFormFragment;
import it.lorravio.fragment.sos.SosFragment;
import it.lorravio.fragment.sos.SosRecapFragment;
import it.lorravio.net.NetworkRequester;
import it.lorravio.net.task.GpxTask;
import it.lorravio.routing.ServiceEndpoints;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.openreply.qmaplibrary.manager.RemoteConstantManager;
import it.openreply.qmaplibrary.net.model.CooInjectorBean;
import it.openreply.qmaplibrary.utils.StringEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The SOS flow on the stub server's answers: the choice, the report form and its recap, the call.
 */
@RunWith(RobolectricTestRunner.class)
public class SosActivityTest {

    /**
     * Started once for the whole class.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void device() throws Exception {
        // As at the app's process start: the device's id (the report is sent with it), the providers.
        StartApp.startProcess();
        // What the service does when the config (here the bundled one) arrives.
        ServiceEndpoints.setBaseUrl(RemoteConstantManager.getStringById(RemoteConstantManager.URL_BASE_SOS));
    }

    /** The server's answer to SosRequester's request: the track as GPX and the location quality. */
    private static SosAvailabilityCheck availability(int quality, double... latLng) throws Exception {
        // Coordinates come as flat lat, lng pairs. With none, as availability(3) passes, the track
        // is empty.
        List<CooInjectorBean.CooPoint> track = new ArrayList<>();
        for (int i = 0; i < latLng.length; i += 2) {
            CooInjectorBean.CooPoint point = new CooInjectorBean.CooPoint();
            point.lat = latLng[i];
            point.lng = latLng[i + 1];
            // i advances by 2 per point, so points are 10000 ms apart: the second point is at the
            // base time plus 10000.
            point.timestamp = 1700000000000L + i * 5000L;
            track.add(point);
        }
        // The latch lets the test thread wait for the callback. Both failure paths release it too,
        // so a failed request does not wait out the timeout.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<SosAvailabilityCheck> result = new AtomicReference<>();
        NetworkRequester.getInstance().submitGpx(quality, StringEncoder.encodeGpx(RuntimeEnvironment.getApplication(), track),
                new GpxTask.GpxListener() {
                    @Override
                    public void onPerformed(SosAvailabilityCheck check) {
                        result.set(check);
                        done.countDown();
                    }

                    @Override
                    public void onFailed(int code) {
                        done.countDown();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        done.countDown();
                    }
                });
        // Waits up to 10 seconds. On failure the result stays null, and the next assertion reports
        // it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull("availability request failed", result.get());
        return result.get();
    }

    /** On the A1 just south of Milano, heading towards Lodi. */
    private static SosAvailabilityCheck onTheHighway() throws Exception {
        // Quality 0 with two points. Result code 0 is required before these tests open the form.
        SosAvailabilityCheck check = availability(0, 45.300, 9.470, 45.290, 9.483);
        assertEquals(0, check.getResultCode());
        return check;
    }

    private static SosActivity open(SosAvailabilityCheck check) {
        // SosActivity.start runs from a plain activity, and the intent it launches is read from
        // that activity's shadow, so the extras are the ones start sets.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SosActivity.start(caller, check);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        SosActivity sos = Robolectric.buildActivity(SosActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return sos;
    }

    private static Fragment section(SosActivity sos) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first commits pending fragment transactions before the container is read.
        return sos.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds from the call. The deadline is checked before each sleep, so a condition
        // that never holds fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void type(SosActivity sos, int id, String text) {
        ((EditText) sos.findViewById(id)).setText(text);
    }

    @Test
    public void availabilityOnTheHighwayOpensTheFormOnTheServersRoad() throws Exception {
        SosAvailabilityCheck check = onTheHighway();
        SosActivity sos = open(check);
        // The choice section is shown first.
        assertTrue(section(sos) instanceof SosFragment);

        sos.findViewById(R.id.btn_sos_meccanico).performClick();

        assertTrue(section(sos) instanceof SosFormFragment);
        // The form preselects the first road of the server's answer and fills in that road's km as
        // text.
        assertEquals(check.getRoadDataItemList().get(0).getDescription(),
                ((TextView) sos.findViewById(R.id.sos_spinner_item_label)).getText().toString());
        assertEquals("" + check.getRoadDataItemList().get(0).getKm(),
                ((EditText) sos.findViewById(R.id.sos_form_input_km)).getText().toString());
    }

    /** Fills the mechanic's report, sends it and waits for the recap; returns its message. */
    private static String sendReport(final SosActivity sos) throws Exception {
        sos.findViewById(R.id.btn_sos_meccanico).performClick();
        // section idles so the form fragment is in place before its fields are typed into.
        section(sos);
        type(sos, R.id.sos_form_input_plate_number, "AB123CD");
        type(sos, R.id.sos_form_input_phone_number, "3330000000");

        sos.findViewById(R.id.sos_btn_form_submit).performClick();
        // The recap replaces the form once the server answers.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return section(sos) instanceof SosRecapFragment;
            }
        });
        return ((TextView) sos.findViewById(R.id.sos_recap_label)).getText().toString();
    }

    @Test
    public void filledFormIsSentAndTheRecapShowsTheServersAnswer() throws Exception {
        final SosActivity sos = open(onTheHighway());
        String message = sendReport(sos);

        // The server registered the request on the sent road and km; the app keeps its answer.
        List<SosServiceResponse> saved = LorraVioApplication.getInstance().getServiceManager().getServiceBeanDao().findAll();
        // One stored response for the one report sent.
        assertEquals(1, saved.size());
        assertEquals(saved.get(0).getReturnMessage(), message);
        assertTrue(message, message.startsWith("Richiesta registrata su A1 Milano-Napoli, km "));
        // The recap ends the flow: nothing to go back to.
        assertEquals(0, sos.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void kmWithADecimalCommaIsSentAsThatKm() throws Exception {
        final SosActivity sos = open(onTheHighway());
        sos.findViewById(R.id.btn_sos_meccanico).performClick();
        section(sos);
        // "12,5" typed with a comma must come back in the recap as km 12.5.
        type(sos, R.id.sos_form_input_km, "12,5");
        type(sos, R.id.sos_form_input_plate_number, "AB123CD");
        type(sos, R.id.sos_form_input_phone_number, "3330000000");

        sos.findViewById(R.id.sos_btn_form_submit).performClick();
        waitFor(() -> section(sos) instanceof SosRecapFragment);
        assertEquals("Richiesta registrata su A1 Milano-Napoli, km 12.5",
                ((TextView) sos.findViewById(R.id.sos_recap_label)).getText().toString());
    }

    @Test
    public void refusedRequestShowsTheServersMessageAndTheFormCanBeSentAgain() throws Exception {
        // Without a device id the server refuses the report.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        final SosActivity sos = open(onTheHighway());
        sos.findViewById(R.id.btn_sos_meccanico).performClick();
        section(sos);
        type(sos, R.id.sos_form_input_plate_number, "AB123CD");
        type(sos, R.id.sos_form_input_phone_number, "3330000000");
        Button submit = (Button) sos.findViewById(R.id.sos_btn_form_submit);
        submit.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refusal appears as the one-button dialog, found by its tag.
                return sos.getSupportFragmentManager().findFragmentByTag(SimpleOneButtonDialogFragment.TAG) != null;
            }
        });

        // The refusal is kept under its registration id and its message shown; the form stays, ready to send.
        List<SosServiceResponse> saved = LorraVioApplication.getInstance().getServiceManager().getServiceBeanDao().findAll();
        assertEquals(1, saved.size());
        // A non-zero return code marks the stored refusal.
        assertTrue(saved.get(0).getReturnCode() != 0);
        Fragment dialog = sos.getSupportFragmentManager().findFragmentByTag(SimpleOneButtonDialogFragment.TAG);
        assertEquals(saved.get(0).getReturnMessage(), ((TextView) dialog.getView().findViewById(R.id.textView_subtitle)).getText().toString());
        assertTrue(section(sos) instanceof SosFormFragment);
        // The button shows its normal label and is enabled again, so the form can be resent.
        assertEquals(sos.getString(R.string.sos_form_submit_label), submit.getText().toString());
        assertTrue(submit.isEnabled());

        // device() reruns start-up, which sets the device id again, so the second send is
        // accepted.
        device();
        submit.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return section(sos) instanceof SosRecapFragment;
            }
        });
        // Both the refusal and the accepted answer are stored, giving two rows.
        assertEquals(2, LorraVioApplication.getInstance().getServiceManager().getServiceBeanDao().findAll().size());
    }

    @Test
    public void anSosFromTheHomeScreenSendsItsTrackAndIsAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The service is started and bound so the home screen works against this instance.
        LorraVioService service = Robolectric.buildService(LorraVioService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LorraVioService.class), service.onBind(new Intent()));
        // two fixes on the A1 just south of Milano, towards Lodi, after the service's first track upload
        for (double[] p : new double[][]{{45.3000, 9.4700}, {45.2998, 9.4702}}) {
            // A pause and an idle before each fix let the service finish its pending work, so the
            // two fixes arrive in order.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(p[0]);
            fix.setLongitude(p[1]);
            fix.setAccuracy(5f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        LorraVioActivity home = Robolectric.buildActivity(LorraVioActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.home_btn_sos).performClick();
        // The SOS button starts SosActivity asynchronously, so the test waits for a started intent
        // and launches that intent itself.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        SosActivity sos = Robolectric.buildActivity(SosActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        String message = sendReport(sos);
        assertTrue(message, message.startsWith("Richiesta registrata su A1 Milano-Napoli, km "));
    }

    @Test
    public void emptyPhoneIsRefusedBeforeSending() throws Exception {
        SosActivity sos = open(onTheHighway());
        sos.findViewById(R.id.btn_sos_meccanico).performClick();
        section(sos);
        type(sos, R.id.sos_form_input_plate_number, "AB123CD");

        Button submit = (Button) sos.findViewById(R.id.sos_btn_form_submit);
        submit.performClick();
        // A fixed pause: nothing is expected to change, so there is no condition to wait for.
        Thread.sleep(500);

        assertTrue(section(sos) instanceof SosFormFragment);
        assertEquals(sos.getString(R.string.sos_form_submit_label), submit.getText().toString());
        assertTrue(submit.isEnabled());
        // No stored response shows nothing was sent.
        assertEquals(0, LorraVioApplication.getInstance().getServiceManager().getServiceBeanDao().findAll().size());
    }

    @Test
    public void withoutPositionTheFormIsRefusedAndTheCallDialsTheServersNumber() throws Exception {
        // Quality 3 with no points gives an answer without a position.
        SosAvailabilityCheck check = availability(3);
        SosActivity sos = open(check);

        sos.findViewById(R.id.btn_sos_meccanico).performClick();
        // The form is refused: the choice section stays and the one-button dialog is shown.
        assertTrue(section(sos) instanceof SosFragment);
        assertNotNull(sos.getSupportFragmentManager().findFragmentByTag(SimpleOneButtonDialogFragment.TAG));

        sos.findViewById(R.id.btn_sos_call_center).performClick();
        assertTrue(section(sos) instanceof SosCallFragment);
        sos.findViewById(R.id.sos_btn_call_submit).performClick();

        // The call screen's submit starts an ACTION_CALL intent to the number in the server's call
        // info.
        Intent call = shadowOf(sos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + check.getCallInfo().getNumber(), call.getDataString());
    }
}
