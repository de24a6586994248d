package net.altevik;

/**
 * Returned by KeyboardVisibilityUtils.registerListener; remove() unregisters the listener.
 */
public interface KeyboardListenerHandle {
    void remove();
}
