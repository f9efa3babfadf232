/*
 * Validates account, password, phone-or-email and ID-number input with whole-string regex matches;
 * every check returns false for null.
 */
package com.belnedor.sdk.util;

/**
 * 输入格式校验。
 */
public class ToolsUtil {

    private static final int[] SFZ_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String SFZ_CHECK_CODES = "10X98765432";

    /** 账号：6-20 位字母、数字或下划线 */
    public static boolean checkAccount(String account) {
        // "abc_12" passes; "abc" is too short, and "ab-cd12" fails on the hyphen.
        return account != null && account.matches("[A-Za-z0-9_]{6,20}");
    }

    /** 密码：6-20 位非空白字符 */
    public static boolean checkPassword(String password) {
        return password != null && password.matches("\\S{6,20}");
    }

    /** 手机号（大陆 1 开头 11 位，台湾 09/9 开头）或邮箱 */
    public static boolean checkPhoneAndEmail(String text) {
        return text != null && (text.matches("1[3-9]\\d{9}|0?9\\d{8}")
                || text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"));
    }

    /** 身份证号：18 位（末位校验码）或 15 位数字 */
    public static boolean checkSfz(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("\\d{15}")) {
            // Fifteen digits pass without any check digit.
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 digits is multiplied by the weight at its position; sum % 11
            // then indexes SFZ_CHECK_CODES, so remainder 2 requires X (x also passes) and
            // remainder 0 requires 1.
            sum += (id.charAt(i) - '0') * SFZ_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == SFZ_CHECK_CODES.charAt(sum % 11);
    }
}
