/*
 * Tests the base activity's fragment hosting with a minimal section activity and fragment.
 * SectionActivity shows "first" from initViews and records each section it is asked for.
 * SectionFragment shows its name in a TextView and calls back into the host through mBridge. The
 * tests check the fragment container, that a fragment's navigation and back handling go through
 * switchToSection, and that the progress_dialog fragment appears and goes away, including after
 * two shows and a single dismiss.
 */
package it.open.androidlab.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.lorravio.activity.base.LorraVioBaseActivity;
import it.open.androidlab.Resources2;
import it.open.androidlab.fragment.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A section activity as the app's: switchToSection picks the fragment for a section id. */
    public static class SectionActivity extends LorraVioBaseActivity {
        /**
         * The last section id passed to switchToSection. The navigation test reads it.
         */
        String lastSection;

        @Override
        protected void initViews() {
            // Shows the first section once the views are ready. The tests read it right after
            // setup().
            switchToSection("first");
        }

        @Override
        public void switchToSection(String sectionId, Object... params) {
            lastSection = sectionId;
            // The last argument is false only for the first section and true for every other id.
            showFragment(SectionFragment.newInstance(sectionId), sectionId, !"first".equals(sectionId));
        }
    }

    public static class SectionFragment extends BaseFragment {
        static SectionFragment newInstance(String name) {
            SectionFragment f = new SectionFragment();
            Bundle args = new Bundle();
            args.putString("name", name);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setText(getArguments().getString("name"));
            // The view is stored in the base fragment's mContentView as well as returned.
            mContentView = text;
            return mContentView;
        }

        /** What a section button does: ask the host for another section. */
        void open(String sectionId) {
            // mBridge reaches the host activity, here SectionActivity.switchToSection. This is why
            // lastSection changes in the navigation test.
            mBridge.switchToSection(sectionId);
        }

        @Override
        public boolean onBackPressed() {
            // The second section goes back to the first through the host.
            if ("second".equals(getArguments().getString("name"))) {
                mBridge.switchToSection("first");
                return true;
            }
            // Any other section returns false, which leaves back handling to the activity.
            return false;
        }
    }

    private static String shownSection(SectionActivity activity) {
        // Idles first so pending fragment transactions have run. Exactly one child in the
        // container means the old section was replaced, not stacked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = (ViewGroup) activity.findViewById(Resources2.Id.fragment_container);
        assertEquals(1, container.getChildCount());
        return ((TextView) container.getChildAt(0)).getText().toString();
    }

    @Test
    public void showsItsLayoutAndAFragmentInTheContainer() {
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class).setup().get();

        assertNotNull(activity.findViewById(Resources2.Id.fragment_container));
        assertEquals("first", shownSection(activity));
    }

    @Test
    public void aFragmentsNavigationCallReachesTheActivity() {
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment in the container at this point is the first section, shown by initViews.
        SectionFragment first = (SectionFragment) activity.getSupportFragmentManager().findFragmentById(Resources2.Id.fragment_container);
        first.open("second");
        assertEquals("second", activity.lastSection);
        assertEquals("second", shownSection(activity));

        // Back goes to the current fragment first, which navigates through the host.
        activity.onBackPressed();
        assertEquals("first", shownSection(activity));
        // The fragment consumed back, so the activity did not finish.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void progressDialogShowsAndDismissesByTag() {
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class).setup().get();
        activity.showProgress();
        shadowOf(Looper.getMainLooper()).idle();
        // showProgress adds a dialog fragment under the tag progress_dialog once the looper runs.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("progress_dialog") != null);

        activity.dismissProgress();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
    }

    @Test
    public void progressShownTwiceAndDismissedAtOnceIsGone() {
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class).setup().get();
        activity.showProgress();
        // There is no idle between the calls. Two shows and one dismiss still leave no
        // progress_dialog fragment once the queue runs.
        activity.showProgress();
        activity.dismissProgress();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
    }
}
