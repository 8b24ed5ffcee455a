/*
 * Chooses, once at class load, the read permission for audio, images and video. API 33 and up get
 * the per-type READ_MEDIA permissions.
 */
package app.search;

import android.os.Build;

public final class StoragePermissions {
   public static final String audioPermission;
   public static final String imagesPermission;
   public static final String videoPermission;

   static {
      // From API 33 on, storage access is requested per media type
      boolean tiramisu = Build.VERSION.SDK_INT >= 33;
      String permission;
      if (tiramisu) {
         permission = "android.permission.READ_MEDIA_AUDIO";
      } else {
         // Below API 33, all three fields hold the same string, so a set built from them has one
         // entry.
         permission = "android.permission.READ_EXTERNAL_STORAGE";
      }

      audioPermission = permission;
      if (tiramisu) {
         permission = "android.permission.READ_MEDIA_IMAGES";
      } else {
         permission = "android.permission.READ_EXTERNAL_STORAGE";
      }

      imagesPermission = permission;
      if (tiramisu) {
         permission = "android.permission.READ_MEDIA_VIDEO";
      } else {
         permission = "android.permission.READ_EXTERNAL_STORAGE";
      }

      videoPermission = permission;
   }
}
