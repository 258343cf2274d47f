package link.enjoy.global.custom;

public final class R {
    private R() {
    }
    public static final class layout {
        public static final int activity_webview = 2131427366;
        public static final int dialog_pay_platform = 2131427418;
        public static final int item_list = 2131427497;

        private layout() {
        }
    }

    public static final class id {
        public static final int list_view = 2131231142;
        public static final int tv_title = 2131231645;
        public static final int web_view = 2131231672;
        private id() {
        }
    }
    public static final class string {
        public static final int pay_dialog_title = 2131689840;

        private string() {
        }
    }
}
