/*
 * Gson ignores the answer's other fields; only these two are read.
 */
package com.velrorio.camera.loginAndVip.wechatpay;

/** WeChat's oauth2/access_token answer. */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
