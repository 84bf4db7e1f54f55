/*
 * Receives the three fields of the payV2 result map on the UI thread.
 */
package com.velrorio.camera.loginAndVip.alipay;

public interface OnAliPayListener {
    /** resultStatus "9000" = paid, "6001" = cancelled. */
    void onAliPay(String resultStatus, String result, String memo);
}
