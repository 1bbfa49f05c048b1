// Stand-in for the HiPermission library (HiPermission, short name kept as the tree uses it): checks through
// ContextCompat and asks for the app's launch permissions through Android's own request, in PermissionActivity.
package com.library.hipermission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class c {

    /** The permissions asked for when none are named: the two the launch needs. */
    private static final String[] NORMAL_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Context context;

    private c(Context context) {
        this.context = context;
    }

    public static boolean a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static c a(Context context) {
        return new c(context);
    }

    /** Calls b() at once when nothing is missing; otherwise asks for the missing permissions. */
    public void a(d callback) {
        ArrayList<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : NORMAL_PERMISSIONS) {
                if (!a(context, permission)) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            callback.b();
        } else {
            PermissionActivity.start(context, missing, callback);
        }
    }
}
