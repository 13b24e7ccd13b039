package com.ixvanor.app;

public final class R {

    public static final class drawable {
        public static int icon = 2131165338;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    private R() {
    }
}
