package com.velrorio.camera.loginAndVip.ui;

public interface VipDialogListener {
    /** The user chose to watch an ad. */
    void showAd();

    /** The user is VIP: go on without an ad. */
    void isVip();
}
