package it.lorravio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import it.lorravio.activity.SplashActivity;
import it.lorravio.truck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;

/**
 * Starts the app as a new user does: the stub server, the host's part of a process start, then the
 * launcher activity with the app's manifest and Application, through the terms to the main screen.
 * Each screen is saved as a PNG under target/screens. Run: mvn -B -o test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int shot;

    @Test
    public void start() throws Exception {
        stubserver.StubServer.start();
        startProcess();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("it.lorravio.truck", SplashActivity.class.getName());
        Activity screen = show(launch);
        runStartedService();
        idle(3);
        screen = show(next(screen));                        // terms, first page

        WebView web = screen.findViewById(R.id.tnc_webView_text);
        ShadowWebView shadowWeb = shadowOf(web);
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mbtn/");
        screen.findViewById(R.id.tnc_btn_accept).performClick();
        save(screen);                                       // terms, second page
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.mbtn_end/");
        screen.findViewById(R.id.tnc_btn_accept).performClick();

        screen = show(next(screen));                        // wizard
        screen.findViewById(R.id.wizard_notnow_btn).performClick();
        idle(1);
        show(next(screen));                                 // main screen
    }

    /**
     * What Android gives every app at process start and Robolectric leaves out: a device id
     * (Settings.Secure.ANDROID_ID, 64 random bits as on a new device) and the manifest's content
     * providers, created.
     */
    public static void startProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", new Random().nextLong()));
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1);
        save(activity);
        return activity;
    }

    /** Runs the service the splash started, as Android would, and serves binds to it. */
    private static void runStartedService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("-> " + intent.getComponent().getClassName());
        return intent;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
