package it.lorravio.fragment.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import it.lorravio.data.HighwayDataItem;
import it.lorravio.data.HighwayDirection;
import it.lorravio.data.SosAvailabilityCheck;
import it.lorravio.data.SosServiceResponse;
import it.lorravio.net.task.DeviceReportTask;
import it.lorravio.net.task.GpxTask;
import it.lorravio.routing.ServiceEndpoints;
import it.lorravio.truck.R;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.manager.RemoteConstantManager;
import it.openreply.qmaplibrary.net.NetworkServiceSeed;
import it.openreply.qmaplibrary.net.model.CooInjectorBean;
import it.openreply.qmaplibrary.utils.StringEncoder;

import java.util.Arrays;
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
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The SOS screens on the server's answers: availability from the sent track, the report and its
 * recap, the call to the call centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QMapApplication.class)
public class SosFlowTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void sosBaseUrl() {
        // What the service does when the config (here the bundled one) arrives.
        ServiceEndpoints.setBaseUrl(RemoteConstantManager.getStringById(RemoteConstantManager.URL_BASE_SOS));
    }

    /** Waits for the one outcome of a network task; failures fail the test. */
    private static <T> T await(CountDownLatch done, AtomicReference<T> result) throws InterruptedException {
        assertEquals("no answer", true, done.await(10, TimeUnit.SECONDS));
        assertNotNull("request failed", result.get());
        return result.get();
    }

    /** The server's availability for a track, as SosRequester asks for it (GPX and quality). */
    private static SosAvailabilityCheck availability(int quality, double... latLng) throws InterruptedException {
        CooInjectorBean.CooPoint[] points = new CooInjectorBean.CooPoint[latLng.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new CooInjectorBean.CooPoint();
            points[i].lat = latLng[2 * i];
            points[i].lng = latLng[2 * i + 1];
            points[i].timestamp = 1700000000000L + i * 10000L;
        }
        String gpx = StringEncoder.encodeGpx(RuntimeEnvironment.getApplication(), Arrays.asList(points));
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<SosAvailabilityCheck> result = new AtomicReference<>();
        NetworkServiceSeed.getInstance().executeTask(new GpxTask(quality, gpx, new GpxTask.GpxListener() {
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
        }));
        return await(done, result);
    }

    private static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void callOptionDialsTheServersNumber() throws Exception {
        // No position: the server offers only the call.
        SosAvailabilityCheck check = availability(3);
        FragmentActivity activity = show(SosCallFragment.newInstance(check));

        assertEquals(check.getResultMessageCall(), ((TextView) activity.findViewById(R.id.sos_call_info_label)).getText().toString());
        activity.findViewById(R.id.sos_btn_call_submit).performClick();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + check.getCallInfo().getNumber(), call.getDataString());
    }

    @Test
    public void reportIsStoredAndTheRecapShowsTheServersAnswer() throws Exception {
        SosAvailabilityCheck check = availability(0, 45.300, 9.470, 45.290, 9.483);
        assertEquals(0, check.getResultCode());
        HighwayDataItem road = check.getRoadDataItemList().get(0);
        HighwayDirection direction = road.getDirList().get(0);

        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<SosServiceResponse> result = new AtomicReference<>();
        NetworkServiceSeed.getInstance().executeTask(new DeviceReportTask("dev-1", road.getId(), road.getDescription(),
                road.getCStr(), road.getCRam(), "" + road.getCRoaLcd(), direction.getCVerPer(), direction.getDescription(), 12.5f, "" + direction.getCDir(),
                true, "M", "AB123CD", "3330000000", new DeviceReportTask.DeviceReportListener() {
            @Override
            public void onPerformed(SosServiceResponse response) {
                result.set(response);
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
        }));
        SosServiceResponse response = await(done, result);

        // The server registers it on the sent road code, at the sent km.
        assertEquals(0, response.getReturnCode());
        assertNotNull(response.getIdRegAll());
        assertEquals("Richiesta registrata su " + road.getDescription() + ", km 12.5", response.getReturnMessage());

        FragmentActivity activity = show(SosRecapFragment.newInstance("M", check, response));
        assertEquals(response.getReturnMessage(), ((TextView) activity.findViewById(R.id.sos_recap_label)).getText().toString());
    }
}
