// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no
// registry serves: a small working replacement with the members the app calls. The menu lies behind
// the activity's content; showing it shifts the content aside by the behind width (no animation).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public interface OnOpenListener { void onOpen(); }
    public interface OnOpenedListener { void onOpened(); }
    public interface OnCloseListener { void onClose(); }
    public interface OnClosedListener { void onClosed(); }

    private final FrameLayout behind;
    private final FrameLayout above;
    private View menu;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindWidth;
    private boolean slidingEnabled = true;
    private boolean menuShowing;
    private float downX;
    private boolean swiped;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behindWidth = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
    }

    /** Moves the activity's content (SLIDING_CONTENT) or its whole decor child (SLIDING_WINDOW) above the menu. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            above.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int res) {
        setMenu(LayoutInflater.from(getContext()).inflate(res, behind, false));
    }

    public void setMenu(View v) {
        behind.removeAllViews();
        menu = v;
        behind.addView(v);
        layoutMenu();
    }

    public View getMenu() {
        return menu;
    }

    public View getContent() {
        return above;
    }

    public void setMode(int mode) {
        // Any int is accepted here, unlike the library, whose setMode throws IllegalStateException
        // for a value other than LEFT, RIGHT or LEFT_RIGHT.
        this.mode = mode;
        layoutMenu();
    }

    public int getMode() {
        return mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        layoutMenu();
    }

    public int getBehindWidth() {
        return behindWidth;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void setOnOpenListener(OnOpenListener l) { openListener = l; }
    public void setOnOpenedListener(OnOpenedListener l) { openedListener = l; }
    public void setOnCloseListener(OnCloseListener l) { closeListener = l; }
    public void setOnClosedListener(OnClosedListener l) { closedListener = l; }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        if (menuShowing) return;
        if (openListener != null) openListener.onOpen();
        menuShowing = true;
        behind.setVisibility(VISIBLE);
        // LEFT_RIGHT acts as LEFT here, one menu with the content shifted right; the library
        // instead offers a secondary menu on the other side.
        above.setTranslationX(mode == RIGHT ? -behindWidth : behindWidth);
        // onOpened follows straight after onOpen in the same call, while the library calls it when
        // the slide ends.
        if (openedListener != null) openedListener.onOpened();
    }

    public void showContent() {
        if (!menuShowing) return;
        if (closeListener != null) closeListener.onClose();
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(INVISIBLE);
        if (closedListener != null) closedListener.onClosed();
    }

    public void toggle() {
        if (menuShowing) showContent(); else showMenu();
    }

    private void layoutMenu() {
        if (menu == null) return;
        LayoutParams lp = new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT);
        lp.gravity = mode == RIGHT ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
        menu.setLayoutParams(lp);
    }

    /** A horizontal swipe opens or closes the menu when sliding is enabled (from the edge in margin mode). */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || (touchModeAbove == TOUCHMODE_NONE && !menuShowing)) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            swiped = false;
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (mode == RIGHT) dx = -dx;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            boolean fromEdge = touchModeAbove == TOUCHMODE_FULLSCREEN || isNearEdge(downX);
            return menuShowing ? dx < -slop : (dx > slop && fromEdge);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The first move or lift after an intercept toggles the menu at once; the content never
        // follows the finger, unlike the library, where a drag moves it and the release decides.
        if (!swiped && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            swiped = true;
            toggle();
        }
        return true;
    }

    private boolean isNearEdge(float x) {
        float margin = 48 * getResources().getDisplayMetrics().density;
        return mode == RIGHT ? x > getWidth() - margin : x < margin;
    }
}
