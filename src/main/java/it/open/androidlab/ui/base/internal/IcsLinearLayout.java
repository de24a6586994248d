/*
 * Lays out children like LinearLayout but handles dividers and the measure-with-largest-child
 * option itself, reading all four settings from XML in the constructor. While measuring,
 * measureChildWithMargins writes the divider size into each divided child's margin so space is
 * reserved, and onDraw later reads those margins back to put each divider in that gap.
 * hasDividerAt decides where dividers go, and both measuring and drawing consult it. With
 * measure-with-largest-child on, onMeasure re-measures weighted children after the superclass
 * pass.
 */
package it.open.androidlab.ui.base.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that draws its own dividers and, before API level 11,
 * clips ColorDrawable dividers instead of setting their bounds.
 */
public class IcsLinearLayout extends LinearLayout {

   /**
    * Evaluated once when the class loads; chooses between setting bounds and clipping when a
    * ColorDrawable divider is drawn.
    */
   private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

   /**
    * The constructor reads these by position: 0 is divider, 1 measureWithLargestChild, 2
    * showDividers and 3 dividerPadding, so reordering the array needs the matching indices changed
    * there.
    */
   private static final int[] DIVIDER_ATTRS = new int[]{
      android.R.attr.divider,
      android.R.attr.measureWithLargestChild,
      android.R.attr.showDividers,
      android.R.attr.dividerPadding};

   private Drawable divider;
   private boolean dividerIsColor;

   /**
    * Taken from the divider's intrinsic size, or 0 with no divider; used both as the margin
    * reserved beside a child and as the drawn thickness.
    */
   protected int dividerWidth;
   protected int dividerHeight;

   /**
    * Bitmask of the SHOW_DIVIDER_BEGINNING, SHOW_DIVIDER_MIDDLE and SHOW_DIVIDER_END flags tested
    * by hasDividerAt.
    */
   private int showDividers;
   private int dividerPadding;

   private boolean measureWithLargestChild;

   public IcsLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray a = context.obtainStyledAttributes(attrs, DIVIDER_ATTRS);
      setDividerDrawable(a.getDrawable(0));
      // Defaults to SHOW_DIVIDER_NONE, so no divider appears unless the XML asks for one.
      showDividers = a.getInt(2, SHOW_DIVIDER_NONE);
      dividerPadding = a.getDimensionPixelSize(3, 0);
      measureWithLargestChild = a.getBoolean(1, false);
      a.recycle();
   }

   @Override
   public void setShowDividers(int showDividers) {
      // Layout and redraw are requested only when the mask changes, since divider margins and
      // positions depend on it.
      if (showDividers != this.showDividers) {
         requestLayout();
         invalidate();
      }
      this.showDividers = showDividers;
   }

   @Override
   public int getShowDividers() {
      return this.showDividers;
   }

   /**
    * Sets a drawable as the divider between items and updates the divider
    * dimensions from it.
    *
    * @param dividerDrawable the drawable to use
    */
   @Override
   public void setDividerDrawable(Drawable dividerDrawable) {
      // Passing the current drawable again does nothing and triggers no relayout.
      if (dividerDrawable == this.divider) {
         return;
      }
      this.divider = dividerDrawable;

      // Recorded so the draw methods know when to take the clipping path.
      dividerIsColor = (dividerDrawable instanceof ColorDrawable);
      if (dividerDrawable != null) {
         dividerWidth = dividerDrawable.getIntrinsicWidth();
         dividerHeight = dividerDrawable.getIntrinsicHeight();
      } else {
         dividerWidth = 0;
         dividerHeight = 0;
      }
      // With no divider the view skips its own drawing, so onDraw runs only while a divider is
      // set; requestLayout follows because the reserved margins change with the divider size.
      setWillNotDraw(dividerDrawable == null);
      requestLayout();
   }

   /**
    * Set padding for the dividers.
    */
   @Override
   public void setDividerPadding(int padding) {
      // Only stores the value; no layout or redraw is requested, so it shows on the next draw.
      dividerPadding = padding;
   }

   /**
    * Return the padding for the divider (in pixels).
    */
   @Override
   public int getDividerPadding() {
      return dividerPadding;
   }

   @Override
   public int getDividerWidth() {
      return dividerWidth;
   }

   @Override
   protected void measureChildWithMargins(View child,
                                          int parentWidthMeasureSpec, int widthUsed,
                                          int parentHeightMeasureSpec, int heightUsed) {
      // Each child asks hasDividerAt about its own index; a divider before it replaces the leading
      // margin (top when vertical, left when horizontal) with the divider size.
      final int index = indexOfChild(child);
      final int orientation = getOrientation();
      final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
      if (hasDividerAt(index)) {
         if (orientation == VERTICAL) {
            params.topMargin = dividerHeight;
         } else {
            params.leftMargin = dividerWidth;
         }
      }

      final int count = getChildCount();
      // Only the last child also reserves the trailing margin, for the end divider that
      // hasDividerAt checks at index count.
      if (index == count - 1) {
         if (hasDividerAt(count)) {
            if (orientation == VERTICAL) {
               params.bottomMargin = dividerHeight;
            } else {
               params.rightMargin = dividerWidth;
            }
         }
      }
      // The superclass then measures with the adjusted margins, so the divider gaps count toward
      // the layout's size.
      super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
         parentHeightMeasureSpec, heightUsed);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // Dividers are drawn before super.onDraw; the orientation is crossed because a vertical
      // layout stacks children and so needs horizontal lines.
      if (divider != null) {
         if (getOrientation() == VERTICAL) {
            drawHorizontalDividers(canvas);
         } else {
            drawVerticalDividers(canvas);
         }
      }
      super.onDraw(canvas);
   }

   /**
    * Draws vertical dividers between the children of a horizontal layout.
    *
    * @param canvas the canvas to draw onto, as provided by {@link #onDraw(Canvas)}
    * @see #drawVerticalDivider(Canvas, int)
    */
   void drawVerticalDividers(Canvas canvas) {
      final int count = getChildCount();

      for (int i = 0; i < count; i++) {
         final View child = getChildAt(i);
         // GONE children get no divider even when hasDividerAt says yes, so a run of hidden
         // children leaves one divider before the next visible child.
         if (child != null && child.getVisibility() != GONE) {
            if (hasDividerAt(i)) {
               final LayoutParams lp = (LayoutParams) child.getLayoutParams();
               // The divider sits in the leading margin written by measureChildWithMargins, one
               // dividerWidth left of the child.
               final int left = child.getLeft() - lp.leftMargin;
               drawVerticalDivider(canvas, left);
            }
         }
      }

      // With no children count is 0, so hasDividerAt reports the beginning flag, and
      // getChildAt(-1) returns null, which puts the divider against the right padding.
      if (hasDividerAt(count)) {
         final View child = getChildAt(count - 1);
         int left;
         if (child == null) {
            left = getWidth() - getPaddingRight() - dividerWidth;
         } else {
            left = child.getRight();
         }
         drawVerticalDivider(canvas, left);
      }
   }

   /**
    * Draws horizontal dividers between the children of a vertical layout.
    *
    * @param canvas the canvas to draw onto, as provided by {@link #onDraw(Canvas)}
    * @see #drawHorizontalDivider(Canvas, int)
    */
   void drawHorizontalDividers(Canvas canvas) {
      final int count = getChildCount();

      for (int i = 0; i < count; i++) {
         final View child = getChildAt(i);
         if (child != null && child.getVisibility() != GONE) {
            if (hasDividerAt(i)) {
               final LayoutParams lp = (LayoutParams)child.getLayoutParams();
               final int top = child.getTop() - lp.topMargin;
               drawHorizontalDivider(canvas, top);
            }
         }
      }

      // Same end rule as drawVerticalDividers: the divider starts at the last child's bottom,
      // inside its reserved bottom margin, or against the bottom padding when there is no child.
      if (hasDividerAt(count)) {
         final View child = getChildAt(count - 1);
         int bottom;
         if (child == null) {
            bottom = getHeight() - getPaddingBottom() - dividerHeight;
         } else {
            bottom = child.getBottom();
         }
         drawHorizontalDivider(canvas, bottom);
      }
   }


    /**
    * Draws a horizontal divider as a full rectangle. A ColorDrawable divider
    * is clipped instead of bounded before API level 11.
    *
    * @param canvas the canvas to draw onto, as provided by {@link #drawHorizontalDividers(Canvas)}
    * @param top the y position where the top of the divider drawable should start
    * @see #setDividerDrawable(Drawable)
    * @see #setDividerPadding(int)
    */
   void drawHorizontalDivider(Canvas canvas, int top) {
      // The bounds span the width inside padding and dividerPadding; width 200, padding 10 per
      // side and dividerPadding 5 give left 15 and right 185.
      if (!dividerIsColor || HONEYCOMB_OR_LATER) {
         divider.setBounds(getPaddingLeft() + dividerPadding, top,
            getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
         divider.draw(canvas);
      } else {
         // save and restore keep the clip from limiting the drawing that follows.
         canvas.save();
         canvas.clipRect(getPaddingLeft() + dividerPadding, top,
            getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
         divider.draw(canvas);
         canvas.restore();
      }
   }

   /**
    * Draws a vertical divider as a full rectangle. A ColorDrawable divider
    * is clipped instead of bounded before API level 11.
    *
    * @param canvas the canvas to draw onto, as provided by {@link #drawVerticalDividers(Canvas)}
    * @param left the x position where the left of the divider drawable should start
    * @see #setDividerDrawable(Drawable)
    * @see #setDividerPadding(int)
    */
   void drawVerticalDivider(Canvas canvas, int left) {
      // Mirrors drawHorizontalDivider with the axes swapped: dividerWidth wide, spanning the
      // height inside padding and dividerPadding.
      if (!dividerIsColor || HONEYCOMB_OR_LATER) {
         divider.setBounds(left, getPaddingTop() + dividerPadding,
            left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
         divider.draw(canvas);
      } else {
         canvas.save();
         canvas.clipRect(left, getPaddingTop() + dividerPadding,
            left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
         divider.draw(canvas);
         canvas.restore();
      }
   }

   /**
    * Index 0 checks the beginning flag and index getChildCount() the end flag; any other index
    * gets a divider only if MIDDLE is set and some earlier child is not GONE. For children A
    * visible, B GONE, C visible with only MIDDLE set, indices 1 and 2 both return true.
    */
   protected boolean hasDividerAt(int childIndex) {
      if (childIndex == 0) {
         return (showDividers & SHOW_DIVIDER_BEGINNING) != 0;
      } else if (childIndex == getChildCount()) {
         return (showDividers & SHOW_DIVIDER_END) != 0;
      } else if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
         boolean hasVisibleViewBefore = false;
         for (int i = childIndex - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() != GONE) {
               hasVisibleViewBefore = true;
               break;
            }
         }
         return hasVisibleViewBefore;
      }
      return false;
   }

   @Override
   public boolean isMeasureWithLargestChildEnabled() {
      return this.measureWithLargestChild;
   }

   @Override
   public void setMeasureWithLargestChildEnabled(boolean enabled) {
      this.measureWithLargestChild = enabled;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The superclass pass runs first so every child has a measured size to compare; the second
      // pass rewrites only the dimension along the orientation.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      if (this.measureWithLargestChild) {
         switch (getOrientation()) {
         case HORIZONTAL:
            measureHorizontal();
            break;
         case VERTICAL:
            measureVertical();
            break;
         }
      }
   }

   private void measureHorizontal() {
      final int count = getChildCount();
      int maxWidth = 0;

      for (int i = 0; i < count; i ++) {
         final View child = getChildAt(i);
         maxWidth = Math.max(child.getMeasuredWidth(), maxWidth);
      }

      // Weighted children are re-measured to exactly the widest child's width, keeping their
      // measured height; others keep their width. For widths 40, 100 and 60 with the first and
      // last weighted, zero margins and padding 8 per side, the total is 100 + 100 + 100 + 16 =
      // 316.
      int totalWidth = 0;

      for (int i = 0; i < count; i ++) {
         final View child = getChildAt(i);
         if (child == null || child.getVisibility() == GONE) {
            continue;
         }

         final LayoutParams lp = (LayoutParams) child.getLayoutParams();
         // These margins include the divider sizes written by measureChildWithMargins.
         totalWidth += lp.leftMargin + lp.rightMargin;
         if (lp.weight > 0.0f) {
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
               MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
            totalWidth += maxWidth;
         } else {
            totalWidth += child.getMeasuredWidth();
         }
      }

      totalWidth += getPaddingLeft() + getPaddingRight();

      setMeasuredDimension(totalWidth, getMeasuredHeight());
   }

   private void measureVertical() {
      final int count = getChildCount();
      int maxHeight = 0;

      for (int i = 0; i < count; i ++) {
         final View child = getChildAt(i);
         maxHeight = Math.max(child.getMeasuredHeight(), maxHeight);
      }

      // Same scheme as measureHorizontal on the vertical axis: weighted children become exactly
      // the tallest child's height, and margins plus top and bottom padding are added.
      int totalHeight = 0;

      for (int i = 0; i < count; i ++) {
         final View child = getChildAt(i);
         if (child == null || child.getVisibility() == GONE) {
            continue;
         }

         final LayoutParams lp = (LayoutParams) child.getLayoutParams();
         totalHeight += lp.topMargin + lp.bottomMargin;
         if (lp.weight > 0.0f) {
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
               MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
            totalHeight += maxHeight;
         } else {
            totalHeight += child.getMeasuredHeight();
         }
      }

      totalHeight += getPaddingTop() + getPaddingBottom();
      setMeasuredDimension(getMeasuredWidth(), totalHeight);
   }
}
