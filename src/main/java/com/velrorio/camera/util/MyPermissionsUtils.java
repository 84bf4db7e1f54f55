/*
 * Wraps XXPermissions for activities and fragments. Both entry points share Callback: onGranted
 * calls the listener only when every requested permission was granted, and onDenied shows a toast,
 * opening settings when the denial is permanent. Each entry point supplies only the Context for
 * toasts and the way settings are opened.
 */
package com.velrorio.camera.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * Asks for permissions and calls the listener once all are granted. Denied for good opens the
 * system settings page (request code 1025), which BaseActivity/BaseFragment route to
 * turnSystemPermissionBack.
 */
public class MyPermissionsUtils {

    public interface HavePermissionListener {
        void havePermission();
    }

    public static void requestPermissionsTurn(Activity activity, HavePermissionListener listener, String... permissions) {
        // The cast throws for an Activity that is not a FragmentActivity.
        XXPermissions.with((FragmentActivity) activity).permission(permissions)
                .request(new Callback(listener) {
                    @Override
                    Context context() {
                        return activity;
                    }

                    @Override
                    void openSettings(List<String> denied) {
                        XXPermissions.startPermissionActivity(activity, denied);
                    }
                });
    }

    public static void requestPermissionsTurn(Fragment fragment, HavePermissionListener listener, String... permissions) {
        XXPermissions.with(fragment).permission(permissions)
                .request(new Callback(listener) {
                    @Override
                    Context context() {
                        // Null once the fragment is detached, which makes onDenied do nothing.
                        return fragment.getContext();
                    }

                    @Override
                    void openSettings(List<String> denied) {
                        // A fragment that is no longer attached does not open settings.
                        if (fragment.isAdded()) {
                            XXPermissions.startPermissionActivity(fragment, denied);
                        }
                    }
                });
    }

    private abstract static class Callback implements OnPermissionCallback {
        private final HavePermissionListener listener;

        Callback(HavePermissionListener listener) {
            this.listener = listener;
        }

        abstract Context context();

        abstract void openSettings(List<String> denied);

        @Override
        public void onGranted(List<String> permissions, boolean all) {
            // A partial grant, with all false, does not call the listener here.
            if (all && listener != null) {
                listener.havePermission();
            }
        }

        @Override
        public void onDenied(List<String> permissions, boolean never) {
            Context context = context();
            if (context == null) {
                return;
            }
            // never means the system will no longer ask, so only the settings page can grant the
            // permission.
            if (never) {
                Toast.makeText(context, "权限被拒绝，请在设置中打开权限", Toast.LENGTH_SHORT).show();
                // Here, permissions holds the denied ones, and the settings page is opened for
                // them.
                openSettings(permissions);
            } else {
                Toast.makeText(context, "需要相关权限才能使用此功能", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
