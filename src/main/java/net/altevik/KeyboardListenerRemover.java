/*
 * Undoes one keyboard-visibility registration. It holds the activity and the layout listener only
 * weakly, so the handle keeps neither alive, and remove() detaches the listener from the
 * activity's content view through ViewUtils when both still exist.
 */
package net.altevik;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import it.open.androidlab.util.ViewUtils;

import java.lang.ref.WeakReference;

public class KeyboardListenerRemover implements KeyboardListenerHandle {

    private WeakReference<Activity> activityRef;
    private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> listenerRef;

    public KeyboardListenerRemover(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void remove() {
        Activity activity = activityRef.get();
        ViewTreeObserver.OnGlobalLayoutListener listener = listenerRef.get();
        if (activity != null && listener != null) {
            View contentView = KeyboardVisibilityUtils.getContentView(activity);
            ViewUtils.removeOnGlobalLayoutListener(contentView, listener);
        }
        // Both references are cleared even when nothing was detached, so later calls to remove()
        // do nothing.
        this.activityRef.clear();
        this.listenerRef.clear();
    }
}
