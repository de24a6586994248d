/*
 * Attaches a SlidingMenu from the SlidingMenu library to the activity and exposes it through the
 * SlidingMenuController calls. Opening and closing are guarded by isMenuOpen, so a request that
 * matches the current state does nothing and registers no listener. Listeners passed to openMenu
 * or closeMenu are wrapped in library listeners that clear themselves after firing. The caller can
 * keep them registered instead by calling setOpenListener or setCloseListener with false.
 */
package it.open.androidlab.activity.base;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public abstract class BaseSlidingActivity extends BaseActivity implements SlidingMenuController {

    protected SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, getSlidingMode());
    }

    /**
     * Mode passed to attachToActivity. Subclasses override it to choose another slide mode of the
     * library.
     */
    protected int getSlidingMode() {
        return 1;
    }

    protected SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

	public void toggleMenu() {
        slidingMenu.toggle();
    }

    @Override
    public void openMenu() {
        openMenu(null);
    }

    @Override
    public void setSlidingEnabled(boolean enabled) {
        slidingMenu.setSlidingEnabled(enabled);
    }

    public void openMenu(final OpenListener openListener) {
        // openMenu(null) still shows the menu but registers nothing, because setOpenListener
        // ignores a null listener.
        if (!isMenuOpen()) {
            setOpenListener(openListener,true);
            slidingMenu.showMenu();
        }
    }

    public void setOpenListener(final OpenListener openListener, final boolean removeListenerOnOpen) {
        if (openListener != null) {
            slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
                @Override
                public void onOpen() {
                    openListener.onOpen();
                    if(removeListenerOnOpen) {
                        // When removeListenerOnOpen is set, each wrapper unregisters itself after
                        // its first call, so it fires for one open only. The open and opened
                        // wrappers are cleared separately, each when it fires.
                        BaseSlidingActivity.this.slidingMenu.setOnOpenListener(null);
                    }
                }
            });
            slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
                @Override
                public void onOpened() {
                    openListener.onOpened();
                    if(removeListenerOnOpen) {
                        BaseSlidingActivity.this.slidingMenu.setOnOpenedListener(null);
                    }
                }
            });
        }
    }

    @Override
    public void closeMenu() {
        closeMenu(null);
    }

    @Override
    public void closeMenu(final CloseListener closeListener) {
        if (isMenuOpen()) {
            setCloseListener(closeListener,true);
            // Closing uses toggle. The isMenuOpen guard above ensures that the toggle moves the
            // menu to closed.
            toggleMenu();
        }
    }

    public void setCloseListener(final CloseListener closeListener, final boolean removeListenerOnClose) {
        if (closeListener != null) {
            slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
                @Override
                public void onClose() {
                    closeListener.onClose();
                    if(removeListenerOnClose) {
                        BaseSlidingActivity.this.slidingMenu.setOnCloseListener(null);
                    }
                }
            });
            slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
                @Override
                public void onClosed() {
                    closeListener.onClosed();
                    if(removeListenerOnClose) {
                        BaseSlidingActivity.this.slidingMenu.setOnClosedListener(null);
                    }
                }
            });
        }
    }

    @Override
    public boolean isMenuOpen() {
        return slidingMenu.isMenuShowing();
    }
}
