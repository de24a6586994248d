/*
 * Menu operations that a host offers, reachable through castTo. BaseSlidingActivity wires each
 * listener pair to the library's separate open/opened and close/closed events.
 */
package it.open.androidlab.activity.base;

public interface SlidingMenuController extends Marker {

    void openMenu();
    void setSlidingEnabled(boolean enabled);
    void closeMenu();
    void closeMenu(CloseListener callback);
    void setCloseListener(CloseListener closeListener, boolean removeListenerOnClose);
    boolean isMenuOpen();

    public interface OpenListener {
        void onOpen();
        void onOpened();
    }

    public interface CloseListener {
        void onClose();
        void onClosed();
    }
}
