/*
 * Guards the app's start on a stored privacy consent, the boolean "isAgree" in the "privacy"
 * preferences. If it is already true, nothing shows and showPrivacy returns false. Otherwise a
 * dialog shows links to the user agreement and the policy plus agree and disagree buttons. Only
 * agree stores the flag, so after a disagree the next call shows the dialog again.
 */
package com.velrorio.camera.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.velrorio.camera.R;
import com.velrorio.camera.activity.PrivacyActivity;

/**
 * 首次启动的隐私政策弹窗，同意后不再显示
 */
public class PrivacyDialog {

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Shows the dialog unless the user agreed before; returns whether it is shown.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences sp = activity.getSharedPreferences("privacy", Context.MODE_PRIVATE);
        if (sp.getBoolean("isAgree", false)) {
            return false;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_privacy);
        // Back press and outside taps cannot close it, so one of the two buttons always ends it
        // and a callback always runs.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.tv_privacy_user).setOnClickListener(v -> PrivacyActivity.showRule(activity, PrivacyActivity.ShowUserAgreement));
        dialog.findViewById(R.id.tv_privacy_policy).setOnClickListener(v -> PrivacyActivity.showRule(activity, PrivacyActivity.ShowPolicy));
        dialog.findViewById(R.id.btn_privacy_agree).setOnClickListener(v -> {
            // The flag is stored before the callback runs, so code in onPositiveClick already sees
            // consent given.
            sp.edit().putBoolean("isAgree", true).apply();
            dialog.dismiss();
            // The listener is called without a null check, so callers must pass one.
            listener.onPositiveClick();
        });
        dialog.findViewById(R.id.btn_privacy_disagree).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegtiveClick();
        });
        dialog.show();
        return true;
    }
}
