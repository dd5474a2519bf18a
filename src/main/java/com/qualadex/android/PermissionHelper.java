package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public abstract class PermissionHelper {
    // Preferences key for the permissions that have been checked.
    public static final String PREFS_CHECKED_PERMISSIONS = "prefs_checked_permissions";

    /**
     * Both the runtime request and the settings report go through this list in insertion order.
     */
    private static ArrayList<String> sPermissions = new ArrayList<>();

    /**
     * Helper method to request permissions that the user has not granted.
     *
     * @param activity the activity.
     */
    public static void checkRuntimePermissions(@NonNull Activity activity) {
        Debug.v();
        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (String permission : sPermissions) {
            if (!PermissionHelper.hasGrantedPermission(activity, permission)) {
                deniedPermissions.add(permission);
            }
        }

        // A request is made only when at least one permission is missing, so an empty request is
        // never sent.
        if (deniedPermissions.size() > 0) {
            String[] deniedPermissionsArr = new String[deniedPermissions.size()];
            // The array is sized to the list, so toArray fills it directly.
            deniedPermissionsArr = deniedPermissions.toArray(deniedPermissionsArr);
            // 72 is the request code for the permissions request.
            ActivityCompat.requestPermissions(activity, deniedPermissionsArr, 72);
        }
    }

    /**
     * Helper method to shows the users permission settings.
     *
     * @return the users permission settings.
     */
    public static String getUserPermissionsSettings(@NonNull Context context) {
        StringBuilder permissionBuilder = new StringBuilder();
        permissionBuilder.append("Permissions: ");

        for (String permission : sPermissions) {
            boolean hasGrantedPermission = hasGrantedPermission(context, permission);
            // The report uses "<br>" separators, e.g. "Permissions: <br>
            // android.permission.CAMERA: Granted".
            permissionBuilder.append(String.format("<br> %s: %s", permission, (hasGrantedPermission ? "Granted" : "Not Granted")));
        }

        return permissionBuilder.toString();
    }

    /**
     * Log whether each requested permission was granted.
     *
     * @param permissions the permissions that were requested.
     * @param grantResults the results.
     */
    public static void handleResults(String[] permissions, int[] grantResults) {
        // permissions and grantResults are parallel arrays. An interrupted request gives empty
        // arrays and the loop does nothing.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Debug.v("Permission granted.");

                String permission = permissions[i];
                switch (permission) {
                    // No permission needs further handling yet.
                }
            } else {
                Debug.v("Permission denied.");
            }
        }
    }

    public static boolean hasGrantedPermission(@Nullable Context context, @Nullable String permission) {
        boolean hasGrantedPermission = false;
        // A null context or permission counts as not granted instead of being passed to
        // ContextCompat.
        if (context != null && permission != null) {
            hasGrantedPermission = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        }

        Debug.v("permission: %s, granted: %b", permission, hasGrantedPermission);
        return hasGrantedPermission;
    }
}
