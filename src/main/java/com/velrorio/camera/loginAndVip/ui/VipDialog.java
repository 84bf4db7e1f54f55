/*
 * Single static entry point: VIP users skip straight to listener.isVip, and others see a dialog
 * whose two buttons lead to an ad or to the VIP purchase.
 */
package com.velrorio.camera.loginAndVip.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Window;

import com.velrorio.camera.R;
import com.velrorio.camera.loginAndVip.UserManager;

/**
 * Asks a non-VIP user to watch an ad or open VIP before a VIP feature; a VIP user goes on at once.
 */
public class VipDialog {

    public static void showVipDialog(Activity activity, VipDialogListener listener, boolean cancelable) {
        // Checked before the activity, so a VIP user goes on even without a live activity.
        if (UserManager.getInstance().isVip()) {
            listener.isVip();
            return;
        }
        // A missing or finishing activity shows nothing and calls no listener.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_vip);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.findViewById(R.id.vip_dialog_ad).setOnClickListener(v -> {
            dialog.dismiss();
            listener.showAd();
        });
        dialog.findViewById(R.id.vip_dialog_vip).setOnClickListener(v -> {
            dialog.dismiss();
            // A user who is not logged in goes to login first; the listener hears nothing on this
            // path or on cancel.
            if (UserManager.getInstance().isLogin()) {
                activity.startActivity(new Intent(activity, VipActivity.class));
            } else {
                LoginMiddleActivity.showMiddleLogin(activity, true);
            }
        });
        dialog.show();
    }
}
