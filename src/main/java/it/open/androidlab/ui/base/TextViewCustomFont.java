package it.open.androidlab.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import it.open.androidlab.Resources2;
import it.open.androidlab.ui.util.TypefaceCache;

/**
 * TextView subclass that supports custom typefaces.
 *
 * To assign a typeface, specify the font file in the "ttf_name" XML attribute:
 * <pre>
 * <it.open.androidlab.ui.base.TextViewCustomFont
 *     android:layout_width="fill_parent"
 *     android:layout_height="wrap_content"
 *     app:ttf_name="font-ExtraLight.ttf" />
 * </pre>
 */
public class TextViewCustomFont extends TextView {

   /**
    * Creates a TextViewCustomFont.
    *
    * @param context The Context the view is running in, through which it can
    *                access the current theme, resources, etc.
    */
   public TextViewCustomFont(Context context) {
      // No attributes here, so no typeface is applied and the default font stays.
      super(context);
   }

   /**
    * Creates a TextViewCustomFont.
    *
    * @param context The Context the view is running in, through which it can
    *                access the current theme, resources, etc.
    * @param attrs   The attributes of the XML tag that is inflating the view.
    */
   public TextViewCustomFont(Context context, AttributeSet attrs) {
      super(context, attrs);
      setFont(attrs);
   }

   /**
    * Creates a TextViewCustomFont.
    *
    * @param context      The Context the view is running in, through which it can
    *                     access the current theme, resources, etc.
    * @param attrs        The attributes of the XML tag that is inflating the view.
    * @param defStyleAttr An attribute in the current theme that contains a
    *                     reference to a style resource that supplies default values for
    *                     the view.  Can be 0 to not look for defaults.
    */
   public TextViewCustomFont(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      setFont(attrs);
   }

   /**
    * For code-created views: applies the named font file without any XML attributes.
    */
   public TextViewCustomFont(Context context, String typefaceName) {
      super(context);
      setTypeface(typefaceName);
   }

   /**
    * When ttf_name is absent, getString returns null and that null is handed on to
    * TypefaceCache.loadTypeface.
    */
   private void setFont(AttributeSet attrs) {
      TypedArray array = getContext().obtainStyledAttributes(attrs, Resources2.Styleable.TextViewCustomFont);
      setTypeface(array.getString(Resources2.Styleable.TextViewCustomFont_ttf_name));
      // Recycle only after the string has been read, since a recycled TypedArray must not be used
      // again.
      array.recycle();
   }

   /**
    * Resolution of the font file name is left entirely to TypefaceCache.loadTypeface.
    */
   public void setTypeface(String typefaceName) {
      setTypeface(TypefaceCache.loadTypeface(getContext(), typefaceName));
   }
}
