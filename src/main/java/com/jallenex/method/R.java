package com.jallenex.method;

public final class R {
    private R() {}

    public static final class color {
        public static int accent_blue = 0x7f050019;
        public static int accent_blue_disabled = 0x7f05001a;
        public static int accent_blue_pressed = 0x7f05001b;
        public static int accent_cyan = 0x7f05001c;
        public static int accent_cyan_bright = 0x7f05001d;
        public static int accent_indigo = 0x7f05001e;
        public static int accent_purple = 0x7f050021;
        public static int accent_violet = 0x7f050022;
        public static int badge_active_bg = 0x7f050029;
        public static int badge_active_stroke = 0x7f05002a;
        public static int badge_active_text = 0x7f05002b;
        public static int badge_bg = 0x7f05002c;
        public static int badge_locked_bg = 0x7f05002d;
        public static int badge_locked_stroke = 0x7f05002e;
        public static int badge_locked_text = 0x7f05002f;
        public static int badge_stroke = 0x7f050030;
        public static int badge_text = 0x7f050031;
        public static int bg_cosmic_bottom = 0x7f050032;
        public static int bg_cosmic_center = 0x7f050033;
        public static int bg_cosmic_top = 0x7f050034;
        public static int bg_dark = 0x7f050035;
        public static int btn_purple_disabled = 0x7f05003c;
        public static int btn_purple_end = 0x7f05003d;
        public static int btn_purple_pressed = 0x7f05003e;
        public static int btn_purple_start = 0x7f05003f;
        public static int btn_purple_text_disabled = 0x7f050040;
        public static int btn_text_disabled = 0x7f050041;
        public static int btn_text_light = 0x7f050042;
        public static int card_bg = 0x7f050047;
        public static int card_inner = 0x7f050048;
        public static int card_stroke = 0x7f050049;
        public static int card_surface_bottom = 0x7f05004a;
        public static int card_surface_top = 0x7f05004b;
        public static int error_color = 0x7f05007a;
        public static int glass_card_bottom = 0x7f05007f;
        public static int glass_card_center = 0x7f050080;
        public static int glass_card_top = 0x7f050081;
        public static int glass_specular_edge = 0x7f050082;
        public static int glass_specular_rim = 0x7f050083;
        public static int success_color = 0x7f050321;
        public static int tab_active_bg = 0x7f050328;
        public static int tab_active_stroke = 0x7f050329;
        public static int tab_inactive_bg = 0x7f05032a;
        public static int tab_inactive_stroke = 0x7f05032b;
        public static int text_muted = 0x7f05032c;
        public static int text_primary = 0x7f05032d;
        public static int text_secondary = 0x7f05032e;

        private color() {}
    }

    public static final class drawable {
        public static int bg_badge = 0x7f070079;
        public static int bg_badge_active = 0x7f07007a;
        public static int bg_badge_locked = 0x7f07007b;
        public static int bg_card = 0x7f07007c;
        public static int bg_cosmic_canvas = 0x7f07007d;
        public static int bg_edittext_cosmic = 0x7f07007e;
        public static int bg_tab_active = 0x7f07007f;
        public static int bg_tab_inactive = 0x7f070080;
        public static int btn_gradient_pill = 0x7f070085;
        public static int btn_secondary_pill = 0x7f07008a;
        public static int progress_bar_custom = 0x7f0700ea;

        private drawable() {}
    }

    public static final class id {
        public static int btnBack = 0x7f080062;
        public static int btnBuyWhatsApp = 0x7f080063;
        public static int btnCloseUpload = 0x7f080064;
        public static int btnModeV1 = 0x7f080065;
        public static int btnModeV2 = 0x7f080066;
        public static int btnOpenTiktok = 0x7f080067;
        public static int btnReloadUpload = 0x7f080068;
        public static int btnSaveVideo = 0x7f080069;
        public static int btnSelectVideo = 0x7f08006a;
        public static int btnStartProcess = 0x7f08006b;
        public static int btnSubmitToken = 0x7f08006c;
        public static int cardMode = 0x7f080071;
        public static int cardVideoInput = 0x7f080072;
        public static int cardVideoPreview = 0x7f080073;
        public static int etTokenInput = 0x7f0800c1;
        public static int layoutProgress = 0x7f0800f7;
        public static int progressBar = 0x7f080171;
        public static int starfieldView = 0x7f0801b1;
        public static int topBar = 0x7f0801e1;
        public static int tvAppSubtitle = 0x7f0801ec;
        public static int tvAppTitle = 0x7f0801ed;
        public static int tvCosmicBadge = 0x7f0801ee;
        public static int tvDialogSubtitle = 0x7f0801ef;
        public static int tvDialogTitle = 0x7f0801f0;
        public static int tvErrorMessage = 0x7f0801f1;
        public static int tvFooter = 0x7f0801f2;
        public static int tvModeBadge = 0x7f0801f3;
        public static int tvModeHeader = 0x7f0801f4;
        public static int tvModeIndicator = 0x7f0801f5;
        public static int tvModeSubtitle = 0x7f0801f6;
        public static int tvProgressStatus = 0x7f0801f7;
        public static int tvResultFooter = 0x7f0801f8;
        public static int tvResultHeader = 0x7f0801f9;
        public static int tvSubscriptionBadge = 0x7f0801fa;
        public static int tvUploadTitle = 0x7f0801fb;
        public static int tvVideoDetailsOverlay = 0x7f0801fc;
        public static int tvVideoInfo = 0x7f0801fd;
        public static int tvVideoName = 0x7f0801fe;
        public static int videoPreview = 0x7f080205;
        public static int webProgressBar = 0x7f08020e;
        public static int webViewUpload = 0x7f08020f;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int activity_result = 0x7f0b001d;
        public static int activity_tiktok_upload = 0x7f0b001e;
        public static int dialog_activation = 0x7f0b002f;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        public static int btn_back = 0x7f100024;
        public static int btn_open_tiktok = 0x7f100025;
        public static int btn_save_video = 0x7f100026;
        public static int btn_select_video = 0x7f100027;
        public static int btn_start_process = 0x7f100028;
        public static int footer_watermark = 0x7f100039;
        public static int main_subtitle = 0x7f10004d;
        public static int main_title = 0x7f10004e;
        public static int mode_selection_title = 0x7f100065;
        public static int mode_v1_btn = 0x7f100066;
        public static int mode_v1_name = 0x7f100067;
        public static int mode_v2_btn = 0x7f100068;
        public static int mode_v2_name = 0x7f100069;
        public static int no_video_selected = 0x7f1000a8;
        public static int processing_wait = 0x7f1000ae;
        public static int result_title = 0x7f1000af;
        public static int select_video_prompt = 0x7f1000b4;
        public static int video_saved_toast = 0x7f1000b8;

        private string() {}
    }

    public static final class style {
        public static int Theme_JallenexMethod = 0x7f11020b;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f130000;

        private xml() {}
    }
}
