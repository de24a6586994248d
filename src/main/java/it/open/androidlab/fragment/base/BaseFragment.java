package it.open.androidlab.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import it.open.androidlab.activity.base.ActivityHost;

public class BaseFragment extends Fragment {

    /**
     * The hosting activity, set when it implements ActivityHost.
     */
    protected ActivityHost mBridge;
    protected View mContentView;
    protected Handler mHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Left null when the host doesn't implement ActivityHost.
        if (activity instanceof ActivityHost) {
            mBridge = (ActivityHost) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    /**
     * Called by the host's Back handling; true when the fragment consumed the press.
     */
    public boolean onBackPressed() {
        return false;
    }
}
