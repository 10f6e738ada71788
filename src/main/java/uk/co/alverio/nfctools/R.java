package uk.co.alverio.nfctools;

public final class R {

    public static final class mipmap {
        public static final int ic_launcher = 0x7f020000;
    }

    public static final class drawable {
        public static final int ic_card      = 0x7f010008;
        public static final int ic_chip      = 0x7f01000b;
        public static final int brand_logo   = 0x7f010000;
        public static final int ic_alert     = 0x7f010001;
        public static final int ic_home      = 0x7f010013;
        public static final int ic_code      = 0x7f01000e;
        public static final int ic_bookmark  = 0x7f010005;
        public static final int ic_grid      = 0x7f010012;
        public static final int ic_shop      = 0x7f010023;
        public static final int ic_type      = 0x7f010028;
        public static final int ic_key       = 0x7f010014;
        public static final int ic_link      = 0x7f010016;
        public static final int ic_external  = 0x7f010011;
        public static final int ic_user      = 0x7f010029;
        public static final int ic_mail      = 0x7f010019;
        public static final int ic_back      = 0x7f010003;
        public static final int ic_chevron   = 0x7f01000a;
        public static final int ic_lock      = 0x7f010017;
        public static final int ic_phone     = 0x7f01001d;
        public static final int ic_search    = 0x7f010021;
        public static final int ic_at        = 0x7f010002;
        public static final int ic_more      = 0x7f01001b;
        public static final int ic_layers    = 0x7f010015;
        public static final int ic_tag       = 0x7f010025;
        public static final int ic_tap       = 0x7f010026;
        public static final int ic_qr        = 0x7f010020;
        public static final int ic_logout    = 0x7f010018;
        public static final int ic_plus      = 0x7f01001f;
        public static final int ic_close     = 0x7f01000d;
        public static final int ic_copy      = 0x7f01000f;
        public static final int ic_trash     = 0x7f010027;
        public static final int ic_brief     = 0x7f010006;
        public static final int ic_download  = 0x7f010010;
        public static final int ic_message   = 0x7f01001a;
        public static final int ic_pin       = 0x7f01001e;
        public static final int ic_bluetooth = 0x7f010004;
        public static final int ic_wifi      = 0x7f01002b;
        public static final int ic_pen       = 0x7f01001c;
        public static final int ic_share     = 0x7f010022;
        public static final int ic_calendar  = 0x7f010007;
        public static final int ic_check     = 0x7f010009;
        public static final int ic_users     = 0x7f01002a;
        public static final int ic_star      = 0x7f010024;
        public static final int ic_clock     = 0x7f01000c;
    }
}
