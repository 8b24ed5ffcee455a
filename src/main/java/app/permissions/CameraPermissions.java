/*
 * Returns the platform's granted or denied code for camera access in the given context.
 */
package app.permissions;

import android.content.Context;

public final class CameraPermissions {
    public static int checkCameraPermission(Context context) {
        return context.checkSelfPermission("android.permission.CAMERA");
    }
}
