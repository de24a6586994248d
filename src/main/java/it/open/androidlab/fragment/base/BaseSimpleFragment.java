package it.open.androidlab.fragment.base;

import android.os.Bundle;

public abstract class BaseSimpleFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment reads back what it saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            restoreStatus(savedInstanceState);
        }
    }

    /**
     * Called from onCreate with the saved state, only on recreation.
     */
    protected void restoreStatus(Bundle savedInstanceState) {
    }
}
