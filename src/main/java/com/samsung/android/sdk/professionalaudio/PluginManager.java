package com.samsung.android.sdk.professionalaudio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the installed sapa-plugins: the receivers of the INIT_PLUGIN broadcast that SapaProcessor
 * sends.
 */
final class PluginManager {
    static final String ACTION_INIT_PLUGIN = "com.samsung.android.sdk.professionalaudio.action.INIT_PLUGIN";

    private final Context mContext;

    PluginManager(Context context) {
        mContext = context;
    }

    /**
     * A receiver is a plugin only when its meta-data names the plugin and its processing module,
     * the way SapaAppInfo requires its own keys. Others are passed over.
     */
    List<SapaPluginInfo> getPluginList() {
        List<SapaPluginInfo> plugins = new ArrayList<SapaPluginInfo>();
        List<ResolveInfo> receivers = mContext.getPackageManager().queryBroadcastReceivers(
                new Intent(ACTION_INIT_PLUGIN), PackageManager.GET_META_DATA);

        for (ResolveInfo receiver : receivers) {
            Bundle metaData = receiver.activityInfo.metaData;
            if (metaData == null || !metaData.containsKey(SapaPluginInfo.PLUGININFO_NAME)
                    || !metaData.containsKey(SapaPluginInfo.PLUGININFO_MODULE_FILE_NAME))
                continue;
            plugins.add(new SapaPluginInfo(receiver.activityInfo.packageName, metaData));
        }
        return plugins;
    }
}
