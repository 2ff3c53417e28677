package com.umeng.message.push;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int u_push_notification_banner_image = 2131363526;
        public static final int u_push_notification_content = 2131363527;
        public static final int u_push_notification_icon = 2131363528;
        public static final int u_push_notification_title = 2131363529;
        public static final int u_push_notification_top = 2131363530;
        public static final int notification_bar_image = 2131362869;

        private id() {
        }
    }

    public static final class layout {
        public static final int upush_notification_banner = 2131558931;
        public static final int upush_bar_image_notification = 2131558930;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886143;

        private string() {
        }
    }

}
