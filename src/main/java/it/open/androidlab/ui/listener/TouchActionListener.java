/*
 * Splits each touch event by its masked action into one abstract callback per action, passing only
 * the view, and returns that callback's result as whether the event is consumed.
 */
package it.open.androidlab.ui.listener;

import android.view.MotionEvent;
import android.view.View;

public abstract class TouchActionListener implements View.OnTouchListener {

   @Override
   public boolean onTouch(View view, MotionEvent event) {

      boolean consume = false;

      // Masking drops the pointer-index bits; actions not listed, such as pointer down or up, fall
      // through and return false.
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
         case MotionEvent.ACTION_DOWN:
            consume = onActionDown(view);
            break;

         case MotionEvent.ACTION_UP:
            consume = onActionUp(view);
            break;

         case MotionEvent.ACTION_MOVE:
            consume = onActionMove(view);
            break;

         case MotionEvent.ACTION_CANCEL:
            consume = onActionCancel(view);
            break;

         case MotionEvent.ACTION_OUTSIDE:
            consume = onActionOutside(view);
            break;
      }

      return consume;
   }

   public abstract boolean onActionDown(View view);
   public abstract boolean onActionUp(View view);
   public abstract boolean onActionMove(View view);
   public abstract boolean onActionCancel(View view);
   public abstract boolean onActionOutside(View view);
}
