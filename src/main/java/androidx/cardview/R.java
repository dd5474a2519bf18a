package androidx.cardview;

public final class R {

    public static final class attr {

        public static final int cardBackgroundColor = 2130968716;

        public static final int cardCornerRadius = 2130968717;

        public static final int cardElevation = 2130968718;

        public static final int cardMaxElevation = 2130968720;

        public static final int cardPreventCornerOverlap = 2130968721;

        public static final int cardUseCompatPadding = 2130968722;

        public static final int cardViewStyle = 2130968723;

        public static final int contentPadding = 2130968829;

        public static final int contentPaddingBottom = 2130968830;

        public static final int contentPaddingLeft = 2130968832;

        public static final int contentPaddingRight = 2130968833;

        public static final int contentPaddingTop = 2130968835;

        private attr() {
        }
    }

    public static final class color {

        public static final int cardview_dark_background = 2131099739;

        public static final int cardview_light_background = 2131099740;

        public static final int cardview_shadow_end_color = 2131099741;

        public static final int cardview_shadow_start_color = 2131099742;

        private color() {
        }
    }

    public static final class dimen {

        public static final int cardview_compat_inset_shadow = 2131165323;

        public static final int cardview_default_elevation = 2131165324;

        public static final int cardview_default_radius = 2131165325;

        private dimen() {
        }
    }

    public static final class style {

        public static final int Base_CardView = 2131886096;

        public static final int CardView = 2131886314;

        public static final int CardView_Dark = 2131886315;

        public static final int CardView_Light = 2131886316;

        private style() {
        }
    }

    public static final class styleable {

        public static final int[] CardView = {0x0101013f, 0x01010140, 0x7f04008c, 0x7f04008d, 0x7f04008e, 0x7f040090, 0x7f040091, 0x7f040092, 0x7f0400fd, 0x7f0400fe, 0x7f040100, 0x7f040101, 0x7f040103};

        public static final int CardView_android_minHeight = 1;

        public static final int CardView_android_minWidth = 0;

        public static final int CardView_cardBackgroundColor = 2;

        public static final int CardView_cardCornerRadius = 3;

        public static final int CardView_cardElevation = 4;

        public static final int CardView_cardMaxElevation = 5;

        public static final int CardView_cardPreventCornerOverlap = 6;

        public static final int CardView_cardUseCompatPadding = 7;

        public static final int CardView_contentPadding = 8;

        public static final int CardView_contentPaddingBottom = 9;

        public static final int CardView_contentPaddingLeft = 10;

        public static final int CardView_contentPaddingRight = 11;

        public static final int CardView_contentPaddingTop = 12;

        private styleable() {
        }
    }

    private R() {
    }
}
