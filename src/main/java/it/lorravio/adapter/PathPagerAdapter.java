package it.lorravio.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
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

    /**
     * Path pager adapter constructor
     *
     * @param parent Fragment which instantiate this adapter and owns its pages
     */
    public PathPagerAdapter(Fragment parent) {
        super(parent.getChildFragmentManager());
        this.context = parent.getActivity();
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment pageFragment = null;
        // Position 0 is the recent destinations page and 1 the saved paths page. Any other
        // position returns null, so getCount must stay in step with these cases.
        switch (position) {
            case 0:
                pageFragment = PageRecentDestinationsFragment.newInstance();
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
