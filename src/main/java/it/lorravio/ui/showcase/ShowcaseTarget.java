/*
 * Supplies the screen point to spotlight; NONE returns fixed coordinates, freshly allocated per
 * call.
 */
package it.lorravio.ui.showcase;

import android.graphics.Point;

public interface ShowcaseTarget {

    ShowcaseTarget NONE = new ShowcaseTarget() {
        @Override
        public Point getPoint() {
            return new Point(1000000, 1000000);
        }
    };

    Point getPoint();
}
