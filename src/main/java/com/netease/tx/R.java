package com.netease.tx;

public final class R {

    public R() {
    }

    public static final class styleable {

        public static final int[] CropImageView = {
                            2130771969, 2130771970, 2130771971
        };
        public static final int CropImageView_highlightColor = 0;
        public static final int CropImageView_showThirds = 1;
        public static final int CropImageView_showHandles = 2;
    }

    public static final class style {

        public static final int unisdk_protocol_dialog = 2131230720;
        public static final int unisdk_webview_dialog = 2131230721;
        public static final int Crop = 2131230722;
        public static final int Crop_ActionButton = 2131230723;
        public static final int Crop_ActionButtonText = 2131230724;
        public static final int Crop_ActionButtonText_Cancel = 2131230725;
        public static final int Crop_ActionButtonText_Done = 2131230726;
        public static final int Crop_DoneCancelBar = 2131230727;
    }

    public static final class string {

        public static final int app_name = 2131034112;
        public static final int unisdk_protocol_title = 2131034113;
        public static final int unisdk_protocol_confirm = 2131034114;
        public static final int unisdk_protocol_accept = 2131034115;
        public static final int unisdk_protocol_reject = 2131034116;
        public static final int crop__cancel = 2131034117;
        public static final int crop__done = 2131034118;
        public static final int crop__pick_error = 2131034119;
        public static final int crop__saving = 2131034120;
        public static final int crop__wait = 2131034121;
        public static final int messiah_confirm = 2131034122;
        public static final int messiah_cancel = 2131034123;
        public static final int messiah_pick_image = 2131034124;
        public static final int messiah_pick_from_camera = 2131034125;
        public static final int messiah_pick_from_library = 2131034126;
        public static final int skipButton = 2131034127;
    }

    public static final class layout {

        public static final int amapview = 2130903040;
        public static final int crop__activity_crop = 2130903041;
        public static final int crop__layout_done_cancel = 2130903042;
        public static final int inputview = 2130903043;
        public static final int inputview2 = 2130903044;
        public static final int kprogresshud_hud = 2130903045;
        public static final int splashdialog = 2130903046;
        public static final int splashlogo = 2130903047;
        public static final int unisdk_protocol_view = 2130903048;
        public static final int unisdk_webview_progressdialog = 2130903049;
        public static final int videoview = 2130903050;
    }

    public static final class id {

        public static final int never = 2131296258;
        public static final int changing = 2131296257;
        public static final int always = 2131296256;
        public static final int amap = 2131296259;
        public static final int surfaceView1 = 2131296293;
        public static final int progressBar1 = 2131296292;
        public static final int button1 = 2131296294;
        public static final int done_cancel_bar = 2131296260;
        public static final int crop_image = 2131296261;
        public static final int btn_cancel = 2131296262;
        public static final int btn_done = 2131296263;
        public static final int edit_text = 2131296264;
        public static final int ok_button = 2131296265;
        public static final int cancel_button = 2131296266;
        public static final int background = 2131296267;
        public static final int container = 2131296268;
        public static final int label = 2131296269;
        public static final int details_label = 2131296270;
        public static final int img_splash = 2131296271;
        public static final int patchtip = 2131296272;
        public static final int patchprogress = 2131296273;
        public static final int patchrepair = 2131296274;
        public static final int rootLayout = 2131296275;
        public static final int unisdk_protocol_top_layout = 2131296276;
        public static final int unisdk_protocol_logo_iv = 2131296277;
        public static final int unisdk_protocol_title_tv = 2131296278;
        public static final int unisdk_protocol_page_tv = 2131296279;
        public static final int unisdk_protocol_botttom_layout = 2131296280;
        public static final int unisdk_protocol_confirm_ll = 2131296281;
        public static final int unisdk_protocol_confirm_btn = 2131296282;
        public static final int unisdk_protocol_reject_ll = 2131296283;
        public static final int unisdk_protocol_reject_btn = 2131296284;
        public static final int unisdk_protocol_accept_ll = 2131296285;
        public static final int unisdk_protocol_accept_btn = 2131296286;
        public static final int protocol_agree_tv = 2131296287;
        public static final int protocol_center_layout = 2131296288;
        public static final int unisdk_protocol_left_btn = 2131296289;
        public static final int unisdk_protocol_right_btn = 2131296290;
        public static final int unisdk_protocol_tv = 2131296291;
    }

    public static final class drawable {

        public static final int netease_mpay__assistant_background = 2130837515;
        public static final int black = 2130837504;
        public static final int crop__divider = 2130837505;
        public static final int crop__ic_cancel = 2130837506;
        public static final int crop__ic_done = 2130837507;
        public static final int crop__selectable_background = 2130837508;
        public static final int crop__texture = 2130837509;
        public static final int crop__tile = 2130837510;
        public static final int engine_splash = 2130837511;
        public static final int ic_launcher = 2130837512;
        public static final int kprogresshud_spinner = 2130837513;
        public static final int logo_splash = 2130837514;
        public static final int sdk_startup_logo = 2130837516;
        public static final int uni_gm_back = 2130837517;
        public static final int uni_gm_close = 2130837518;
        public static final int unisdk_protocol_green_btn_selector = 2130837519;
        public static final int unisdk_protocol_left = 2130837520;
        public static final int unisdk_protocol_left_white = 2130837521;
        public static final int unisdk_protocol_line = 2130837522;
        public static final int unisdk_protocol_logo = 2130837523;
        public static final int unisdk_protocol_red_btn_selector = 2130837524;
        public static final int unisdk_protocol_right = 2130837525;
        public static final int unisdk_protocol_right_white = 2130837526;
    }

    public static final class dimen {

        public static final int crop__bar_height = 2131165187;
        public static final int unisdk_protocol_view_top_height = 2131165184;
        public static final int unisdk_protocol_view_bottom_height = 2131165185;
        public static final int unisdk_protocol_view_btn_width = 2131165186;
    }

    public static final class color {

        public static final int kprogresshud_default_color = 2130968576;
        public static final int kprogresshud_grey_color = 2130968577;
        public static final int unisdk_protocol_color_white = 2130968578;
        public static final int unisdk_protocol_color_light_green = 2130968579;
        public static final int unisdk_protocol_color_dark_green = 2130968580;
        public static final int unisdk_protocol_color_light_red = 2130968581;
        public static final int unisdk_protocol_color_dark_red = 2130968582;
        public static final int crop__button_bar = 2130968583;
        public static final int crop__button_text = 2130968584;
        public static final int crop__selector_focused = 2130968585;
        public static final int crop__selector_pressed = 2130968586;
    }

    public static final class bool {

        public static final int unisdk_common_isTablet = 2131099648;
    }

    public static final class attr {

        public static final int cropImageStyle = 2130771968;
        public static final int highlightColor = 2130771969;
        public static final int showThirds = 2130771970;
        public static final int showHandles = 2130771971;
    }
}
