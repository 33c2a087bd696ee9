package com.rendanex.third.bugly;

/**
 * R 文件
 */
public final class R {
    private R() {
    }

    /**
     * R for strings.
     */
    public static final class string {
        /**
         * app_name
         */
        public static final int app_name = 0x7f0b0027;

        private string() {
        }
    }
}
