/*
 * Converts dp and sp to pixels with the Config densities, truncating toward zero (density 1.5 and
 * 7dp give 10.5, then 10), and tests strings for null or blank.
 */
package com.dalrirel.base.utils;

import com.dalrirel.base.config.Config;

public class UnitUtils {

    public static int dp2px(float dp) {
        return (int) (Config.DENSITY * dp);
    }

    public static int sp2px(float sp) {
        return (int) (Config.SCALE_DENSITY * sp);
    }

    public static boolean isEmptyOrNull(String str) {
        return str == null || "".equals(str.trim());
    }
}
