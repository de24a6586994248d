package io.telvilix.infoblustreet;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296283;
        public static final int activity_vertical_margin = 2131296357;
    }

    public static final class id {
        public static final int action_settings = 2131690306;
    }

    public static final class layout {
        public static final int activity_main = 2130903067;
    }

    public static final class menu {
        public static final int main = 2131755008;
    }

    public static final class string {
        public static final int action_settings = 2131230819;
        public static final int app_name = 2131230825;
        public static final int hello_world = 2131230918;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361804;
        public static final int AppTheme = 2131361960;
    }
}
