/*
 * Binds a started LorraVioService into the application, opens AddAddressActivity with a position
 * and an icon extra, and checks which icon cell is highlighted before and after the activity is
 * recreated. The two helpers walk the fragment tree to the first icon grid page that has a view,
 * then scan its cells for a background colour other than 0. The main looper is idled after setup
 * and after recreate so the fragments have built their views before they are read.
 */
package it.lorravio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import it.lorravio.fragment.wizard.AddAddressIconGridFragment;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The address editor opened from the wizard's list, with the service bound.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {

    /** The first icon page's grid. */
    private static GridView icons(AddAddressActivity activity) {
        // Icon grids are child fragments of the top-level pages, so both fragment managers are
        // searched, and a child whose view is not yet created is skipped.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof AddAddressIconGridFragment && child.getView() != null) {
                    return child.getView().findViewById(R.id.gridView);
                }
            }
        }
        // Returns null when no grid page has a view yet; highlighted() then throws on the null
        // grid.
        return null;
    }

    /** The highlighted cell of the first page, or -1. */
    private static int highlighted(AddAddressActivity activity) {
        GridView grid = icons(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each cell background is cast to ColorDrawable, and a colour of 0 (fully transparent)
            // counts as not picked.
            if (((ColorDrawable) grid.getChildAt(i).getBackground()).getColor() != 0) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aPickedIconStaysPickedAfterARotation() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        LorraVioService service = Robolectric.buildService(LorraVioService.class).create().startCommand(0, 1).get();
        // A bindService call for LorraVioService then receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LorraVioService.class), service.onBind(new Intent()));
        // Position 2 is the cell the first assertion expects to be highlighted when the screen
        // opens.
        Intent intent = new Intent().putExtra("position", 2).putExtra("icon", "ico_flag_0_avvio");
        ActivityController<AddAddressActivity> controller = Robolectric.buildActivity(AddAddressActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, highlighted(controller.get()));

        // Cell 5 becomes the pick. recreate rebuilds the activity as a rotation does, so finding
        // cell 5 highlighted afterwards shows the pick was carried across.
        icons(controller.get()).getChildAt(5).performClick();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, highlighted(controller.get()));
    }
}
