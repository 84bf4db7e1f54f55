// Stand-in for XXPermissions (com.hjq.permissions.OnPermissionCallback, not served): the request's answer.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** all is true when every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when a denied permission can no longer be asked for (denied for good). */
    void onDenied(List<String> permissions, boolean never);
}
