/*
 * A Switch that behaves like its superclass while also keeping its own reference to the
 * checked-change listener it is given.
 */
package it.open.androidlab.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SwitchResettable extends Switch {

   private CompoundButton.OnCheckedChangeListener checkedChangeListener;

   public SwitchResettable(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public SwitchResettable(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   @Override
   public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
      super.setOnCheckedChangeListener(listener);
      // Stored after the superclass call, so the field always holds the latest listener passed in,
      // including null.
      this.checkedChangeListener = listener;
   }
}
