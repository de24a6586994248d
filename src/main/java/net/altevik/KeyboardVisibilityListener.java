/*
 * Callback interface that receives a single visibility flag through onVisibilityChanged.
 */
package net.altevik;

public interface KeyboardVisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
