package com.solnero.permissionmanager;

import java.util.List;

/**
 * Outcome of a runtime-permission request. onDenied: refused, the system may ask again (callers
 * offer a retry). onShouldShowRationale: refused for good ("don't ask again"), so the caller has
 * to explain and send the user to the settings screen.
 */
public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermission);

    void onShouldShowRationale(List<String> deniedPermission);
}
