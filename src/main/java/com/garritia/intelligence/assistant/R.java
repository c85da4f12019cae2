package com.garritia.intelligence.assistant;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int progress_current = 0x7f0303a0;
        public static final int progress_max = 0x7f0303a1;
        public static final int progress_reached_bar_height = 0x7f0303a2;
        public static final int progress_reached_color = 0x7f0303a3;
        public static final int progress_text_color = 0x7f0303a4;
        public static final int progress_text_offset = 0x7f0303a5;
        public static final int progress_text_size = 0x7f0303a6;
        public static final int progress_text_visibility = 0x7f0303a7;
        public static final int progress_unreached_bar_height = 0x7f0303a8;
        public static final int progress_unreached_color = 0x7f0303a9;
    }
    public static final class color {
        private color() {}

        public static final int background = 0x7f05001d;
        public static final int black = 0x7f050022;
        public static final int c_gray = 0x7f05002b;
        public static final int c_status_bar_color = 0x7f05002c;
        public static final int c_tab_nor_color = 0x7f05002d;
        public static final int c_tab_sel_color = 0x7f05002e;
        public static final int c_title_color = 0x7f05002f;
        public static final int color_card_time_nomal = 0x7f050034;
        public static final int purple_200 = 0x7f0502df;
        public static final int purple_500 = 0x7f0502e0;
        public static final int purple_700 = 0x7f0502e1;
        public static final int teal_200 = 0x7f0502ee;
        public static final int teal_700 = 0x7f0502ef;
        public static final int transparent = 0x7f0502f2;
        public static final int white = 0x7f0502f3;
    }
    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f060051;
        public static final int activity_vertical_margin = 0x7f060052;
    }
    public static final class drawable {
        private drawable() {}

        public static final int ic_home_white = 0x7f070089;
        public static final int ic_logo = 0x7f07008b;
        public static final int ic_setting_white = 0x7f070094;
        public static final int ic_shop_white = 0x7f070095;
        public static final int nav_selector = 0x7f0700d1;
        public static final int shape_corner_refresh_border_18 = 0x7f0700df;
        public static final int shape_r23_cc000000 = 0x7f0700e0;
        public static final int shape_r8_b82b2e3d = 0x7f0700e1;
        public static final int shape_radius_blue_8 = 0x7f0700e2;
        public static final int shape_radius_grey_8 = 0x7f0700e3;
    }
    public static final class id {
        private id() {}

        public static final int about_us_header = 0x7f08000e;
        public static final int about_us_icp_num = 0x7f08000f;
        public static final int about_us_info_list = 0x7f080010;
        public static final int about_us_personal = 0x7f080011;
        public static final int about_us_pri_outline = 0x7f080012;
        public static final int about_us_share_list = 0x7f080013;
        public static final int about_us_user_pri = 0x7f080014;
        public static final int about_us_visit_official = 0x7f080015;
        public static final int about_us_visit_wb = 0x7f080016;
        public static final int back = 0x7f080061;
        public static final int base_right_lay = 0x7f080063;
        public static final int base_title_name = 0x7f080064;
        public static final int container = 0x7f080089;
        public static final int error_layout = 0x7f0800bf;
        public static final int flVideoContainer = 0x7f0800ce;
        public static final int gifview = 0x7f0800d7;
        public static final int home_title_view = 0x7f0800e2;
        public static final int home_web_view = 0x7f0800e3;
        public static final int invisible = 0x7f0800f0;
        public static final int mobile_navigation = 0x7f08011f;
        public static final int nav_host_fragment_activity_main = 0x7f080140;
        public static final int nav_view = 0x7f080142;
        public static final int navigation_dashboard = 0x7f080149;
        public static final int navigation_home = 0x7f08014b;
        public static final int navigation_notifications = 0x7f08014c;
        public static final int privacy_confirm = 0x7f08017b;
        public static final int privacy_exit = 0x7f08017c;
        public static final int privacy_link_tip = 0x7f08017d;
        public static final int progressBar = 0x7f08017e;
        public static final int refresh = 0x7f080184;
        public static final int right_image = 0x7f08018a;
        public static final int rootview = 0x7f08018c;
        public static final int setting_about_us = 0x7f0801a7;
        public static final int setting_app_update = 0x7f0801a8;
        public static final int setting_net_test = 0x7f0801a9;
        public static final int soft_version = 0x7f0801ba;
        public static final int test_website_result = 0x7f0801e1;
        public static final int textView = 0x7f0801e9;
        public static final int title = 0x7f0801f4;
        public static final int user_privacy_agreement_layout = 0x7f080208;
        public static final int visible = 0x7f080210;
        public static final int web_view = 0x7f080212;
        public static final int web_view_number_progress = 0x7f080213;
    }
    public static final class layout {
        private layout() {}

        public static final int activity_about_us = 0x7f0b001c;
        public static final int activity_main = 0x7f0b001d;
        public static final int activity_network_test = 0x7f0b001e;
        public static final int activity_privacy_agreement = 0x7f0b001f;
        public static final int activity_splash = 0x7f0b0020;
        public static final int activity_x5_web_view = 0x7f0b0021;
        public static final int fragment_dashboard = 0x7f0b0032;
        public static final int fragment_home = 0x7f0b0033;
        public static final int fragment_setting = 0x7f0b0034;
        public static final int view_loading_dialog = 0x7f0b0072;
        public static final int xy_browser_view = 0x7f0b0073;
    }
    public static final class menu {
        private menu() {}

        public static final int bottom_nav_menu = 0x7f0d0000;
    }
    public static final class mipmap {
        private mipmap() {}

        public static final int ic_float_captions_shrink = 0x7f0e0000;
        public static final int ic_logo = 0x7f0e0001;
        public static final int icon_right = 0x7f0e0002;
        public static final int icon_search = 0x7f0e0003;
        public static final int icon_titlebar_back = 0x7f0e0004;
        public static final int pic_homepage_connecterror = 0x7f0e0005;
    }
    public static final class navigation {
        private navigation() {}

        public static final int mobile_navigation = 0x7f0f0000;
    }
    public static final class string {
        private string() {}

        public static final int about_personal_info_list = 0x7f11001b;
        public static final int about_privacy_overview = 0x7f11001c;
        public static final int about_thidr_info_list = 0x7f11001d;
        public static final int agree_go = 0x7f11001e;
        public static final int app_name = 0x7f110020;
        public static final int app_version = 0x7f110021;
        public static final int children_privacy = 0x7f11002c;
        public static final int common_retry = 0x7f11002e;
        public static final int decline = 0x7f11002f;
        public static final int network_error = 0x7f11009f;
        public static final int privacy_policy = 0x7f1100a5;
        public static final int service_agreement = 0x7f1100aa;
        public static final int setting_about = 0x7f1100ab;
        public static final int setting_about_company = 0x7f1100ac;
        public static final int setting_about_privacyAgreement = 0x7f1100ad;
        public static final int setting_about_userServicesAgreement = 0x7f1100ae;
        public static final int setting_about_wechat_public = 0x7f1100af;
        public static final int setting_about_wechat_public_name = 0x7f1100b0;
        public static final int t_net_test = 0x7f1100b4;
        public static final int third_party_information = 0x7f1100b5;
        public static final int title_dashboard = 0x7f1100b6;
        public static final int title_home = 0x7f1100b7;
        public static final int title_setting = 0x7f1100b8;
        public static final int user_agree_sub_text = 0x7f1100b9;
        public static final int user_agree_sub_text_tip = 0x7f1100ba;
        public static final int user_agree_text_long = 0x7f1100bb;
        public static final int user_agree_text_long_2 = 0x7f1100bc;
        public static final int user_agree_text_long_3 = 0x7f1100bd;
        public static final int website = 0x7f1100be;
    }
    public static final class style {
        private style() {}

        public static final int NumberProgressBar_Default = 0x7f120136;
        public static final int Theme_IFLYBUDS = 0x7f120228;
        public static final int Theme_Nav = 0x7f120273;
    }
    public static final class styleable {
        private styleable() {}

        public static final int[] NumberProgressBar = {
            0x7f0303a0, 0x7f0303a1, 0x7f0303a2, 0x7f0303a3,
            0x7f0303a4, 0x7f0303a5, 0x7f0303a6, 0x7f0303a7,
            0x7f0303a8, 0x7f0303a9
        };
        public static final int NumberProgressBar_progress_current = 0;
        public static final int NumberProgressBar_progress_max = 1;
        public static final int NumberProgressBar_progress_reached_bar_height = 2;
        public static final int NumberProgressBar_progress_reached_color = 3;
        public static final int NumberProgressBar_progress_text_color = 4;
        public static final int NumberProgressBar_progress_text_offset = 5;
        public static final int NumberProgressBar_progress_text_size = 6;
        public static final int NumberProgressBar_progress_text_visibility = 7;
        public static final int NumberProgressBar_progress_unreached_bar_height = 8;
        public static final int NumberProgressBar_progress_unreached_color = 9;
    }
    public static final class xml {
        private xml() {}

        public static final int backup_rules = 0x7f140000;
        public static final int data_extraction_rules = 0x7f140001;
    }
}
