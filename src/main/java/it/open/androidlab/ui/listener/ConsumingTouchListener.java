package it.open.androidlab.ui.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * This onTouch listener will always consume all touch actions.
 */
public class ConsumingTouchListener implements View.OnTouchListener {
   @Override
   public boolean onTouch(View v, MotionEvent event) {
      // Returning true keeps every event from the view's own onTouchEvent.
      return true;
   }
}
