/*
 * Account record that Gson maps to and from JSON for UserManager and for server answers.
 */
package com.velrorio.camera.loginAndVip.model;

public class User {
    public String username;
    public String password;
    public String nickName;
    //"1" 账号登录, "2" 微信登录
    public String loginType;
    //1 会员
    public int isVip;
    //see VipConfig
    public String vipType;
    public String vipDay;
    public String orderNo;
    //付款成功但服务器开通失败
    public boolean openVipFaild;
}
