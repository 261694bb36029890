package com.samsung.smartviewshare;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int rc_0 = 2131231252;

        public static final int rc_1 = 2131231253;

        public static final int rc_2 = 2131231254;

        public static final int rc_3 = 2131231255;

        public static final int rc_4 = 2131231256;

        public static final int rc_5 = 2131231257;

        public static final int rc_6 = 2131231258;

        public static final int rc_7 = 2131231259;

        public static final int rc_8 = 2131231260;

        public static final int rc_9 = 2131231261;

        public static final int rc_bd_home = 2131231262;

        public static final int rc_channel_down = 2131231263;

        public static final int rc_channel_list = 2131231264;

        public static final int rc_channel_up = 2131231266;

        public static final int rc_close = 2131231267;

        public static final int rc_color = 2131231268;

        public static final int rc_color_cyan = 2131231269;

        public static final int rc_color_green = 2131231270;

        public static final int rc_color_red = 2131231271;

        public static final int rc_color_yellow = 2131231272;

        public static final int rc_disc_menu = 2131231273;

        public static final int rc_down = 2131231274;

        public static final int rc_enter = 2131231275;

        public static final int rc_exit = 2131231276;

        public static final int rc_extra = 2131231277;

        public static final int rc_ff = 2131231278;

        public static final int rc_forward = 2131231279;

        public static final int rc_guide = 2131231281;

        public static final int rc_hide_keypad = 2131231284;

        public static final int rc_hts_disc_menu = 2131231286;

        public static final int rc_hts_home = 2131231287;

        public static final int rc_info = 2131231288;

        public static final int rc_keypad = 2131231291;

        public static final int rc_left = 2131231294;

        public static final int rc_menu = 2131231295;

        public static final int rc_minus = 2131231296;

        public static final int rc_mute = 2131231297;

        public static final int rc_pause = 2131231299;

        public static final int rc_play = 2131231300;

        public static final int rc_play_back = 2131231301;

        public static final int rc_power_button_1 = 2131231302;

        public static final int rc_power_button_2 = 2131231303;

        public static final int rc_power_button_3 = 2131231304;

        public static final int rc_pre_ch = 2131231306;

        public static final int rc_prev = 2131231307;

        public static final int rc_record = 2131231308;

        public static final int rc_return = 2131231310;

        public static final int rc_rewind = 2131231311;

        public static final int rc_right = 2131231312;

        public static final int rc_search = 2131231313;

        public static final int rc_smart_hub = 2131231314;

        public static final int rc_source = 2131231316;

        public static final int rc_stb_channel_list = 2131231317;

        public static final int rc_stb_menu = 2131231318;

        public static final int rc_stop = 2131231319;

        public static final int rc_sub_title = 2131231320;

        public static final int rc_tools = 2131231322;

        public static final int rc_up = 2131231327;

        public static final int rc_voice = 2131231328;

        public static final int rc_volume_minus = 2131231329;

        public static final int rc_volume_plus = 2131231330;

        private id() {
        }
    }

    public static final class string {

        public static final int app_name = 2131690323;

        private string() {
        }

    }
}
