package it.lorravio.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import it.lorravio.fragment.path.PageRecentDestinationsFragment;
import it.lorravio.fragment.path.PageSavePathsFragment;
import it.open.androidlab.fragment.base.BaseFragment;

/**
 * Adapter for view-pager with the recent destinations and saved paths pages.
 */
public class PathPagerAdapter extends FragmentPagerAdapter{

    /** Activity context */
    private final Context context;
    /** Listener passed to the recent destinations page */
    private final PageRecentDestinationsFragment.RecentDestinationListener destinationListener;

    /**
     * Path pager adapter constructor
     *
     * @param activity Activity which instantiate this adapter
     * @param listener Listener passed to the recent destinations page
     */
    public PathPagerAdapter(FragmentActivity activity, PageRecentDestinationsFragment.RecentDestinationListener listener) {
        // The fragment manager comes from the activity, so the pages are owned by the activity,
        // not by a parent fragment.
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.destinationListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment pageFragment = null;
        // Position 0 is the recent destinations page and 1 the saved paths page. Any other
        // position returns null, so getCount must stay in step with these cases.
        switch (position) {
            case 0:
                pageFragment = PageRecentDestinationsFragment.newInstance(destinationListener);
                break;
            case 1:
                pageFragment = PageSavePathsFragment.newInstance();
                break;
        }
        return pageFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Every page is reported as changed, so the pager discards and rebuilds its pages on each
     * notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
