/*
 * Immutable order data that WechatPayTools puts into the unified order request.
 */
package com.velrorio.camera.loginAndVip.wechatpay;

/** One WeChat order; price is in fen. */
public class WechatModel {
    public final String outTradeNo;
    /**
     * Sent unchanged as total_fee, so it must be a whole number of fen, for example "990" for 9.90
     * yuan.
     */
    public final String price;
    public final String body;
    public final String packageName;
    public final String notifyUrl;

    public WechatModel(String outTradeNo, String price, String body, String packageName, String notifyUrl) {
        this.outTradeNo = outTradeNo;
        this.price = price;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }
}
