/*
 * Targets a view's centre in screen coordinates, recomputed on each getPoint call. Example:
 * location (100,200), size 50×40 gives the point (125,220).
 */
package it.lorravio.ui.showcase;

import android.graphics.Point;
import android.view.View;

public class ViewTarget implements ShowcaseTarget {
    private final View view;
    public ViewTarget(View view) {
        this.view = view;
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int x = location[0] + view.getWidth() / 2;
        int y = location[1] + view.getHeight() / 2;

        return new Point(x, y);
    }
}
