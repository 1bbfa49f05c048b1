// Stand-in for HiPermission's PermissionActivity: a transparent screen that asks through Android's own permission
// request and reports the outcome to the waiting callback.
package com.library.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Asks straight through Android's own dialog; unlike the library's PermissionActivity, no
 * explanatory dialog of its own is shown first.
 */
public class PermissionActivity extends Activity {

    private static d pendingCallback;

    static void start(Context context, ArrayList<String> permissions, d callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putStringArrayListExtra("permissions", permissions);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ArrayList<String> permissions = getIntent().getStringArrayListExtra("permissions");
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        d callback = pendingCallback;
        pendingCallback = null;
        finish();
        if (callback == null) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callback.b(permissions[i], i);
            } else {
                allGranted = false;
                callback.a(permissions[i], i);
            }
        }
        if (allGranted) {
            callback.b();
        } else {
            callback.a();
        }
    }
}
