/*
 * Covers how map marker icons are chosen and built. POIIconUtils.getPOIIconResource maps a POI's
 * type and type id, or a service area's brand code, to a set of drawable ids. AlertIconUtils draws
 * an alert's speed onto its icon and returns the same bitmap for a repeated request.
 * GenericPOIIconUtils loads a generic POI's icon from a URL served by the stub server, announces
 * the load through a local broadcast, and afterwards returns a new descriptor sized to the default
 * marker dimension. Native graphics mode gives the bitmaps real pixels for the sameAs and width
 * checks.
 */
package it.obtazo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.obtazo.R;
import it.obtazo.internal.constants.G;
import it.obtazo.internal.model.IconResource;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.net.model.AlertBean;
import it.openreply.qmaplibrary.net.model.EventBean;
import it.openreply.qmaplibrary.net.model.GenericPOI;
import it.openreply.qmaplibrary.net.model.ServiceAreaBean;
import it.openreply.qmaplibrary.net.model.TutorBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = QMapApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerIconsTest {

    /**
     * Sets type and type id and builds the id from both, so each test POI has a distinct id. For
     * example, ("tutor", "T1") gives id "tutorT1".
     */
    private static <T extends POI> T poi(T poi, String type, String typeId) {
        poi.setType(type);
        poi.setPOITypeId(typeId);
        poi.setId(type + typeId);
        return poi;
    }

    /** As the POI list answer carries it: a service area's icon follows its brand code. */
    private static ServiceAreaBean area(String brand) throws Exception {
        // Parsed by the app's JSON mapper from a minimal answer, so the bean is populated as a
        // list answer would populate it. brand_code is its only brand data.
        return G.JSON_MAPPER.readValue("{\"type\":\"service_area\",\"auid\":\"S1\",\"brand_code\":\"" + brand + "\"}", ServiceAreaBean.class);
    }

    @Test
    public void poiTypeChoosesItsIconSet() throws Exception {
        // A tutor gets the tut_170 circle, and brand AG gets its own drawable, ag.
        assertEquals(R.drawable.tut_170, POIIconUtils.getPOIIconResource(poi(new TutorBean(), "tutor", "T1")).circleResId);
        assertEquals(R.drawable.ag, POIIconUtils.getPOIIconResource(area("AG")).circleResId);
        // an unknown brand keeps the service-area marker; an unknown type gets the neutral one
        assertEquals(R.drawable.sfo_170, POIIconUtils.getPOIIconResource(area("ZZ")).circleResId);
        // Here the type decides: type id FOG on the unknown type "ufo" still gets the neutral
        // circle.
        assertEquals(R.drawable.neu_170, POIIconUtils.getPOIIconResource(poi(new EventBean(), "ufo", "FOG")).circleResId);
    }

    @Test
    public void eventCodeChoosesItsIcon() {
        // Type id FOP, not FOG, selects the fog icons.
        IconResource fog = POIIconUtils.getPOIIconResource(poi(new EventBean(), "event", "FOP"));
        assertEquals(R.drawable.fog_marker_34, fog.smallResId);
        assertEquals(R.drawable.fog_marker_70, fog.smallSelectedResId);
        // The big icon reuses the 34 drawable; it is not a larger one.
        assertEquals(R.drawable.fog_marker_34, fog.bigResId);
        // Type work with id RWK gives the roadworks circle. An unrecognised id such as ??? on an
        // event falls back to no_info, not to neu_170.
        assertEquals(R.drawable.rwk_170, POIIconUtils.getPOIIconResource(poi(new EventBean(), "work", "RWK")).circleResId);
        assertEquals(R.drawable.no_info, POIIconUtils.getPOIIconResource(poi(new EventBean(), "event", "???")).circleResId);
    }

    @Test
    public void alertIconCarriesItsSpeed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two alerts with type id 2 that differ only in speed, 30 and 110. The plain co2_marker_70
        // drawable below is the image they are compared against.
        AlertBean slow = poi(new AlertBean(), "alert", "2");
        slow.setSpeed(30);
        AlertBean fast = poi(new AlertBean(), "alert", "2");
        fast.setSpeed(110);

        Bitmap plain = BitmapFactory.decodeResource(context.getResources(), R.drawable.co2_marker_70);
        Bitmap slowIcon = bitmapOf(AlertIconUtils.getAlertIconBitmapDescriptorBySpeed(context, slow, true, true));
        Bitmap fastIcon = bitmapOf(AlertIconUtils.getAlertIconBitmapDescriptorBySpeed(context, fast, true, true));

        // The width matches the plain drawable, so the speed is painted over the icon without
        // widening it.
        assertEquals(plain.getWidth(), slowIcon.getWidth());
        assertFalse("speed drawn over the icon", plain.sameAs(slowIcon));
        assertFalse("each speed its own text", slowIcon.sameAs(fastIcon));
        // same speed, size and selection: the cached icon
        assertSame(slowIcon, bitmapOf(AlertIconUtils.getAlertIconBitmapDescriptorBySpeed(context, slow, true, true)));
    }

    @Test
    public void genericPoiIconIsLoadedFromTheServer() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        // Filled when the broadcast is delivered on the main thread while the loop below idles it.
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(GenericPOIIconUtils.BROADCAST_REMOTE_IMAGE_LOAD_SUCCESS));

        GenericPOI poi = poi(new GenericPOI(), "cavalcavia", "0");
        // An icon URL answered by the stub server started above.
        poi.setIconUrl("http://www2.roadinfo.example/img/icon/cavalcavia.png");
        // This call happens before the image has loaded. Its descriptor is kept to compare with
        // the one returned after the load.
        BitmapDescriptor first = GenericPOIIconUtils.getInstance().getGenericPOIIconBitmapDescriptor(context, poi, true, false);

        // Polls at most 200 times, 50 ms apart, about 10 seconds in all. Each pass idles the main
        // looper so the loader's callback and the local broadcast can be delivered, and the loop
        // stops as soon as one intent arrives.
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one broadcast, carrying the POI itself as a serializable extra.
        assertEquals(1, received.size());
        assertEquals(poi, received.get(0).getSerializableExtra(GenericPOIIconUtils.INTENT_REMOTE_IMAGE_LOAD_SUCCESS_POI));

        BitmapDescriptor loaded = GenericPOIIconUtils.getInstance().getGenericPOIIconBitmapDescriptor(context, poi, true, false);
        // After the load the call returns a new descriptor. Its bitmap is
        // marker_icon_dimension_default pixels wide.
        assertNotSame(first, loaded);
        int side = context.getResources().getDimensionPixelSize(R.dimen.marker_icon_dimension_default);
        assertEquals(side, bitmapOf(loaded).getWidth());
    }

    private static Bitmap bitmapOf(BitmapDescriptor descriptor) throws Exception {
        // The bitmap is read from the private field named bitmap by reflection. getDeclaredField
        // throws NoSuchFieldException if the descriptor class has no such field.
        Field field = BitmapDescriptor.class.getDeclaredField("bitmap");
        field.setAccessible(true);
        return (Bitmap) field.get(descriptor);
    }
}
