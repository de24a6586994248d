/*
 * Tests the sliding menu of BaseSlidingActivity through a test activity that gives the menu an
 * empty FrameLayout. The first test opens and closes the menu with listeners, checks the order of
 * their calls, and checks that they fire only once. The second test shows an AbstractMainFragment
 * while the menu is open. It checks that the menu is still open after an idle, closed once the
 * main looper has run for 200 ms, and that the fragment container exists.
 */
package it.open.androidlab.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import it.lorravio.fragment.abstracts.AbstractMainFragment;
import it.open.androidlab.Resources2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseSlidingActivityTest {

    public static class MenuActivity extends BaseSlidingActivity {
        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Sets a menu view right after super.onCreate, so the menu has content before setup()
            // finishes.
            getSlidingMenu().setMenu(new FrameLayout(this));
        }
    }

    public static class MainFragment extends AbstractMainFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
            // A bare view is enough, because only the fragment's effect on the menu is checked.
            return new View(getActivity());
        }
    }

    @Test
    public void menuOpensAndClosesWithItsListeners() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        assertFalse(activity.isMenuOpen());

        activity.openMenu(new SlidingMenuController.OpenListener() {
            public void onOpen() { calls.add("open"); }
            public void onOpened() { calls.add("opened"); }
        });
        // isMenuOpen is true right after openMenu, without any looper idling.
        assertTrue(activity.isMenuOpen());

        activity.closeMenu(new SlidingMenuController.CloseListener() {
            public void onClose() { calls.add("close"); }
            public void onClosed() { calls.add("closed"); }
        });
        assertFalse(activity.isMenuOpen());

        // The listeners were one-shot: opening and closing again calls none of them.
        activity.openMenu();
        activity.closeMenu();
        // The calls run open, opened, close, closed, each exactly once. The second open and close
        // added nothing.
        assertEquals("[open, opened, close, closed]", calls.toString());
    }

    @Test
    public void aMainFragmentClosesTheOpenMenuThroughItsHost() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        activity.openMenu();
        activity.showFragment(new MainFragment(), "main", false);
        shadowOf(Looper.getMainLooper()).idle();
        // Still open after the fragment is shown and the queue is idled, so the close comes from
        // delayed work.
        assertTrue(activity.isMenuOpen());

        // Advancing the main looper's clock by 200 ms lets the delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(activity.isMenuOpen());
        assertTrue(activity.findViewById(Resources2.Id.fragment_container) != null);
    }
}
