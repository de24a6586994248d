/*
 * Adapts TouchActionListener so that subclasses only implement onViewClicked, which runs on the up
 * action. Every callback returns false. Down, move and up are final, while cancel and outside may
 * still be overridden.
 */
package it.lorravio.ui.listener;

import android.view.View;

import it.open.androidlab.ui.listener.TouchActionListener;

public abstract class MapGestureListener extends TouchActionListener {

    @Override
    public final boolean onActionDown(View view) {
        return false;
    }

    @Override
    public final boolean onActionMove(View view) {
        return false;
    }

    /**
     * call onViewClicked
     */
    @Override
    public final boolean onActionUp(View view) {
        onViewClicked(view);
        return false;
    }

    @Override
    public boolean onActionCancel(View view) {
        return false;
    }

    @Override
    public boolean onActionOutside(View view) {
        return false;
    }

    public abstract void onViewClicked(View view);

}
