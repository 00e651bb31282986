package com.dravavia.common;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int actionsheet_dialog_in = 2130771980;
        public static final int actionsheet_dialog_out = 2130771981;
        public static final int dialog_show_animation = 2130772004;

        private anim() {
        }
    }

    public static final class color {
        public static final int dialog_divider = 2131099799;
        public static final int negative_color = 2131100445;
        public static final int orange_color = 2131100449;
        public static final int red_color = 2131100463;
        public static final int theme_color = 2131100479;
        public static final int transparent = 2131100483;
        public static final int white_color = 2131100520;
        public static final int word_color = 2131100522;
        private color() {
        }
    }

    public static final class drawable {
        public static final int actionsheet_bottom_normal = 2131230840;
        public static final int actionsheet_bottom_pressed = 2131230841;
        public static final int actionsheet_bottom_selector = 2131230842;
        public static final int actionsheet_middle_normal = 2131230843;
        public static final int actionsheet_middle_selector = 2131230844;
        public static final int actionsheet_single_selector = 2131230845;
        public static final int actionsheet_top_normal = 2131230846;
        public static final int actionsheet_top_pressed = 2131230847;
        public static final int actionsheet_top_selector = 2131230848;
        public static final int alert_bg = 2131230849;
        public static final int alert_bg_white = 2131230850;
        public static final int bg_toast_gray = 2131230884;
        public static final int bgupdate = 2131230885;
        public static final int dialog_bg = 2131230926;
        public static final int dialog_list_cell_single_choice = 2131230928;
        public static final int dialog_login_check_identify = 2131230929;
        public static final int force_btn_background = 2131230932;
        public static final int ic_error = 2131230970;
        public static final int ic_loading = 2131230974;
        public static final int ic_success = 2131230990;
        public static final int input_del_icon = 2131230996;

        private drawable() {
        }
    }

    public static final class id {
        public static final int button_bar = 2131296434;
        public static final int button_bar_divider = 2131296435;
        public static final int button_divder = 2131296436;
        public static final int content_container = 2131296478;
        public static final int et_search = 2131296557;
        public static final int lLayout_content = 2131296641;
        public static final int layout_editText = 2131296647;
        public static final int list_divider = 2131296679;
        public static final int ly_update_content = 2131296690;
        public static final int mClearBtn = 2131296692;
        public static final int mEditText = 2131296693;
        public static final int mTextView = 2131296695;
        public static final int negative_bt = 2131296773;
        public static final int positive_bt = 2131296836;
        public static final int progress_dialog_view = 2131296846;
        public static final int progress_img = 2131296848;
        public static final int progress_tv = 2131296849;
        public static final int rb_select = 2131296853;
        public static final int sLayout_content = 2131296884;
        public static final int title = 2131297032;
        public static final int title_tv = 2131297035;
        public static final int tv_cancel = 2131297053;
        public static final int tv_confirm = 2131297055;
        public static final int tv_content = 2131297056;
        public static final int tv_title = 2131297064;
        public static final int txt_cancel = 2131297065;
        public static final int txt_title = 2131297066;
        public static final int update_message = 2131297078;
        public static final int xpopup_divider1 = 2131297122;
        public static final int xpopup_divider2 = 2131297123;

        private id() {
        }
    }

    public static final class layout {
        public static final int custom_dialog_layout = 2131492967;
        public static final int dialog_common = 2131492988;
        public static final int dialog_force = 2131492989;
        public static final int dialog_update = 2131492992;
        public static final int list_cell_dialog = 2131493012;
        public static final int progress_dialog = 2131493081;
        public static final int view_actionsheet = 2131493111;
        public static final int view_dialog_input_layout = 2131493112;
        public static final int view_dialog_single_input = 2131493113;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886494;
        public static final int cancel = 2131886529;
        public static final int ok = 2131886927;

        private string() {
        }
    }

    public static final class style {
        public static final int ActionSheetDialogAnimation = 2131951617;
        public static final int ActionSheetDialogStyle = 2131951618;
        public static final int dialog_base = 2131952787;
        public static final int dialog_common = 2131952788;
        public static final int dialog_pinterest_text = 2131952790;
        public static final int list_cell_divider = 2131952797;
        public static final int list_cell_text = 2131952798;
        public static final int list_cell_text_dialog = 2131952799;
        public static final int loading_dialog = 2131952800;
        public static final int text_base = 2131952803;
        public static final int text_multiline = 2131952804;
        public static final int wrap_view = 2131952821;

        private style() {
        }
    }
}
