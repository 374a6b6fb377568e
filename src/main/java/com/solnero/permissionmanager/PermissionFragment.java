/*
 * Starts the system permission request for the permissions it is given and turns the answer into a
 * single listener call. request stores the listener and the permission list first, and the result
 * callback then takes the listener and clears it so that it fires only once.
 */
package com.solnero.permissionmanager;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Headless fragment that makes the system permission request and sorts the answer. */
public class PermissionFragment extends Fragment {
    /**
     * The result handler checks this code so it ignores answers to any other request.
     */
    static final int REQUEST_CODE = 0x5E1;
    private PermissionListener listener;
    private String[] requested;

    void request(String[] permissions, PermissionListener listener) {
        this.listener = listener;
        this.requested = permissions;
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results with another code, or results arriving after the listener was used and cleared,
        // are dropped.
        if (requestCode != REQUEST_CODE || listener == null) return;
        PermissionListener target = listener;
        listener = null;
        // An empty result means the request was interrupted, so every permission that was asked
        // for is reported as denied.
        if (permissions.length == 0) {
            // The request was interrupted before the user answered.
            target.onDenied(Arrays.asList(requested));
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> refusedForGood = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) continue;
            // A refused permission with rationale true can still be asked again, while false after
            // a refusal means the user chose "don't ask again".
            if (shouldShowRequestPermissionRationale(permissions[i])) denied.add(permissions[i]);
            else refusedForGood.add(permissions[i]);
        }
        // Permissions refused for good take priority over retryable ones, even when both occur in
        // one answer.
        if (!refusedForGood.isEmpty()) target.onShouldShowRationale(refusedForGood);
        else if (!denied.isEmpty()) target.onDenied(denied);
        else target.onGranted();
    }
}
