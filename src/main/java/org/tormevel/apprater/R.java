package org.tormevel.apprater;

public final class R {
    public static final class color {
        public static final int bg_color_buttom = 2131427339;
        public static final int bg_default = 2131427340;
        public static final int black = 2131427341;
        public static final int gray_light = 2131427374;
        public static final int suggestion_highlight_text = 2131427405;
    }

    public static final class drawable {
        public static final int bg_buttom = 2130837590;
        public static final int default_app = 2130837615;
        public static final int rate_star_big_half = 2130837658;
        public static final int rate_star_big_off = 2130837659;
        public static final int rate_star_big_on = 2130837660;
        public static final int ratingbar = 2130837661;
    }

    public static final class layout {
        public static final int fragment_dialog = 2130903085;
        public static final int ratingbar = 2130903104;
        public static final int signle_more_app = 2130903109;
    }

    public static final class id {
        public static final int fragmentdialog = 2131493055;
        public static final int tv_note_more_app = 2131493056;
        public static final int line2 = 2131493057;
        public static final int gridview = 2131493058;
        public static final int line1 = 2131493059;
        public static final int tv_show_note = 2131493060;
        public static final int btn_container = 2131493061;
        public static final int btn_yes = 2131493062;
        public static final int btn_no = 2131493063;
        public static final int btn_rate_no = 2131493096;
        public static final int ratingBar = 2131493095;
        public static final int ratingBarContainer = 2131493094;
        public static final int btn_later_yes = 2131493097;
        public static final int icon_more_app = 2131493107;
        public static final int title_more_app = 2131493108;
        public static final int id_set_itemmodel = 2131492869;
        public static final int id_setvewholder = 2131492870;
    }

    public static final class string {
        public static final int app_name = 2131099703;
        public static final int dialog_title = 2131099715;
        public static final int thanks_for_use = 2131099744;
        public static final int later = 2131099721;
        public static final int no_thanks = 2131099728;
        public static final int rate = 2131099730;
        public static final int yes = 2131099748;
        public static final int no = 2131099727;
        public static final int rate_message = 2131099731;
        public static final int rate_small = 2131099732;
        public static final int note_more_app = 2131099729;
        public static final int cancel_message = 2131099708;
        public static final int empty = 2131099767;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165196;
        public static final int activity_vertical_margin = 2131165197;
        public static final int margin_buttom = 2131165200;
        public static final int margin_top_textview = 2131165201;
        public static final int pading_title = 2131165205;
        public static final int pading_top_icon = 2131165206;
        public static final int re_text_size = 2131165207;
        public static final int size_icon = 2131165208;
        public static final int text_size_note = 2131165210;
        public static final int width_fragment = 2131165211;
        public static final int width_icon = 2131165212;
        public static final int width_text_view = 2131165213;
        public static final int margin_btn = 2131165214;
        public static final int padding_top_show_note = 2131165215;
        public static final int pading_gridview = 2131165216;
        public static final int text_size_tilte = 2131165217;
        public static final int with_btn = 2131165218;
        public static final int with_height_icon = 2131165219;
        public static final int height_gv = 2131165198;
        public static final int icon_margin_top = 2131165199;
        public static final int minHeight_fragment = 2131165202;
        public static final int padding_icon_cham_than = 2131165203;
        public static final int padding_left_btn = 2131165204;
        public static final int text_size_name = 2131165209;
    }

    public static final class style {
        public static final int style_for_textview = 2131231103;
        public static final int myRatingBar = 2131231102;
        public static final int style_title_text = 2131231105;
    }
}
