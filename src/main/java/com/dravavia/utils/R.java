package com.dravavia.utils;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 2131099722;
        public static final int blueColor = 2131099723;
        public static final int dialog_bg = 2131099798;
        public static final int greenColor = 2131099813;
        public static final int half_trans_white = 2131099814;
        public static final int line_color = 2131099818;
        public static final int md_grey_700 = 2131100387;
        public static final int navColor = 2131100444;
        public static final int privacy_line_color = 2131100458;
        public static final int redColor = 2131100462;
        public static final int theme_color = 2131100479;
        public static final int tipColor = 2131100480;
        public static final int transparent = 2131100483;
        public static final int transparent_white = 2131100484;
        public static final int white = 2131100518;
        public static final int white_92 = 2131100519;
        public static final int word = 2131100521;

        private color() {
        }
    }

    public static final class drawable {
        public static final int utils_cancel_bt = 2131231910;
        public static final int utils_confirm_bt = 2131231911;
        public static final int utils_dialog_bg = 2131231912;
        public static final int utils_toast_bg = 2131231913;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bottom_layout = 2131296423;
        public static final int cancel = 2131296438;
        public static final int confirm = 2131296473;
        public static final int image = 2131296617;
        public static final int utvBottomIconView = 2131297086;
        public static final int utvLeftIconView = 2131297087;
        public static final int utvRightIconView = 2131297088;
        public static final int utvTopIconView = 2131297089;

        private id() {
        }
    }

    public static final class layout {
        public static final int permission_background_layout = 2131493080;
        public static final int utils_toast_view = 2131493110;

        private layout() {
        }
    }

    public static final class style {
        public static final int ActivityTranslucent = 2131951619;

        private style() {
        }
    }

    public static final class xml {
        public static final int util_code_provider_paths = 2132082691;

        private xml() {
        }
    }
}
