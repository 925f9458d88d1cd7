/*
 * Sends a usage record for the library as a broadcast, but only on devices whose system flag
 * enables survey mode, which is read through reflection. insertLog requires the caller to hold the
 * write permission before it builds and sends the record.
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

class SapaLog {
    /**
     * Any reflection failure, such as the class being absent, returns false, so no record is sent.
     */
    private static boolean getFloatingFeature() {
        Class<?> floatingClass = null;
        Object floatingObject = null;

        try {
            floatingClass = Class.forName("com.samsung.android.feature.SemFloatingFeature");
            Method getInstance = floatingClass.getMethod("getInstance", new Class[] {});
            floatingObject = getInstance.invoke(null, new Object[] {});
            Method getBoolean = floatingClass.getMethod("getBoolean", String.class);
            return (boolean) getBoolean.invoke(floatingObject, "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");

        } catch (Exception e) {
            return false;
        }
    }

    static void insertLog(Sapa sapa, Context context, String extra) {
        if (getFloatingFeature()) {
            if (context != null) {
                // Thrown without a message; Sapa.initialize rethrows it with one that names the
                // permission.
                if (context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException();
                }
            }

            ContentValues values = new ContentValues();
            String parsedPackageName = sapa.getClass().getPackage().getName();
            // For example, a caller package com.example.app gives com.example.app#11.
            String feature = context.getPackageName() + "#" + sapa.getVersionCode();

            values.put("app_id", parsedPackageName);
            values.put("feature", feature);

            if (extra != null)
                values.put("extra", extra);

            Intent i = new Intent();
            i.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
            i.putExtra("data", values);
            // Limits delivery to the single receiving package.
            i.setPackage("com.samsung.android.providers.context");
            context.sendBroadcast(i);
        }
    }
}
