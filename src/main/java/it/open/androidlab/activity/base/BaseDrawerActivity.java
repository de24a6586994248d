/*
 * Swaps the base activity's layout for one that holds a DrawerLayout. BaseActivity.onCreate calls
 * getLayoutId, so this override alone selects the drawer layout. After the layout is set, onCreate
 * looks up the drawer and its content view. The drawerListener field forwards opened and closed
 * events to optional callbacks and can detach itself after one event.
 */
package it.open.androidlab.activity.base;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import it.open.androidlab.Resources2;

public abstract class BaseDrawerActivity extends BaseActivity implements SlidingMenuController {

    private static final int layoutId = Resources2.Layout.lab_main_with_drawer;
    private static final int drawerLayoutId = Resources2.Id.drawer_layout;
    private static final int drawerContentId = Resources2.Id.drawer_content;

    private DrawerLayout drawerLayout;
    private View drawerContent;
    private boolean removeListenerOnClose;
    private boolean removeListenerOnOpen;
    private OpenListener openCallback;
    private CloseListener closeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views exist only after super.onCreate has called setContentView. Before that,
        // findViewById would return null.
        super.onCreate(savedInstanceState);
        drawerLayout = (DrawerLayout) findViewById(drawerLayoutId);
        drawerContent = findViewById(drawerContentId);
    }

    @Override
    protected int getLayoutId() {
        return layoutId;
    }

    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerStateChanged(int state) {}

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {}

        @Override
        public void onDrawerOpened(View drawerView) {
            if (openCallback != null) {
                openCallback.onOpened();
            }
            // Passing null to setDrawerListener drops this listener, so later opens and closes
            // reach neither callback until a listener is set again.
            if(removeListenerOnOpen) {
                drawerLayout.setDrawerListener(null);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (closeCallback != null) {
                closeCallback.onClosed();
            }
            if(removeListenerOnClose) {
                drawerLayout.setDrawerListener(null);
            }
        }
    };
}
