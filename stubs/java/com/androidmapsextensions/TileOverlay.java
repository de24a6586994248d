// Stand-in for android-maps-extensions (com.androidmapsextensions.TileOverlay), not served by any registry.
package com.androidmapsextensions;

public interface TileOverlay {
    void clearTileCache();

    Object getData();

    String getId();

    float getZIndex();

    boolean isVisible();

    boolean getFadeIn();

    void remove();

    void setData(Object data);

    void setFadeIn(boolean fadeIn);

    void setVisible(boolean visible);

    void setZIndex(float zIndex);
}
