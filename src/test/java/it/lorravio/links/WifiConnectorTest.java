/*
 * Runs the SDK's Wi-Fi bootstrap, signup and login chain against the stub server's portal. Before
 * each test the server is started, its portal state is reset and a fixed ANDROID_ID is set. Each
 * SDK call reports through a callback that writes one string into an AtomicReference. await then
 * polls that reference while running the main looper, because the callbacks may be posted there.
 * Call order matters: a bootstrap before login sees code 200, and after a full login it sees 1001.
 */
package it.lorravio.links;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.torrivia.c4wsdk.ApiError;
import com.torrivia.c4wsdk.ApiResponse;
import com.torrivia.c4wsdk.ApiTask;
import com.torrivia.c4wsdk.BootstrapTask;
import com.torrivia.c4wsdk.ResultCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The SDK's chain against the stub server's Wi-Fi portal. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startPortal() {
        StubServer.start();
        // Portal state persists between calls, since the first test's second bootstrap sees the
        // earlier login, so it is reset so each test starts with a client not yet let out.
        StubServer.resetPortal();
        // Puts a fixed value in the secure settings so any code reading ANDROID_ID sees the same
        // one on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @Test
    public void bootstrapProductSignupAndLoginLetTheClientOut() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        WifiConnector.start(context, new WifiConnector.BootstrapCallback() {
            public void onSuccess() { result.set("success"); }
            public void onError(WifiConnector.BootstrapError error) { result.set(error.message); }
            public void onMessage(String message) { }
        });
        // The reference holds "success" or the error's message, so a failure shows the message in
        // the assertion.
        assertEquals("success", await(result));

        // the hotspot now lets the client out: a new bootstrap finds it already connected
        final AtomicReference<String> again = new AtomicReference<>();
        // Bootstrap is run again directly to see the portal's state after the full chain.
        new BootstrapTask(context, callback(again)).execute();
        assertEquals("code 1001", await(again));
    }

    @Test
    public void refusedLoginReachesTheErrorCallback() throws Exception {
        final AtomicReference<String> boot = new AtomicReference<>();
        new BootstrapTask(context, callback(boot)).execute();
        // A fresh portal answers bootstrap with 200, in contrast with 1001 once the client has
        // been let out.
        assertEquals("code 200", await(boot));

        final AtomicReference<String> login = new AtomicReference<>();
        ApiTask.login(context, "nobody", "secret", callback(login));
        // The refused login arrives through onError, as error code 799 with its message.
        assertEquals("error 799 Invalid username or password", await(login));
    }

    /**
     * Folds either outcome into one string, "code N" or "error N message", so one assertEquals
     * checks both the path taken and the values.
     */
    private static ResultCallback callback(final AtomicReference<String> result) {
        return new ResultCallback() {
            public void onSuccess(ApiResponse response) { result.set("code " + response.getResponseCode()); }
            public void onError(ApiError error) { result.set("error " + error.getErrorCode() + " " + error.getMessage()); }
        };
    }

    /**
     * Polls at most 500 times, 20 ms apart, so about 10 s plus looper time, idling the main looper
     * each round so callbacks posted there run; on timeout it returns null, which then fails the
     * caller's assertEquals.
     */
    private static String await(AtomicReference<String> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }
}
