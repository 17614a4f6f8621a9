package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int fastScrollEnabled = 2130903429;
        public static int fastScrollHorizontalThumbDrawable = 2130903430;
        public static int fastScrollHorizontalTrackDrawable = 2130903431;
        public static int fastScrollVerticalThumbDrawable = 2130903432;
        public static int fastScrollVerticalTrackDrawable = 2130903433;
        public static int layoutManager = 2130903567;
        public static int recyclerViewStyle = 2130903858;
        public static int reverseLayout = 2130903863;
        public static int spanCount = 2130903944;
        public static int stackFromEnd = 2130903951;

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 2131099816;
        public static int fastscroll_margin = 2131099817;
        public static int fastscroll_minimum_range = 2131099818;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131099826;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131099827;
        public static int item_touch_helper_swipe_escape_velocity = 2131099828;

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131296487;

        private id() {
        }
    }

    public static final class styleable {
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
        public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130903429, 2130903430, 2130903431, 2130903432, 2130903433, 2130903567, 2130903863, 2130903944, 2130903951};

        private styleable() {
        }
    }
}
