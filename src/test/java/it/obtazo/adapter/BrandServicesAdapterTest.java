/*
 * Checks the first row of BrandServicesAdapter for a service area whose brand list is normalized
 * from null. The row must show the AG no-circle area icon as the left logo and hide the right logo
 * container. The ImageLoader singleton is initialised before the adapter is built.
 */
package it.obtazo.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.obtazo.R;
import it.obtazo.utils.ServiceAreaIconUtils;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.utils.QMapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = QMapApplication.class)
public class BrandServicesAdapterTest {

    @Test
    public void fuelEntryWithoutLogoShowsTheAreaIcon() {
        Context context = RuntimeEnvironment.getApplication();
        // ImageLoader is process-wide. This check keeps a test from initialising it a second time
        // if an earlier test already did.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        // a service area whose detail failed to load: only the leading fuel entry, without a logo URL
        BrandServicesAdapter adapter = new BrandServicesAdapter(context, ServiceAreaIconUtils.getDefaultNoCircleIconResId("AG"),
                QMapUtils.getPairedServiziBrandListNormalized(null));
        View row = adapter.getView(0, null, new FrameLayout(context));

        ImageView logo = (ImageView) row.findViewById(R.id.left_logo);
        // getCreatedFromResId reports which drawable resource the image came from, so the check
        // does not depend on the bitmap's pixels.
        assertEquals(R.drawable.ag_no_circle, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row.findViewById(R.id.right_logo_container).getVisibility());
    }
}
