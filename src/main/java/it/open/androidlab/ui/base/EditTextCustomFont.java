/*
 * Gives an EditText a cached typeface, read from the ttf_name attribute of the TextViewCustomFont
 * styleable when inflated from XML, or set by name later.
 */
package it.open.androidlab.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import it.open.androidlab.Resources2;
import it.open.androidlab.ui.util.TypefaceCache;

/**
 * EditText with the font file named by the "ttf_name" XML attribute, as TextViewCustomFont.
 */
public class EditTextCustomFont extends EditText {

   /**
    * The code-only constructor reads no attributes, so the default typeface stays until
    * setTypeface(String) is called.
    */
   public EditTextCustomFont(Context context) {
      super(context);
   }

   public EditTextCustomFont(Context context, AttributeSet attrs) {
      super(context, attrs);
      setFont(attrs);
   }

   public EditTextCustomFont(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      setFont(attrs);
   }

   private void setFont(AttributeSet attrs) {
      TypedArray array = getContext().obtainStyledAttributes(attrs, Resources2.Styleable.TextViewCustomFont);
      setTypeface(array.getString(Resources2.Styleable.TextViewCustomFont_ttf_name));
      // Recycling hands the TypedArray back for reuse, so it must come after the getString read.
      array.recycle();
   }

   public void setTypeface(String typefaceName) {
      setTypeface(TypefaceCache.loadTypeface(getContext(), typefaceName));
   }
}
