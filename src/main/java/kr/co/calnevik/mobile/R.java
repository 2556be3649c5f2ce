package kr.co.calnevik.mobile;

public final class R {
    private R() {}

    public static final class anim {
        public static int anim = 2130771980;
        public static int fadein = 2130771994;
        public static int fadeout = 2130771995;
        public static int slide_left_out = 2130771999;
        public static int splash_fadein = 2130772000;
        public static int translate_a = 2130772001;
        public static int translate_c = 2130772002;
        public static int translate_e = 2130772003;
        public static int translate_f = 2130772004;
        public static int translate_g = 2130772005;
        public static int translate_h = 2130772006;
        public static int translate_n = 2130772007;
        public static int translate_o = 2130772008;

        private anim() {}
    }

    public static final class array {
        public static int google_colors = 2130903040;
        public static int urls = 2130903041;

        private array() {}
    }

    public static final class color {
        public static int background_window = 2131099681;
        public static int blue = 2131099682;
        public static int colorAccent = 2131099699;
        public static int colorPrimary = 2131099700;
        public static int colorPrimaryDark = 2131099701;
        public static int green = 2131099738;
        public static int indigo = 2131099741;
        public static int mainColor = 2131099742;
        public static int red = 2131099773;
        public static int splash_background = 2131099780;
        public static int toolbar_background = 2131099787;
        public static int white = 2131099790;
        public static int yellow = 2131099791;

        private color() {}
    }

    public static final class drawable {
        public static int ic____6350 = 2131230851;
        public static int ic_a = 2131230852;
        public static int ic_c = 2131230853;
        public static int ic_e = 2131230854;
        public static int ic_f = 2131230855;
        public static int ic_g = 2131230856;
        public static int ic_h = 2131230857;
        public static int ic_ic_access = 2131230858;
        public static int ic_ic_call = 2131230859;
        public static int ic_ic_camera = 2131230860;
        public static int ic_logo = 2131230861;
        public static int ic_logo_all = 2131230862;
        public static int ic_logo_head = 2131230863;
        public static int ic_logo_text_a = 2131230864;
        public static int ic_logo_text_c = 2131230865;
        public static int ic_logo_text_e = 2131230866;
        public static int ic_logo_text_f = 2131230867;
        public static int ic_logo_text_g = 2131230868;
        public static int ic_logo_text_h = 2131230869;
        public static int ic_logo_text_n = 2131230870;
        public static int ic_logo_text_o = 2131230871;
        public static int ic_n = 2131230872;
        public static int ic_notification = 2131230873;
        public static int ic_o = 2131230874;
        public static int loading = 2131230875;
        public static int loading_01 = 2131230876;
        public static int loading_02 = 2131230877;
        public static int loading_03 = 2131230878;
        public static int loading_04 = 2131230879;
        public static int loading_05 = 2131230880;
        public static int loading_06 = 2131230881;
        public static int loading_07 = 2131230882;
        public static int loading_08 = 2131230883;
        public static int loading_09 = 2131230884;
        public static int loading_10 = 2131230885;
        public static int loading_11 = 2131230886;
        public static int loading_12 = 2131230887;
        public static int loading_13 = 2131230888;
        public static int loading_14 = 2131230889;
        public static int loading_15 = 2131230890;
        public static int loading_16 = 2131230891;
        public static int loading_17 = 2131230892;
        public static int loading_18 = 2131230893;
        public static int loading_19 = 2131230894;
        public static int loading_20 = 2131230895;
        public static int loading_page = 2131230896;
        public static int overlay_bg_box = 2131230931;
        public static int overlay_box = 2131230932;
        public static int overlay_top_box = 2131230933;
        public static int r10_white = 2131230935;
        public static int r4_grey = 2131230936;
        public static int r4_purple = 2131230937;
        public static int splash_frame = 2131230938;
        public static int splash_loading = 2131230939;
        public static int vip = 2131230943;

        private drawable() {}
    }

    public static final class id {
        public static int a = 2131296266;
        public static int box_white_bg = 2131296355;
        public static int btn_allow = 2131296361;
        public static int btn_denied = 2131296362;
        public static int c = 2131296365;
        public static int e = 2131296429;
        public static int eventView = 2131296437;
        public static int event_pro = 2131296438;
        public static int event_web_view_frame = 2131296439;
        public static int f = 2131296442;
        public static int first = 2131296446;
        public static int g = 2131296451;
        public static int h = 2131296458;
        public static int imageLogo = 2131296471;
        public static int iv_vip = 2131296479;
        public static int line = 2131296487;
        public static int line1 = 2131296488;
        public static int message = 2131296512;
        public static int n = 2131296517;
        public static int o = 2131296529;
        public static int overlay = 2131296534;
        public static int popupView = 2131296544;
        public static int pro = 2131296547;
        public static int rotate_header_web_view_frame = 2131296563;
        public static int second = 2131296579;
        public static int splashView = 2131296593;
        public static int textLogo = 2131296630;
        public static int title = 2131296634;
        public static int tv_ai = 2131296643;
        public static int tv_ai_title = 2131296644;
        public static int tv_category = 2131296645;
        public static int tv_category2 = 2131296646;
        public static int tv_count = 2131296647;
        public static int tv_count_title = 2131296648;
        public static int tv_latest = 2131296649;
        public static int tv_latest_title = 2131296650;
        public static int tv_memo = 2131296651;
        public static int tv_memo_title = 2131296652;
        public static int tv_name = 2131296653;
        public static int tv_name2 = 2131296654;
        public static int view3 = 2131296661;
        public static int webFrame = 2131296669;
        public static int webView = 2131296670;

        private id() {}
    }

    public static final class layout {
        public static int activity_chat = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_main2 = 2131492894;
        public static int dialog_permission = 2131492905;
        public static int event = 2131492906;
        public static int layout_overlay = 2131492907;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int ago = 2131689499;
        public static int ago_day = 2131689500;
        public static int ago_hour = 2131689501;
        public static int ago_min = 2131689502;
        public static int ago_month = 2131689503;
        public static int ago_year = 2131689504;
        public static int ai_title = 2131689505;
        public static int alert_ending_title = 2131689506;
        public static int app_name = 2131689508;
        public static int caller_info = 2131689509;
        public static int coin = 2131689510;
        public static int count = 2131689552;
        public static int count_title = 2131689553;
        public static int day = 2131689563;
        public static int day_call = 2131689564;
        public static int default_notification_channel_id = 2131689565;
        public static int default_notification_channel_name = 2131689566;
        public static int default_web_client_id = 2131689567;
        public static int error_network_desc = 2131689568;
        public static int error_network_title = 2131689569;
        public static int facebook_app_id = 2131689570;
        public static int fb_login_protocol_scheme = 2131689571;
        public static int firebase_database_url = 2131689573;
        public static int first = 2131689574;
        public static int gcm_defaultSenderId = 2131689575;
        public static int google_api_key = 2131689576;
        public static int google_app_id = 2131689577;
        public static int google_crash_reporting_api_key = 2131689578;
        public static int google_storage_bucket = 2131689579;
        public static int hour = 2131689580;
        public static int hour_call = 2131689581;
        public static int latest_title = 2131689582;
        public static int memo_title = 2131689583;
        public static int min = 2131689585;
        public static int min_call = 2131689586;
        public static int month = 2131689587;
        public static int msg_ending = 2131689588;
        public static int not_coin = 2131689589;
        public static int project_id = 2131689590;
        public static int vip = 2131689593;
        public static int year = 2131689594;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131755013;
        public static int Theme_Transparent = 2131755304;

        private style() {}
    }
}
