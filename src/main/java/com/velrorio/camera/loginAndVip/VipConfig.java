/*
 * Maps VIP type codes to labels and back, using the array index as the code.
 */
package com.velrorio.camera.loginAndVip;

/**
 * VIP types as the server stores them: "0" 永久会员, "1" 年度会员, "2" 月度会员.
 */
public class VipConfig {
    private static final String[] LABELS = {"永久会员", "年度会员", "月度会员"};

    public static String getVipLableByValue(String value) {
        for (int i = 0; i < LABELS.length; i++) {
            // For example, "1" gives 年度会员; null or an unknown code falls through to "".
            if (String.valueOf(i).equals(value)) {
                return LABELS[i];
            }
        }
        return "";
    }

    public static String getVipValueByText(String text) {
        for (int i = 0; i < LABELS.length; i++) {
            // In the reverse lookup, an unknown label also gives "".
            if (LABELS[i].equals(text)) {
                return String.valueOf(i);
            }
        }
        return "";
    }
}
