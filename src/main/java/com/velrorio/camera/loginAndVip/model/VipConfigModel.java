/*
 * Server answer holding a status code and the VIP goods list.
 */
package com.velrorio.camera.loginAndVip.model;

import java.util.List;

public class VipConfigModel {
    public int code;
    public List<VipGoodsModel> obj;
}
