package com.velrorio.camera.loginAndVip.wechatpay;

public interface OnRequestListener {
    /** error 0 = paid, -2 = cancelled, otherwise failed. */
    void onCallback(int error, String msg);
}
