/*
 * One purchasable VIP product with its current and original price.
 */
package com.velrorio.camera.loginAndVip.model;

public class VipGoodsModel {
    public String productName;
    //元
    public String productPrice;
    public String productOriginalPrice;
}
