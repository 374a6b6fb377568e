/*
 * Robolectric tests of PermissionUtil.requestMultiPermissions for the storage permission, with a
 * listener that records which callback ran in outcome. A held permission reports granted without a
 * system request. Otherwise answer() makes the request, sets whether a rationale should be shown
 * and then delivers the user's result to the activity. A grant gives onGranted. A refusal with a
 * rationale gives onDenied, and a refusal without one gives onShouldShowRationale, after which
 * toPermissionSetting opens the app's settings page.
 */
package com.solnero.permissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionUtilTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private FragmentActivity activity;
    /**
     * Null until a listener callback runs; it then holds the callback's name and the refused
     * permissions.
     */
    private String outcome;

    private final PermissionListener listener = new PermissionListener() {
        @Override public void onGranted() { outcome = "granted"; }
        @Override public void onDenied(List<String> denied) { outcome = "denied " + denied; }
        @Override public void onShouldShowRationale(List<String> denied) { outcome = "settings " + denied; }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void answer(int result, boolean askAgain) {
        new PermissionUtil(activity).requestMultiPermissions(new String[]{STORAGE}, listener);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Nothing may be reported before the result arrives.
        assertNull(outcome);
        // Set after the request but before the result, so it is in force when PermissionUtil
        // handles the answer.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, askAgain);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void heldPermissionIsGrantedWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        new PermissionUtil(activity).requestMultiPermissions(new String[]{STORAGE}, listener);
        assertEquals("granted", outcome);
        // An already held permission must cause no system request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void userAllowsInTheSystemDialog() {
        answer(PackageManager.PERMISSION_GRANTED, false);
        assertEquals("granted", outcome);
    }

    @Test
    public void refusalThatMayBeAskedAgainIsDenied() {
        answer(PackageManager.PERMISSION_DENIED, true);
        assertEquals("denied [" + STORAGE + "]", outcome);
    }

    @Test
    public void refusalForGoodSendsToSettings() {
        answer(PackageManager.PERMISSION_DENIED, false);
        assertEquals("settings [" + STORAGE + "]", outcome);
        PermissionUtil.toPermissionSetting(activity);
        // The settings intent names this app by a "package:" URI.
        assertEquals("package:" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
