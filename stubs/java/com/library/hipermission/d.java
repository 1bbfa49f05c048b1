// Stand-in for HiPermission's PermissionCallback (short name kept as the tree uses it): b() = all asked permissions
// granted, a() = some refused; b(permission, position) = one granted, a(permission, position) = one denied.
package com.library.hipermission;

import android.util.Log;

public abstract class d {

    public abstract void a();

    public abstract void b();

    public void a(String permission, int position) {
        Log.d("HiPermission", "denied " + position + ": " + permission);
    }

    public void b(String permission, int position) {
        Log.d("HiPermission", "granted " + position + ": " + permission);
    }
}
