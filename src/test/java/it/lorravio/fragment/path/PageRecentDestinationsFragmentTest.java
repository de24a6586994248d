/*
 * Tests the recent-destinations page of the create-path screen: swipe-to-delete with a
 * confirmation tap, clearing the whole history through a dialog, and refreshing on resume.
 * PathScreen acts as the parent fragment, supplying a container with the id pager_path_info and
 * counting onListChanged calls. showPage adds PathScreen to a fresh activity and then adds the
 * page into PathScreen's child fragment manager, so the page has PathScreen as its parent.
 * Destinations are written through the application's HistoryDao before the page reads them.
 */
package it.lorravio.fragment.path;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mobeta.android.dslv.DragSortListView;

import it.lorravio.LorraVioActivityTest;
import it.lorravio.LorraVioApplication;
import it.lorravio.data.HistoryBean;
import it.lorravio.db.dao.HistoryDao;
import it.lorravio.fragment.dialog.DeleteRecentDestinationsDialogFragment;
import it.lorravio.truck.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PageRecentDestinationsFragmentTest {

    /** The create-path screen's side of the page. */
    public static class PathScreen extends Fragment implements PageRecentDestinationsFragment.RecentDestinationListener {
        /**
         * Counts onListChanged calls; each confirmed deletion is expected to add exactly one.
         */
        int listChanges;
        @Override public void onDestinationSelected(HistoryBean destination) { }
        @Override public void onListChanged() { listChanges++; }
        /**
         * Returns a bare FrameLayout carrying the pager's id, so the page can be added into it
         * through the child fragment manager.
         */
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout pages = new FrameLayout(inflater.getContext());
            pages.setId(R.id.pager_path_info);
            return pages;
        }
    }

    /**
     * The city serves as place id, display name and city at once, so destinations differ only by
     * city and position.
     */
    private static HistoryBean destination(String city, double lat, double lon) {
        HistoryBean d = new HistoryBean();
        d.setPlaceId(city);
        d.setDisplayName(city);
        d.setCity(city);
        d.setLatitude(lat);
        d.setLongitude(lon);
        return d;
    }

    private static PageRecentDestinationsFragment showPage(PathScreen screen) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PageRecentDestinationsFragment page = PageRecentDestinationsFragment.newInstance();
        // Both transactions use commitNow, so the parent is attached before the child is added
        // into its container.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        screen.getChildFragmentManager().beginTransaction().add(R.id.pager_path_info, page).commitNow();
        return page;
    }

    @Test
    public void recentDestinationSwipedAwayAndConfirmedIsDeleted() {
        HistoryDao history = LorraVioApplication.getInstance().getServiceManager().getHistoryDao();
        history.insert(destination("Milano", 45.464, 9.190));
        history.insert(destination("Bologna", 44.494, 11.343));
        PathScreen screen = new PathScreen();
        PageRecentDestinationsFragment page = showPage(screen);
        DragSortListView list = (DragSortListView) page.getView().findViewById(R.id.lv_recent_destination);
        // Lets the list load its rows before the test reads its children.
        shadowOf(Looper.getMainLooper()).idle();

        // The newest first: Bologna is swiped away, the row asks for confirmation.
        int[] at = new int[2];
        // Reads row 0's screen position so the swipe can pass through its vertical middle, at its
        // top plus half its height.
        list.getChildAt(0).getLocationOnScreen(at);
        LorraVioActivityTest.swipe(page.getActivity().getWindow().getDecorView(), 300, 20, at[1] + list.getChildAt(0).getHeight() / 2);
        // The swiped row shows a confirm area, and tapping it performs the delete.
        list.getChildAt(0).findViewById(R.id.confirm_delete_container).performClick();

        List<HistoryBean> left = history.findAll();
        assertEquals(1, left.size());
        assertEquals("Milano", left.get(0).getDisplayName());
        // One deletion was reported to the listener, and the adapter has dropped the row as well.
        assertEquals(1, screen.listChanges);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void secondSwipedAwayRowStillAsksForConfirmationAfterTheFirstIsDeleted() {
        HistoryDao history = LorraVioApplication.getInstance().getServiceManager().getHistoryDao();
        history.insert(destination("Milano", 45.464, 9.190));
        history.insert(destination("Bologna", 44.494, 11.343));
        PathScreen screen = new PathScreen();
        PageRecentDestinationsFragment page = showPage(screen);
        DragSortListView list = (DragSortListView) page.getView().findViewById(R.id.lv_recent_destination);
        shadowOf(Looper.getMainLooper()).idle();

        // Both rows are swiped away, then the first is confirmed: the second moves up and still
        // asks for confirmation.
        int[] at = new int[2];
        for (int row = 0; row < 2; row++) {
            list.getChildAt(row).getLocationOnScreen(at);
            LorraVioActivityTest.swipe(page.getActivity().getWindow().getDecorView(), 300, 20, at[1] + list.getChildAt(row).getHeight() / 2);
        }
        list.getChildAt(0).findViewById(R.id.confirm_delete_container).performClick();
        // Runs a second of delayed main-thread work so that the work posted by the first deletion
        // finishes before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the first row goes, the second has moved up to index 0, and its confirm area must
        // still respond.
        list.getChildAt(0).findViewById(R.id.confirm_delete_container).performClick();

        assertEquals(0, history.findAll().size());
        // Two confirmed deletions give two listener calls.
        assertEquals(2, screen.listChanges);
    }

    @Test
    public void clearingAllRecentDestinationsEmptiesTheHistoryAndHidesTheList() {
        HistoryDao history = LorraVioApplication.getInstance().getServiceManager().getHistoryDao();
        history.insert(destination("Milano", 45.464, 9.190));
        PageRecentDestinationsFragment page = showPage(new PathScreen());
        // A second of idling lets the page load its history.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        page.getView().findViewById(R.id.btn_delete_recent_destinations).performClick();
        // Runs the pending transaction so the confirmation dialog can be found; it is looked up
        // under the page's TAG, not under a tag of its own.
        page.getFragmentManager().executePendingTransactions();
        DeleteRecentDestinationsDialogFragment dialog = (DeleteRecentDestinationsDialogFragment)
                page.getFragmentManager().findFragmentByTag(PageRecentDestinationsFragment.TAG);
        dialog.getDialog().findViewById(R.id.textView_yes).performClick();

        assertEquals(0, history.findAll().size());
        // With the history empty, the list container is hidden.
        assertEquals(View.GONE, page.getView().findViewById(R.id.recent_destination_container).getVisibility());
    }

    @Test
    public void destinationsAddedWhileTheListIsHiddenAreShownOnResume() {
        HistoryDao history = LorraVioApplication.getInstance().getServiceManager().getHistoryDao();
        // The controller is kept so that the activity can be paused and resumed later.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PathScreen screen = new PathScreen();
        PageRecentDestinationsFragment page = PageRecentDestinationsFragment.newInstance();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        screen.getChildFragmentManager().beginTransaction().add(R.id.pager_path_info, page).commitNow();
        // With no history yet, the container starts hidden.
        assertEquals(View.GONE, page.getView().findViewById(R.id.recent_destination_container).getVisibility());

        history.insert(destination("Milano", 45.464, 9.190));
        // The pause and resume cycle is what makes the page read the history again and show the
        // new row.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.recent_destination_container).getVisibility());
        assertEquals(1, ((DragSortListView) page.getView().findViewById(R.id.lv_recent_destination)).getAdapter().getCount());
    }
}
