/*
 * Base for main-screen fragments: once the host activity is created, it schedules a task that
 * closes the sliding menu, but only when the host implements SlidingMenuController.
 */
package it.lorravio.fragment.abstracts;

import android.os.Bundle;

import it.obtazo.fragment.base.LorraVioSimpleFragment;
import it.open.androidlab.activity.base.SlidingMenuController;

public abstract class AbstractMainFragment extends LorraVioSimpleFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The close is deferred by 200 ms, so it runs after this callback returns. getActivity()
        // is read again at that time, and a detached fragment gets null, which fails the
        // instanceof check.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof SlidingMenuController) {
                    mBridge.castTo(SlidingMenuController.class).closeMenu();
                }
            }
        }, 200L);
    }

}
