/*
 * Watches touch events on their way to the children and reports them to two optional listeners
 * without taking them over, since onInterceptTouchEvent always returns false. DOWN, UP and CANCEL
 * update touchHeld and pendingTouchRelease, which drive onTouchReleased. After beginTracking, a
 * DOWN records the origin and a MOVE past the system touch slop fires onDragStarted.
 */
package it.open.androidlab.ui.listener;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports drags and touches to listeners while never
 * intercepting the touch events itself.
 */
public class GestureDetectorLayout extends FrameLayout {
   public static final String TAG = GestureDetectorLayout.class.getSimpleName();

   /**
    * Scaled touch slop in pixels; a move must exceed it on either axis to count as a drag.
    */
   private int touchSlop;

   private boolean tracking = false;
   private float downX;
   private float downY;

   private UserDragEventListener dragListener;
   private UserTouchEventListener touchListener;

   private boolean pendingTouchRelease = false;
   private boolean touchHeld;
   private boolean stopAfterDrag;

   public GestureDetectorLayout(Context context) {
      super(context);
      initTouchSlop(context);
   }

   public GestureDetectorLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      initTouchSlop(context);
   }

   public GestureDetectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initTouchSlop(context);
   }

   private void initTouchSlop(Context context) {
      ViewConfiguration configuration = ViewConfiguration.get(getContext());
      touchSlop = configuration.getScaledTouchSlop();
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {
      final int action = MotionEventCompat.getActionMasked(ev);

      if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
            || action == MotionEvent.ACTION_CANCEL) {
         // DOWN sets touchHeld and clears the pending release; UP or CANCEL clears touchHeld and
         // marks a release pending.
         touchHeld = action == MotionEvent.ACTION_DOWN;
         pendingTouchRelease = !touchHeld;
      }

      // After an UP the flag stays set because touchHeld is false, so a release is reported on
      // each event this method sees until the next DOWN clears it.
      if (pendingTouchRelease) {
         if (touchListener != null) {
            touchListener.onTouchReleased();
         }
         // once the touch is held, stop reporting releases
         pendingTouchRelease = !touchHeld;
      }

      if (tracking) {
         switch (action) {

            case MotionEvent.ACTION_DOWN: {
               downX = ev.getX();
               downY = ev.getY();
               break;
            }

            case MotionEvent.ACTION_MOVE: {

               final float currentX = ev.getX();
               final float currentY = ev.getY();
               final float deltaX = currentX - downX;
               final float deltaY = currentY - downY;

               // Deltas are measured from the last tracked DOWN, not from the previous move; with
               // touchSlop 8 and a DOWN at (100, 100), a move to (105, 110) exceeds it on y and
               // fires the drag.
               if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                  if (dragListener != null) {
                     dragListener.onDragStarted();
                  }
                  // With stopAfterDrag tracking ends after the first drag; otherwise every later
                  // move beyond the slop fires onDragStarted again.
                  tracking = !stopAfterDrag;
               }
               break;
            }

         }
      }

      return false;
   }

   public void setUserDragEventListener(UserDragEventListener listener) {
      this.dragListener = listener;
   }

   public void setUserTouchEventListener(UserTouchEventListener listener) {
      this.touchListener = listener;
   }

   public void beginTracking(boolean stopAfterDrag) {
      this.tracking = true;
      this.stopAfterDrag = stopAfterDrag;
   }

   public static interface UserTouchEventListener {
      void onTouchReleased();
   }

   public static interface UserDragEventListener {
      void onDragStarted();
   }
}
