package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int fastScrollEnabled;
        public static int fastScrollHorizontalThumbDrawable;
        public static int fastScrollHorizontalTrackDrawable;
        public static int fastScrollVerticalThumbDrawable;
        public static int fastScrollVerticalTrackDrawable;
        public static int layoutManager;
        public static int recyclerViewStyle;
        public static int reverseLayout;
        public static int spanCount;
        public static int stackFromEnd;

        static {
            R.attr.reverseLayout = 2130969411;
            R.attr.layoutManager = 2130969161;
            R.attr.fastScrollVerticalTrackDrawable = 2130969035;
            R.attr.fastScrollVerticalThumbDrawable = 2130969034;
            R.attr.fastScrollHorizontalTrackDrawable = 2130969033;
            R.attr.fastScrollHorizontalThumbDrawable = 2130969032;
            R.attr.fastScrollEnabled = 2130969031;
            R.attr.stackFromEnd = 2130969505;
            R.attr.spanCount = 2130969494;
            R.attr.recyclerViewStyle = 2130969404;
        }

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness;
        public static int fastscroll_margin;
        public static int fastscroll_minimum_range;
        public static int item_touch_helper_max_drag_scroll_per_frame;
        public static int item_touch_helper_swipe_escape_max_velocity;
        public static int item_touch_helper_swipe_escape_velocity;

        static {
            R.dimen.fastscroll_minimum_range = 2131165497;
            R.dimen.fastscroll_margin = 2131165496;
            R.dimen.fastscroll_default_thickness = 2131165495;
            R.dimen.item_touch_helper_max_drag_scroll_per_frame = 2131165547;
            R.dimen.item_touch_helper_swipe_escape_max_velocity = 2131165548;
            R.dimen.item_touch_helper_swipe_escape_velocity = 2131165549;
        }

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation;

        static {
            R.id.item_touch_helper_previous_elevation = 2131362371;
        }

        private id() {
        }
    }

    public static final class styleable {
        public static int[] RecyclerView;
        public static int RecyclerView_android_clipToPadding;
        public static int RecyclerView_android_descendantFocusability;
        public static int RecyclerView_android_orientation;
        public static int RecyclerView_fastScrollEnabled;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static int RecyclerView_fastScrollVerticalThumbDrawable;
        public static int RecyclerView_fastScrollVerticalTrackDrawable;
        public static int RecyclerView_layoutManager;
        public static int RecyclerView_reverseLayout;
        public static int RecyclerView_spanCount;
        public static int RecyclerView_stackFromEnd;

        static {
            R.styleable.RecyclerView = new int[]{0x10100C4, 0x10100EB, 0x10100F1, 0x7F0401C7, 0x7F0401C8, 0x7F0401C9, 0x7F0401CA, 0x7F0401CB, 0x7F040249, 0x7F040343, 0x7F040396, 0x7F0403A1};
            R.styleable.RecyclerView_android_orientation = 0;
            R.styleable.RecyclerView_android_clipToPadding = 1;
            R.styleable.RecyclerView_android_descendantFocusability = 2;
            R.styleable.RecyclerView_fastScrollEnabled = 3;
            R.styleable.RecyclerView_fastScrollHorizontalThumbDrawable = 4;
            R.styleable.RecyclerView_fastScrollHorizontalTrackDrawable = 5;
            R.styleable.RecyclerView_fastScrollVerticalThumbDrawable = 6;
            R.styleable.RecyclerView_fastScrollVerticalTrackDrawable = 7;
            R.styleable.RecyclerView_layoutManager = 8;
            R.styleable.RecyclerView_reverseLayout = 9;
            R.styleable.RecyclerView_spanCount = 10;
            R.styleable.RecyclerView_stackFromEnd = 11;
        }

        private styleable() {
        }
    }
}
