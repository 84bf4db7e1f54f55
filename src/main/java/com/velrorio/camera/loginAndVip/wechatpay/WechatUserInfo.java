package com.velrorio.camera.loginAndVip.wechatpay;

/** WeChat's sns/userinfo answer; errcode is set only on failure. */
public class WechatUserInfo {
    public String openid;
    public String nickname;
    public String errcode;
}
