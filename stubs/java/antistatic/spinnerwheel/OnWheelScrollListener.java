/*
 * Stand-in for android-spinnerwheel (antistatic.spinnerwheel), a wheel picker not served by any
 * registry: the listener told when the user starts and stops scrolling a wheel.
 */
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
