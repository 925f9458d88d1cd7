/*
 * Checks that the device and runtime can host the professional audio library, loads its native
 * library, records the caller's context and answers feature queries. initialize runs a fixed chain
 * of checks, and any of them can abort it with an exception. Only after all of them pass does it
 * mark the class initialized, keep a weak reference to the context and start a monitor service.
 * isFeatureEnabled answers some features from the framework version reported by
 * SapaServiceInternal and the rest from a shared SapaFeature table. Every field is static, so all
 * instances share the context, the flag and the table.
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.android.sdk.a;
import com.samsung.android.sdk.b;

import java.lang.ref.WeakReference;

/**
 * Provides functionality for discovering different versions of SAPA.
 *
 */
public final class Sapa {
    /**
     * Feature ids double as slot indices in the list SapaFeature builds, so each value must match
     * what getIndex there returns for the feature's name.
     */
    public static final int SUPPORT_LOW_LATENCY = 1;

    public static final int SUPPORT_MID_LATENCY = 2;

    public static final int SUPPORT_HIGH_LATENCY = 3;

    public static final int SUPPORT_CAPTURE_DEVICE = 4;

    public static final int SUPPORT_DUMMY = 5;

    public static final int SUPPORT_PLAYBACK_DEVICE = 6;

    public static final int SUPPORT_BOOST_MODE = 7;

    public static final int SUPPORT_SAMPLE_RATE_48000 = 8;

    public static final int SUPPORT_SAMPLE_RATE_44100 = 9;

    public static final int SUPPORT_IN_OUT_PORTS = 10;

    /**** Feature of device supporting CPU idle ****/
    public static final int SUPPORT_IDLE_POWER_SAVING_MODE = 11;

	/**** Feature of internal client ****/
	public static final int SUPPORT_INTERNAL_CLIENT = 12;

    /**
     * Id that SapaFeature gives any unrecognised feature name; no public feature id uses slot 0.
     */
    static final int SUPPORT_RESERVED = 0;

    /**
     * Set only after a full successful initialize, and it gates only the usage log, so repeat
     * initialize calls skip logging.
     */
    static boolean mIsInitialized = false;
    private static WeakReference<Context> mContext = null;
    private static SapaFeature mFeature = null;

    public Sapa() {
        // Each new instance re-reads the feature file and replaces the table shared by all
        // instances.
        mFeature = new SapaFeature();
    }

    static Context getContext() {
        // Null before a successful initialize, or once the stored context has been garbage
        // collected.
        return (mContext != null) ? mContext.get() : null;
    }

    /**
     * Gets Audio Framework version code of APA Service.
     */
    int getFrameworkVersionCode() {
        return SapaServiceInternal.getFrameworkVersionCode();
    }

    /**
     * Gets the version of the Sapa library.
     */
    public int getVersionCode() {
        // Also appended to the usage record that SapaLog builds during initialize.
        return 11;
    }

    /**
     * Gets the version name of the Sapa library.
     */
    public String getVersionName() {
        return "2.1.5";
    }

    /**
     * Initializes SAPA.
     *
     * @throws a
     * Thrown if there was an error initializing the SAPA
     */
    public void initialize(Context context) throws a {
        if (context == null) {
            throw new IllegalArgumentException("The context is not vaild parameter");
        }
        try {
            if (mIsInitialized == false)
                SapaLog.insertLog(this, context, null);
        } catch (SecurityException se) {
            // Replaces the message-less exception from SapaLog with one that names the required
            // permission.
            throw new SecurityException("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission is required.");
        }

        // A failed b.a() check aborts with code 0; the later library-loading and API-level
        // failures use code 1.
        if (!b.a()) {
            throw new a(Build.BRAND + " is not supported.", 0);
        }

        try {
            System.loadLibrary("apa_jni");
        } catch (UnsatisfiedLinkError e) {
            throw new a("Not Support JAM", 1);
        } catch (Exception e) {
            throw new a("Not Support JAM.", 1);
        } catch (Throwable t) {
            throw new a("Not Support JAM", 1);
        }

        if (!SapaServiceInternal.isAPILevelAllowed())
            throw new a("Your sdk version is NOT allowed", 1);

        // All checks run before any state is set, so a failure here leaves the class uninitialized
        // and no context stored.
        if (context.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("android.permission.RECORD_AUDIO permission is required.");
        }

        mIsInitialized = true;
        mContext = new WeakReference<Context>(context);

        // Any failure to start the monitor service is swallowed, and initialization still counts
        // as done.
        try {
            context.startService(new Intent()
                    .setComponent(new ComponentName("com.samsung.android.sdk.professionalaudio.utility.jammonitor",
                            "com.samsung.android.sdk.professionalaudio.utility.jammonitor.JamMonitorService"))
                    .setAction("com.samsung.android.sdk.professionalaudio.action.START_MONITOR"));
        } catch (Throwable t) {
        }
    }

    public boolean isFeatureEnabled(int feature) {
        // A version check that fails falls through into the next case and finally into the file
        // lookup. Example: feature 10 with framework version 3 returns true at once; with version
        // 1, all three checks fail and the answer comes from the table.
        switch (feature) {
        case SUPPORT_IN_OUT_PORTS: {
            if (getFrameworkVersionCode() >= 2)
                return true;
        }
        case SUPPORT_IDLE_POWER_SAVING_MODE: {
        	if (getFrameworkVersionCode() >= 3)
        		return true;
        }
	case SUPPORT_INTERNAL_CLIENT: {
		if (getFrameworkVersionCode() >= 4)
			return true;
	}
        default: {
            // Covers the case where no Sapa instance has been constructed yet, so the table was
            // never built.
            if (mFeature == null)
                mFeature = new SapaFeature();

            if (mFeature != null)
                return mFeature.isFeatureEnabled(feature);
        }
        }

        return false;
    }
}
