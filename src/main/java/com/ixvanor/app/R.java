package com.ixvanor.app;

public final class R {

    public static final class drawable {
        public static int icon = 2131165338;
        public static int toast_error = 2131165339;
        public static int toast_success = 2131165340;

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
