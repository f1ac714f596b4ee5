/*
 * String checks: an empty-or-"null" test and a password rule that counts character classes.
 */
package com.selmero.reader.util;

import android.text.TextUtils;

public class StringUtil {

    // null、"" 或 "null"
    public static boolean isEmptyNull(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /**
     * 密码长度在 [min,max] 内，且包含的字符种类（小写、大写、数字、其他符号）不少于 kinds
     */
    public static boolean checkPasswordRule(String pwd, int min, int max, int kinds) {
        if (pwd == null || pwd.length() < min || pwd.length() > max) {
            return false;
        }
        boolean lower = false, upper = false, digit = false, other = false;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            // Only ASCII letters and digits get their own class; any other character, including
            // non-ASCII letters and spaces, counts as other. Example: "Ab1!" has 4 kinds, "abc123"
            // has 2.
            if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                other = true;
            }
        }
        int count = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        return count >= kinds;
    }
}
