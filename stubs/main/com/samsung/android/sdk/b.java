/*
 * Stand-in for the device check of the vendor's core SDK jar, which no registry serves. a() tells
 * whether this device is one the SDK supports: a device of the samsung brand.
 */
package com.samsung.android.sdk;

import android.os.Build;

public class b {
    public static boolean a() {
        return "samsung".equalsIgnoreCase(Build.BRAND);
    }
}
