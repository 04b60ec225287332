package com.galvarex.hub;

public final class R {
    private R() {
    }

    public static final class color {
        public static int nav_item_color = 2131034856;
        public static int pp_bg = 2131034859;
        public static int pp_cyan = 2131034860;
        public static int pp_gold = 2131034861;
        public static int pp_muted = 2131034862;
        public static int pp_purple = 2131034863;
        public static int pp_surface = 2131034864;
        public static int pp_tab_bar = 2131034865;
        public static int pp_text = 2131034866;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_flux = 2131165321;
        public static int ic_hub = 2131165322;
        public static int ic_launcher = 2131165324;
        public static int ic_launcher_fg = 2131165325;
        public static int ic_pc = 2131165333;
        public static int ic_video = 2131165335;
        public static int ic_words = 2131165336;

        private drawable() {
        }
    }

    public static final class id {
        public static int bottomNav = 2131230807;
        public static int nav_flux = 2131230990;
        public static int nav_hub = 2131230991;
        public static int nav_pc = 2131230992;
        public static int nav_video = 2131230993;
        public static int nav_words = 2131230994;
        public static int offline = 2131231010;
        public static int retryBtn = 2131231049;
        public static int splashLogo = 2131231093;
        public static int swipe = 2131231113;
        public static int web = 2131231172;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int offline_msg = 2131755156;
        public static int offline_title = 2131755157;
        public static int retry = 2131755163;
        public static int splash_sub = 2131755170;
        public static int tab_flux = 2131755172;
        public static int tab_hub = 2131755173;
        public static int tab_pc = 2131755174;
        public static int tab_video = 2131755175;
        public static int tab_words = 2131755176;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_GalvaRex = 2131821169;
        public static int Theme_GalvaRex_Splash = 2131821170;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131951616;

        private xml() {
        }
    }
}
