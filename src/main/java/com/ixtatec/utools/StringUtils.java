/*
 * Checks mainland mobile numbers against a fixed pattern.
 */
package com.ixtatec.utools;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Exactly 11 digits: 1, then 3 to 9, then nine more digits; spaces or a +86 prefix don't
     * match.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 手机号码: 11 digits starting with 13 to 19.
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
