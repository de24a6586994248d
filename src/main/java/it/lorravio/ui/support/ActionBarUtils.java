/*
 * Switches a custom action bar view between title mode and the default two-image mode. It also
 * shows or hides the menu and back handles, and enables the activity's sliding menu only while the
 * menu handle is visible. Every entry point except setupActionBar casts the activity to
 * ActionBarCustomInterface to get the bar, so a call with any other activity throws
 * ClassCastException.
 */
package it.lorravio.ui.support;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import it.lorravio.truck.R;
import it.obtazo.activity.interfaces.ActionBarCustomInterface;
import it.open.androidlab.activity.base.SlidingMenuController;

public class ActionBarUtils {

    public static void showTitle(final Activity a, String title, boolean showMenubutton, boolean showBackHandle, final ActionBarCallback callback) {
        // showTitleRes and showTitleSimple both route through here with a null callback and the
        // back handle hidden.
        setupActionBar(a, ((ActionBarCustomInterface) a).getActionBarCustom(), title, showMenubutton, showBackHandle, callback);
    }

    /**
     * Receives the two back clicks in place of the default handling. onBackHandleClick fires only
     * while showBackHandle was true.
     */
    public interface ActionBarCallback {
        void onBackClick();

        void onBackHandleClick();
    }


    public static void setupActionBar(final Activity activity, View actionbar,
                                      String title,
                                      boolean showMenubutton, boolean showBackHandle,
                                      final ActionBarCallback listener) {
        // Title mode: both images are hidden and the title container is shown. showDefaultBar
        // undoes exactly these three settings.
        actionbar.setVisibility(View.VISIBLE);

        actionbar.findViewById(R.id.actionbar_left_image).setVisibility(View.GONE);
        actionbar.findViewById(R.id.actionbar_center_image).setVisibility(View.GONE);
        actionbar.findViewById(R.id.actionbar_title_container).setVisibility(View.VISIBLE);

        // Replaces any listener set by an earlier call. With no callback, the back button falls
        // back to activity.onBackPressed().
        actionbar.findViewById(R.id.actionbar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClick();
                } else {
                    activity.onBackPressed();
                }
            }
        });

        actionbar.findViewById(R.id.actionbar_menu_handle).setVisibility(showMenubutton ? View.VISIBLE : View.GONE);
        // Sliding stays in step with the menu handle, so hiding the handle also disables the swipe
        // that opens the menu.
        if (activity instanceof SlidingMenuController) {
            ((SlidingMenuController) activity).setSlidingEnabled(showMenubutton);
        }

        actionbar.findViewById(R.id.actionbar_back_handle).setVisibility(showBackHandle ? View.VISIBLE : View.GONE);
        // Without a callback this click does nothing.
        actionbar.findViewById(R.id.actionbar_back_handle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackHandleClick();
                }
            }
        });

        TextView tv = (TextView) actionbar.findViewById(R.id.actionbar_title);
        tv.setText(title);
    }

    public static void showTitleRes(Activity a, int titleRes, boolean showMenubutton) {
        showTitle(a, a.getResources().getString(titleRes), showMenubutton, false, null);
    }

    public static void showTitleSimple(Activity a, String title, boolean showMenubutton) {
        showTitle(a, title, showMenubutton, false, null);
    }

    /**
     * Default mode: the two images are shown, the title is hidden, and the menu handle and sliding
     * are on. The back button keeps whatever listener an earlier setupActionBar set.
     */
    public static void showDefaultBar(Activity a) {
        View actionbar = ((ActionBarCustomInterface) a).getActionBarCustom();
        actionbar.setVisibility(View.VISIBLE);

        actionbar.findViewById(R.id.actionbar_left_image).setVisibility(View.VISIBLE);
        actionbar.findViewById(R.id.actionbar_center_image).setVisibility(View.VISIBLE);
        actionbar.findViewById(R.id.actionbar_title_container).setVisibility(View.GONE);

        actionbar.findViewById(R.id.actionbar_menu_handle).setVisibility(View.VISIBLE);
        if (a instanceof SlidingMenuController) {
            ((SlidingMenuController) a).setSlidingEnabled(true);
        }

        actionbar.findViewById(R.id.actionbar_back_handle).setVisibility(View.GONE);
    }

    /**
     * Hides only the bar itself and leaves the child views alone, so showActionBar brings back the
     * previous mode unchanged.
     */
    public static void hideActionBar(Activity a) {
        ((ActionBarCustomInterface) a).getActionBarCustom().setVisibility(View.GONE);
    }

    public static void showActionBar(Activity a) {
        ((ActionBarCustomInterface) a).getActionBarCustom().setVisibility(View.VISIBLE);
    }
}
