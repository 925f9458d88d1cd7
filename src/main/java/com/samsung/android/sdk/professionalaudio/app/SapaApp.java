package com.samsung.android.sdk.professionalaudio.app;

/**
 * Names one running instance of a professional audio app: its package and its instance id. The
 * empty instance, from the default constructor, holds null for both.
 */
public class SapaApp {
    private String mPackageName;
    private String mInstanceId;

    public SapaApp() {
    }

    public SapaApp(String packageName, String instanceId) {
        mPackageName = packageName;
        mInstanceId = instanceId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getInstanceId() {
        return mInstanceId;
    }
}
