package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to ApaGetSettingsCommand. Its data is an object with the settings' values under the keys
 * that ApaSetSettingsCommand sends them with.
 */
final class ApaGetSettingsCommandResult extends ApaCommandResult {

    ApaGetSettingsCommandResult(String reply) {
        super(reply);
    }

    /**
     * Null when the data is not such an object.
     */
    SapaService.Settings getSettings() {
        if (!(getData() instanceof JSONObject))
            return null;

        JSONObject json = (JSONObject) getData();
        SapaService.Settings settings = new SapaService.Settings();
        try {
            settings.setDefaultLatency(json.getInt(ApaSetSettingsCommand.KEY_DEFAULT_LATENCY));
            settings.setUSBControl(json.getInt(ApaSetSettingsCommand.KEY_USB_CONTROL));
        } catch (JSONException e) {
            return null;
        }
        return settings;
    }
}
