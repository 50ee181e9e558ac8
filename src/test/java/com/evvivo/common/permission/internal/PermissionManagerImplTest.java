/*
 * Drives the permission manager against a Robolectric activity whose shadow records permission
 * requests and can grant permissions or demand rationales. Every callback appends a line to one
 * list, so each test asserts the whole sequence of outcomes as a single string, which also proves
 * that nothing else was reported.
 */
package com.evvivo.common.permission.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.evvivo.common.permission.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The AR SDK's runtime permissions: what is missing is asked for, the answer is reported once per
 * request code, and a permission that needs a rationale waits for the user to accept it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerImplTest {

    /**
     * One array serves as both the permissions asked for and the permissions in the reported
     * result.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * Outcomes in the order the callbacks fired, shared by every callback a test creates.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PermissionManagerImpl manager = new PermissionManagerImpl();

    @Test
    public void missingPermissionIsAskedForAndTheAnswerReportedOnce() {
        // Camera is not granted at this point, so the manager has to ask, passing on the caller's
        // request code.
        manager.checkPermissions(activity, CAMERA, 7, callback());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(CAMERA, request.requestedPermissions);

        manager.onRequestPermissionsResult(7, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        // A second answer for code 7 must be ignored: the expected string holds one denied entry
        // and no granted entry for code 7.
        manager.onRequestPermissionsResult(7, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once granted, a check reports granted with the new code 8 straight away.
        manager.checkPermissions(activity, CAMERA, 8, callback());

        assertEquals("[denied [android.permission.CAMERA], granted 8]", outcomes.toString());
    }

    @Test
    public void permissionNeedingARationaleIsAskedForOnlyOnceTheUserAccepts() {
        // From here on the camera needs a rationale before it is asked for.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        manager.checkPermissions(activity, CAMERA, 9, callback());
        // While the rationale is pending, no request is made.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        // Accepting the rationale is what triggers the request, under the same code 9.
        manager.positiveRationaleResult(9, CAMERA);

        assertEquals("[rationale 9 [android.permission.CAMERA]]", outcomes.toString());
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aRationaleAcceptedAgainAfterTheAnswerAsksForNothingMore() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        manager.checkPermissions(activity, CAMERA, 9, callback());
        manager.positiveRationaleResult(9, CAMERA);
        manager.onRequestPermissionsResult(9, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});

        // A second acceptance after the answer was handled must neither report nor ask again.
        manager.positiveRationaleResult(9, CAMERA);

        assertEquals("[rationale 9 [android.permission.CAMERA], granted 9]", outcomes.toString());
    }

    @Test
    public void aCancelledRequestIsReportedDenied() {
        manager.checkPermissions(activity, CAMERA, 7, callback());
        // Empty arrays, as the platform passes for an interrupted request, still end in a denied
        // report with an empty list.
        manager.onRequestPermissionsResult(7, new String[0], new int[0]);

        assertEquals("[denied []]", outcomes.toString());
    }

    @Test
    public void permissionsNeedingNoRationaleWaitAndAreAskedForWithTheOthers() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Only the camera has a rationale flag; location has none.
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION};

        manager.checkPermissions(activity, both, 9, callback());
        // Location is held back too while the camera's rationale is pending.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        manager.positiveRationaleResult(9, CAMERA);

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Sorted because the order of the asked permissions is not part of the contract.
        Arrays.sort(asked);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, asked);
    }

    /**
     * A new callback per call, each writing to the same outcome list.
     */
    private PermissionManager.PermissionManagerCallback callback() {
        return new PermissionManager.PermissionManagerCallback() {
            @Override
            public void permissionsGranted(int requestCode) {
                outcomes.add("granted " + requestCode);
            }

            @Override
            public void permissionsDenied(@NonNull String[] deniedPermissions) {
                outcomes.add("denied " + Arrays.toString(deniedPermissions));
            }

            @Override
            public void showPermissionRationale(int requestCode, @NonNull String[] permissions) {
                outcomes.add("rationale " + requestCode + " " + Arrays.toString(permissions));
            }
        };
    }
}
