package it.open.androidlab.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Simple TextWatcher that returns the string-ified version of the text after any change.
 */
public abstract class StringTextWatcher implements TextWatcher {
   /**
    * These two callbacks are final no-ops, so subclasses react only through onTextUpdated.
    */
   @Override
   public final void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   @Override
   public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      // A null Editable becomes "", so onTextUpdated never receives null.
      onTextUpdated(editable == null ? "" : editable.toString());
   }

   public abstract void onTextUpdated(String text);
}
