package com.yl.net;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0e0025;

        public static final int text_failed_to_connect_network = 0x7f0e0113;
        //请求后台 返回Response为空
        public static final int text_server_returned_null = 0x7f0e0138;
    }
}
