package it.open.androidlab.ui.listener;

import android.os.Handler;
import android.view.View;

/**
 * Click listener that disables the view on receiving a click, then
 * re-enables it after the given delay.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

   private final long delayMillis;
   private final Handler handler = new Handler();

   /**
    * The Handler binds to the Looper of the thread constructing this listener, so re-enabling runs
    * there.
    */
   public ThrottledClickListener(long delayMillis) {
      this.delayMillis = delayMillis;
   }

   @Override
   public void onClick(final View view) {
      // Subclasses overriding onClick must call super for the view to be disabled and re-enabled.
      view.setEnabled(false);
      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            view.setEnabled(true);
         }
      }, delayMillis);
   }
}
