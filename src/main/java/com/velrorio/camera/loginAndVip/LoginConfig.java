/*
 * Static holder for the customer-service QQ contact.
 */
package com.velrorio.camera.loginAndVip;

public class LoginConfig {
    //客服QQ
    public static String ServiceQQ = "3285461027";
}
