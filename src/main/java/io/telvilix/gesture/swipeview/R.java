package io.telvilix.gesture.swipeview;

public final class R {
    public static final class attr {
        public static final int SwipeBackLayoutStyle=0x7f010000;
        public static final int enableRightOutSwiping=0x7f010102;
        public static final int edge_flag=0x7f010184;
        public static final int edge_size=0x7f010183;
        public static final int shadow_bottom=0x7f010187;
        public static final int shadow_left=0x7f010185;
        public static final int shadow_right=0x7f010186;
        public static final int sideOffSet=0x7f010101;
    }
    public static final class drawable {
        public static final int shadow_bottom=0x7f020327;
        public static final int shadow_left=0x7f020329;
        public static final int shadow_right=0x7f02032c;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f09001b;
        public static final int activity_vertical_margin=0x7f090065;
        public static final int handle_width=0x7f09013f;
    }
    public static final class id {
        public static final int all=0x7f0f0038;
        public static final int bottom=0x7f0f0028;
        public static final int drag_layout=0x7f0f00b3;
        public static final int handle_view=0x7f0f00b5;
        public static final int left=0x7f0f002e;
        public static final int listView=0x7f0f0149;
        public static final int right=0x7f0f002f;
        public static final int viewDesc=0x7f0f014c;
        public static final int viewHeader=0x7f0f014b;
        public static final int view_container=0x7f0f012a;
        public static final int view_container2=0x7f0f012b;
        public static final int view_high_container=0x7f0f00b4;
        public static final int youtubeLayout=0x7f0f014a;
        public static final int action_settings=0x7f0f0342;
    }
    public static final class layout {
        public static final int activity_main=0x7f03001b;
        public static final int fragment_drag_layout=0x7f03004f;
        public static final int fragment_main=0x7f030054;
        public static final int item_lower_pager=0x7f030091;
    }
    public static final class menu {
        public static final int main=0x7f100000;
    }
    public static final class string {
        public static final int action_settings=0x7f080063;
        public static final int app_name=0x7f080069;
        public static final int hello_world=0x7f0800c6;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000c;
        public static final int SwipeBackLayout=0x7f0a00f8;
    }
    public static final class styleable {
        /** Attributes that can be used with a DragLayout.
          @see #DragLayout_sideOffSet
          @see #DragLayout_enableRightOutSwiping
         */
        public static final int[] DragLayout={
            0x7f010101, 0x7f010102
        };
        /** <p>This symbol is the offset of the {@code sideOffSet}
           attribute's value within the {@link #DragLayout} array.
         @see #DragLayout
         */
        public static final int DragLayout_sideOffSet = 0;
        /** This symbol is the offset of the {@code enableRightOutSwiping}
           attribute's value within the {@link #DragLayout} array.
         @see #DragLayout
         */
        public static final int DragLayout_enableRightOutSwiping = 1;
        /** <p>This symbol is the offset of the {@code shadow_bottom}
           attribute's value within the {@link #SwipeBackLayout} array.
           @see #SwipeBackLayout
         */
        public static final int SwipeBackLayout_shadow_bottom = 4;
        /** <p>This symbol is the offset of the {@code shadow_left}
           attribute's value within the {@link #SwipeBackLayout} array.
           @see #SwipeBackLayout
         */
        public static final int SwipeBackLayout_shadow_left = 2;
        /** Attributes that can be used with a SwipeBackLayout.
          @see #SwipeBackLayout_edge_size
          @see #SwipeBackLayout_edge_flag
          @see #SwipeBackLayout_shadow_left
          @see #SwipeBackLayout_shadow_right
          @see #SwipeBackLayout_shadow_bottom
         */
        public static final int[] SwipeBackLayout={
            0x7f010183, 0x7f010184, 0x7f010185, 0x7f010186,
            0x7f010187
        };
        /** <p>This symbol is the offset of the {@code edge_flag}
           attribute's value within the {@link #SwipeBackLayout} array.
           @see #SwipeBackLayout
         */
        public static final int SwipeBackLayout_edge_flag = 1;
        /** <p>This symbol is the offset of the {@code edge_size}
           attribute's value within the {@link #SwipeBackLayout} array.
           @see #SwipeBackLayout
         */
        public static final int SwipeBackLayout_edge_size = 0;
        /** <p>This symbol is the offset of the {@code shadow_right}
           attribute's value within the {@link #SwipeBackLayout} array.
           @see #SwipeBackLayout
         */
        public static final int SwipeBackLayout_shadow_right = 3;
    }
}
