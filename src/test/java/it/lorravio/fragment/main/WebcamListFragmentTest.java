/*
 * Drives the webcam section of LorraVioActivity with a LorraVioService built by Robolectric and
 * registered as the bound service. Webcam data comes from the server that StubServer starts once
 * for the class. Each test first waits until the service holds webcams, picks fixtures by id
 * through webcam() and stores favourites through the application's DAOs. It then opens the section
 * with webcamSection(), which idles the main looper after setup and after the section switch so
 * that fragments and adapters are in place. The service is destroyed after each test.
 */
package it.lorravio.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static it.lorravio.service.LorraVioServiceTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidmapsextensions.Marker;

import it.lorravio.LorraVioActivity;
import it.lorravio.LorraVioApplication;
import it.lorravio.activity.InfoTrafficActivity;
import it.lorravio.activity.VideoActivity;
import it.lorravio.adapter.WebcamAdapter;
import it.lorravio.fragment.dialog.WebcamAdsContainerDialogFragment;
import it.lorravio.fragment.dialog.WebcamDetailDialogFragment;
import it.lorravio.fragment.dialog.WebcamFavouriteDialogFragment;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.obtazo.fragment.base.LorraVioMapFragment;
import it.openreply.qmaplibrary.net.model.Webcam;
import it.openreply.qmaplibrary.net.model.WebcamADSContainer;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/**
 * Favourite webcams and ADS containers on the main screen, their detail and video, and the map of
 * all webcams, against the stub server with the app's service bound.
 */
@RunWith(RobolectricTestRunner.class)
public class WebcamListFragmentTest {

    /**
     * Robolectric's application, on which the bound service is registered.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LorraVioService> serviceController;
    private LorraVioService service;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void bindService() throws Exception {
        // Only create() runs, so the service is never started; activities reach it through
        // binding.
        serviceController = Robolectric.buildService(LorraVioService.class).create();
        service = serviceController.get();
        // Any bindService for LorraVioService on the application is answered with this service's
        // binder, so activities bind to the same instance the test reads from.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LorraVioService.class), service.onBind(null));
        // waitFor, shared with LorraVioServiceTest, polls until the service has loaded a non-empty
        // webcam list; only after that can webcam() find fixtures by id.
        waitFor("the webcams", () -> !service.getWebcamListOrEmpty().getTelecamere().isEmpty());
    }

    @After
    public void stopService() {
        // Destroys the service built in bindService, so the next test creates and binds a new one.
        serviceController.destroy();
    }

    /**
     * Linear search of the service's webcams by id. An unknown id fails the test with an
     * AssertionError instead of returning null.
     */
    private Webcam webcam(String id) {
        for (Webcam w : service.getWebcamListOrEmpty().getTelecamere()) {
            if (w.getId().equals(id)) {
                return w;
            }
        }
        throw new AssertionError("no webcam " + id);
    }

    private LorraVioActivity webcamSection() {
        LorraVioActivity main = Robolectric.buildActivity(LorraVioActivity.class).setup().get();
        // Idling once runs the work posted by setup before the section switch. Idling again lets
        // the switched fragment's transaction and first loads run.
        shadowOf(Looper.getMainLooper()).idle();
        main.switchToSection(WebcamListFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void favouriteWebcamIsListedAndOpensItsDetailWithTheServersImages() throws Exception {
        Webcam favourite = webcam("101");
        // Storing the webcam through the application's DAO makes it the single favourite that the
        // list shows.
        LorraVioApplication.getInstance().getServiceManager().getWebcamDao().insert(favourite);

        LorraVioActivity main = webcamSection();
        ListView list = main.findViewById(R.id.listView_webcam);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, whose name label is checked.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(favourite.getName(), ((TextView) row.findViewById(R.id.textView_webcam_name)).getText().toString());

        // Clicking row 0 opens WebcamDetailDialogFragment, which is found by its tag once the
        // looper has run.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        WebcamDetailDialogFragment detail = (WebcamDetailDialogFragment) main.getSupportFragmentManager().findFragmentByTag(WebcamDetailDialogFragment.TAG);
        assertNotNull(detail);
        final ViewGroup images = detail.getView().findViewById(R.id.container_webcam_images);
        // Images load asynchronously, so the test waits until a child is visible and holds a
        // BitmapDrawable.
        waitFor("a shown image", () -> {
            for (int k = 0; k < images.getChildCount(); k++) {
                ImageView image = (ImageView) images.getChildAt(k);
                if (image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable) {
                    return true;
                }
            }
            return false;
        });
        // the server keeps the latest three shots of an image webcam
        assertEquals(3, images.getChildCount());
        // Once an image is shown, both the loading view and the error view must be gone.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.cam_loading).getVisibility());
        assertEquals(View.GONE, detail.getView().findViewById(R.id.cam_error).getVisibility());
    }

    @Test
    public void allWebcamsOpensTheMapWithOnlyWebcams() throws Exception {
        LorraVioActivity main = webcamSection();
        // The all-webcams link starts InfoTrafficActivity. The started intent is captured rather
        // than launched, then used to build the activity, so its extras reach the map.
        main.findViewById(R.id.textView_webcam_all).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoTrafficActivity.class.getName(), intent.getComponent().getClassName());

        InfoTrafficActivity map = Robolectric.buildActivity(InfoTrafficActivity.class, intent).setup().get();
        // The map fragment is a child of the info-traffic section fragment: it is found first by
        // tag, then by id in that fragment's child manager.
        final LorraVioMapFragment mapFragment = (LorraVioMapFragment) map.getSupportFragmentManager()
                .findFragmentByTag(InfoTrafficFragment.SECTION_INFO_TRAFFIC).getChildFragmentManager().findFragmentById(R.id.fragment_infotraffic);
        // Markers arrive asynchronously. The test waits for one visible webcam marker, then
        // requires that no other type is visible.
        waitFor("the webcam markers", () -> visibleTypes(mapFragment).contains("telecamere"));
        assertEquals(Collections.singleton("telecamere"), visibleTypes(mapFragment));
    }

    /**
     * Collects the POI types of visible markers. Hidden markers and markers with no POI are
     * skipped, so a result of exactly {"telecamere"} means no other kind of POI is on show.
     */
    private static Set<String> visibleTypes(LorraVioMapFragment mapFragment) {
        Set<String> types = new HashSet<>();
        for (Marker marker : mapFragment.getExtendedMap().getMarkers()) {
            POI poi = mapFragment.getPOIByMarker(marker);
            if (marker.isVisible() && poi != null) {
                types.add(poi.getType());
            }
        }
        return types;
    }

    @Test
    public void webcamVideoPlaysInVideoActivity() throws Exception {
        LorraVioActivity main = webcamSection();
        // Opens the detail of webcam 105 directly, without going through the favourites list.
        WebcamDetailDialogFragment.newInstance(webcam("105"), true, false).show(main.getSupportFragmentManager(), WebcamDetailDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        final View video = main.getSupportFragmentManager().findFragmentByTag(WebcamDetailDialogFragment.TAG).getView().findViewById(R.id.btn_play_image);
        // The play icon becomes visible, and its parent gets a click listener, once the video info
        // is in; the click has to go to that parent.
        waitFor("the video placeholder", () -> video.getVisibility() == View.VISIBLE && ((View) video.getParent()).hasOnClickListeners());
        ((View) video.getParent()).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The player receives the webcam's video address under the bundle_videourl extra.
        assertEquals("http://www2.roadinfo.example/video/105.mp4", intent.getStringExtra("bundle_videourl"));
        // the player stand-in plays a video of no length; the webcam player closes at its end
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Idling after setup lets playback reach its end, after which the activity must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void favouriteSavedNowIsListedBeforeOneSavedAMonthAgo() throws Exception {
        Webcam old = webcam("101"), recent = webcam("102");
        LorraVioApplication.getInstance().getServiceManager().getWebcamDao().insert(old);
        LorraVioApplication.getInstance().getServiceManager().getWebcamDao().insert(recent);
        // Moves the first favourite's timestamp back 30 days with direct SQL, so the two rows
        // differ in saved time without any waiting.
        LorraVioApplication.getInstance().getServiceManager().getWritableDatabase().execSQL("UPDATE Webcam SET timestamp = ? WHERE _id = ?",
                new Object[]{System.currentTimeMillis() - Duration.ofDays(30).toMillis(), old.getId()});

        ListView list = webcamSection().findViewById(R.id.listView_webcam);
        // Newest first: the just-saved favourite is at position 0 and the backdated one at
        // position 1.
        assertEquals(recent, ((WebcamAdapter.WebcamItem) list.getAdapter().getItem(0)).getData());
        assertEquals(old, ((WebcamAdapter.WebcamItem) list.getAdapter().getItem(1)).getData());
    }

    @Test
    public void adsContainerMarkedFavouriteIsListedInTheFavouritesDialog() throws Exception {
        // ADS containers load separately from webcams, so the test also waits for SA01 to be
        // present.
        waitFor("the ADS containers", () -> service.findWebcamADSContainer("SA01") != null);
        LorraVioActivity main = webcamSection();
        WebcamAdsContainerDialogFragment ads = WebcamAdsContainerDialogFragment.newInstance(service.findWebcamADSContainer("SA01"));
        ads.show(main.getSupportFragmentManager(), WebcamAdsContainerDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        // Container SA01 lists two webcams.
        assertEquals(2, ((ListView) ads.getView().findViewById(R.id.list_webcam_ads)).getAdapter().getCount());
        // Adding the container to favourites swaps the add link for the remove link at once.
        ads.getView().findViewById(R.id.textView_webcam_add_preferred).performClick();
        assertEquals(View.VISIBLE, ads.getView().findViewById(R.id.textView_webcam_remove_preferred).getVisibility());
        ads.dismiss();

        WebcamFavouriteDialogFragment favourites = WebcamFavouriteDialogFragment.newInstance();
        favourites.show(main.getSupportFragmentManager(), WebcamFavouriteDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = favourites.getView().findViewById(R.id.listView_webcam);
        // The favourites dialog shows the container as one row, and the stored copy still carries
        // both of its webcams.
        assertEquals(1, list.getAdapter().getCount());
        WebcamADSContainer stored = (WebcamADSContainer) ((WebcamAdapter.WebcamItem) list.getAdapter().getItem(0)).getData();
        assertEquals("SA01", stored.getId());
        assertEquals(2, stored.getTelecamere().size());
    }
}
