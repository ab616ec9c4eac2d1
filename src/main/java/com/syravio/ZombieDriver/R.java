package com.syravio.ZombieDriver;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int dialogButtonOK=0x7f050002;
        public static final int image=0x7f050000;
        public static final int text=0x7f050001;
    }
    public static final class layout {
        public static final int error=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int app_name_thd=0x7f040005;
        public static final int device_hardware_error=0x7f040002;
        public static final int hello=0x7f040000;
        public static final int license_disallow=0x7f040007;
        public static final int license_error=0x7f040008;
        public static final int license_retry=0x7f040006;
        public static final int screen_size_error=0x7f040003;
        public static final int touch_screen_error=0x7f040004;
    }
}
