/*
 * Groups the integer resource ids the library's code refers to, in nested classes by resource
 * kind. The activities read their layouts and view ids from here. Every value is a compile-time
 * constant, so it is inlined wherever it is used. If a resource id changes, the value in this file
 * has to change with it.
 */
package it.open.androidlab;

// Identificativi delle risorse usate dalla libreria
public final class Resources2 {

    /**
     * Layout ids given to setContentView: BaseActivity uses lab_main when getLayoutId returns 0,
     * BaseDrawerActivity uses lab_main_with_drawer, and FakeActivity uses lab_empty.
     */
    public static final class Layout {

        public static final int lab_dialog_progress = 2130903190;
        public static final int lab_empty = 2130903191;
        public static final int lab_fragment_section = 2130903192;
        public static final int lab_main = 2130903193;
        public static final int lab_main_with_drawer = 2130903194;
        public static final int slidingmenumain = 2130903235;
    }

    /**
     * View ids looked up in those layouts. BaseActivity places fragments in fragment_container,
     * and BaseDrawerActivity finds drawer_layout and drawer_content once its content view is set.
     */
    public static final class Id {

        public static final int VERTICAL = 2131689538;
        public static final int app_progress = 2131689998;
        public static final int child_fragment_container = 2131690178;
        public static final int drawer_content = 2131690180;
        public static final int drawer_layout = 2131690179;
        public static final int none = 2131689494;
        public static final int left = 2131689518;
        public static final int right = 2131689519;
        public static final int selected_view = 2131689481;
        public static final int progress_container = 2131690177;
        public static final int slidingmenumain = 2131690265;
        public static final int fullscreen = 2131689554;
        public static final int margin = 2131689555;
        public static final int fragment_container = 2131689619;
        public static final int HORIZONTAL = 2131689537;
    }

    public static final class Bool {

        public static final int fragment_transition_animation_enabled = 2131427336;
    }

    /**
     * Each int array lists the attributes of one styleable in a fixed order. Each Name_attr
     * constant is that attribute's position in the array and is used as the index into the
     * TypedArray the array yields. For CircleImageView, border_width is entry 0 and border_color
     * is entry 1, which matches the two index constants.
     */
    public static final class Styleable {

        public static final int[] CircleImageView = {Attr.border_width, Attr.border_color};
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
        public static final int[] LinearLayoutResponsive = {Attr.widthPivot, Attr.heightPivot, Attr.responsiveOrientation};
        public static final int LinearLayoutResponsive_heightPivot = 1;
        public static final int LinearLayoutResponsive_widthPivot = 0;
        public static final int LinearLayoutResponsive_responsiveOrientation = 2;
        /**
         * Mixes a framework attribute, android.R.attr.entries at index 0, with two library
         * attributes at indexes 1 and 2.
         */
        public static final int[] LinearListView = {android.R.attr.entries, Attr.dividerThickness, Attr.isWeightEnabled};
        public static final int LinearListView_android_entries = 0;
        public static final int LinearListView_dividerThickness = 1;
        public static final int LinearListView_isWeightEnabled = 2;
        /**
         * Fourteen entries, indexed 0 to 13 by the SlidingMenu_ constants below. Inserting an
         * entry in the middle shifts every later position, so the index constants must be
         * renumbered with it.
         */
        public static final int[] SlidingMenu = {Attr.mode, Attr.viewAbove, Attr.viewBehind, Attr.behindOffset, Attr.behindWidth, Attr.behindScrollScale, Attr.touchModeAbove, Attr.touchModeBehind, Attr.shadowDrawable, Attr.shadowWidth, Attr.fadeEnabled, Attr.fadeDegree, Attr.selectorEnabled, Attr.selectorDrawable};
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int[] TextViewCustomFont = {Attr.ttf_name};
        public static final int TextViewCustomFont_ttf_name = 0;
    }

    /**
     * Attribute ids that fill the Styleable arrays. Because the arrays are built from these
     * constants, changing an id here also changes the array entry, but it does not change the
     * position that the index constant points to.
     */
    public static final class Attr {

        public static final int border_color = 2130772161;
        public static final int border_width = 2130772160;
        public static final int heightPivot = 2130772264;
        public static final int responsiveOrientation = 2130772265;
        public static final int widthPivot = 2130772263;
        public static final int viewAbove = 2130772339;
        public static final int viewBehind = 2130772340;
        public static final int fadeDegree = 2130772349;
        public static final int fadeEnabled = 2130772348;
        public static final int behindScrollScale = 2130772343;
        public static final int behindOffset = 2130772341;
        public static final int shadowWidth = 2130772347;
        public static final int selectorDrawable = 2130772351;
        public static final int behindWidth = 2130772342;
        public static final int touchModeBehind = 2130772345;
        public static final int selectorEnabled = 2130772350;
        public static final int touchModeAbove = 2130772344;
        public static final int shadowDrawable = 2130772346;
        public static final int mode = 2130772338;
        public static final int isWeightEnabled = 2130772267;
        public static final int dividerThickness = 2130772266;
        public static final int ttf_name = 2130772422;
    }
}
