package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for an internal helper of Google's ads SDK, which no registry serves in this form.
 * Only the member that the project calls.
 */
public class yi0 {
    // True when the permission is granted.
    public static boolean d(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
