package com.learnncode.mediachooser;

/**
 * Resource ids of the media chooser, with the values the app's R gives the same names.
 */
public final class R {
    public static final class color {
        public static final int new_bottom_zi2=0x7f090042;
        public static final int resolution_txt=0x7f090026;
    }
    public static final class id {
        public static final int content_fragment=0x7f0f000e;
        public static final int footerbar_add_text=0x7f0f0022;
        public static final int footerbar_cancel_text=0x7f0f0023;
        public static final int frag_lin=0x7f0f0024;
        public static final int headerbar=0x7f0f002a;
        public static final int shipin_text=0x7f0f008c;
        public static final int tupian_text=0x7f0f00b8;
    }
    public static final class layout {
        public static final int activity_home_media_chooser=0x7f030005;
    }
}
