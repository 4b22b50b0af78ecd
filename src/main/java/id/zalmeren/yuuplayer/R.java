package id.zalmeren.yuuplayer;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static final int autoplay = 0x7f040042;
        public static final int seek = 0x7f040274;
        public static final int video_id = 0x7f04032d;
        public static final int video_quality = 0x7f04032e;
        public static final int volume = 0x7f040336;
    }

    public static final class styleable {
        private styleable() {}

        public static final int YuuValue_autoplay = 0x00000000;
        public static final int YuuValue_seek = 0x00000001;
        public static final int YuuValue_video_id = 0x00000002;
        public static final int YuuValue_video_quality = 0x00000003;
        public static final int YuuValue_volume = 0x00000004;
        public static final int[] YuuValue = {
                0x7f040042, 0x7f040274, 0x7f04032d, 0x7f04032e, 0x7f040336
        };
    }
}
