package com.samsung.android.sdk.professionalaudio;

import android.os.Bundle;

/**
 * Describes one installed sapa-plugin, as read from the meta-data of its INIT_PLUGIN receiver.
 */
public final class SapaPluginInfo {
    static final String PLUGININFO_NAME = "com.samsung.android.sdk.professionalaudio.sapaplugininfo.name";

    static final String PLUGININFO_MODULE_FILE_NAME = "com.samsung.android.sdk.professionalaudio.sapaplugininfo.modulefilename";

    static final String PLUGININFO_SETUP_ARGUMENTS = "com.samsung.android.sdk.professionalaudio.sapaplugininfo.setuparguments";

    private final String mName;
    private final String mPackageName;

    /** The processing module that SapaProcessor asks the service to load. */
    final String mModuleFileName;

    /** The arguments that SapaProcessor sends with start_client; null when the plugin gives none. */
    final String mSetupArguments;

    SapaPluginInfo(String packageName, Bundle metaData) {
        mPackageName = packageName;
        mName = metaData.getString(PLUGININFO_NAME);
        mModuleFileName = metaData.getString(PLUGININFO_MODULE_FILE_NAME);
        mSetupArguments = metaData.getString(PLUGININFO_SETUP_ARGUMENTS);
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
