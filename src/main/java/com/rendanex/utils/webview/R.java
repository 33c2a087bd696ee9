package com.rendanex.utils.webview;

public final class R {
    private R() {}

    public static final class layout {
        public static final int hrg_activity_webview = 2131296301;
        private layout() {}
    }

    public static final class id {
        public static final int hrg_wv_img_back = 2131165289;
        public static final int hrg_wv_img_close = 2131165290;
        public static final int hrg_wv_webview_content = 2131165291;
        private id() {}
    }

    public static final class drawable {
        public static final int hrg_webview_back = 2131099790;
        public static final int hrg_webview_back_gray = 2131099791;
        public static final int hrg_webview_close = 2131099792;
        private drawable() {}
    }

    public static final class string {
        public static final int hrg_webview_chooser_album = 2131427502;
        public static final int hrg_webview_chooser_camera = 2131427503;
        public static final int hrg_webview_chooser_cancel = 2131427504;
        public static final int hrg_webview_chooser_get_image_fail = 2131427505;
        public static final int hrg_webview_chooser_reselect = 2131427506;
        private string() {}
    }

    public static final class style {
        public static final int AlertDialog = 2131492864;
        private style() {}
    }
}
