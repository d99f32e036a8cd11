package com.yl.database;

public final class R {

    public static final class string {
        public static final int app_name = 2131623973;
        public static final int no_hot_product = 2131624075;
        public static final int no_msg = 2131624079;
        public static final int no_product = 2131624082;
        public static final int now_no_msg = 2131624086;
        public static final int unlimited = 2131624255;
    }
}
