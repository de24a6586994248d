package it.lorravio.ui.support;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import it.lorravio.LorraVioApplication;
import it.lorravio.links.PoiMenuHelper;
import it.open.androidlab.activity.base.ActivityHost;

public class ClickBinder {

    public static void bindClick(FragmentActivity activity, int id) {
        bindClickInView(activity, null, id);
    }

    /**
     * When adapterView is null, the id is looked up in the activity. The activity must implement
     * ActivityHost, or the click throws ClassCastException. The tap is tracked before the
     * section switches.
     */
    public static void bindClickInView(final FragmentActivity activity, View adapterView, int id) {
        View view = adapterView == null ? activity.findViewById(id) : adapterView.findViewById(id);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LorraVioApplication.getInstance().getTracker().trackHomeMwyTap();
                ActivityHost.class.cast(activity).switchToSection(PoiMenuHelper.resolveFragmentTag("MWY"));
            }
        });
    }
}
