package com.quabetra.letterpress;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}
    }

    public static final class attr {
        private attr() {}

    }
    public static final class bool {
        private bool() {}

    }
    public static final class color {
        private color() {}

    }
    public static final class drawable {
        private drawable() {}

        public static final int ic_stat_letterpress = 2131165473;
    }
    public static final class id {
        private id() {}

        public static final int imageView = 2131230843;
        public static final int gameCount = 2131231362;
    }
    public static final class layout {
        private layout() {}

        public static final int app_widget2 = 2131427368;
        public static final int app_widget2_s6 = 2131427369;
        public static final int app_widget2_nexus = 2131427370;
        public static final int app_widget2_pixel = 2131427371;
    }

    public static final class mipmap {
        private mipmap() {}

    }
    /**
     * Sound resources.
     */
    public static final class raw {
        private raw() {}

        public static final int bip1 = 2131755009;
        public static final int bip2 = 2131755010;
        public static final int click1 = 2131755011;
        public static final int click2 = 2131755012;
        public static final int delete = 2131755015;
        public static final int gkinvite = 2131755018;
        public static final int pop1 = 2131755021;
        public static final int pop2 = 2131755022;
        public static final int swoosh1 = 2131755023;
        public static final int swoosh2 = 2131755024;
    }

    public static final class string {
        private string() {}
    }

    public static final class style {
        private style() {}

    }

    public static final class styleable {
        public static final int styleableIds1[] = {
                2130903366, 2130903367, 2130903368, 2130903369, 2130903370, 2130903371,
                2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377,
                2130903378, 2130903379, 2130903380, 2130903381, 2130903382, 2130903383,
                2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903389,
                2130903390, 2130903391, 2130903392, 2130903393, 2130903394, 2130903395,
                2130903396, 2130903397 };

        public static final int styleableIds2[] = {
                2130903435, 2130903520, 2130903814, 2130903826 };

        public static final int styleableIds3[] = {
                2130903999, };

        public static final int styleableIds4[] = {
                2130903438, };

        private styleable() {}
    }

    public static final class xml {
        private xml() {}
    }
}
