package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A control command for the service, sent through native_sendControlCommand. It is written as a
 * JSON array of one-key objects: {"command": name} first, then one object per argument, the form
 * SapaServiceInternal also sends by hand.
 */
abstract class ApaCommand {
    static final String KEY_COMMAND = "command";

    private final JSONArray mJson = new JSONArray();

    ApaCommand(String name) {
        addArgument(KEY_COMMAND, name);
    }

    /**
     * Adds one argument. A value JSON cannot hold, such as NaN, is refused.
     */
    final ApaCommand addArgument(String key, Object value) {
        try {
            mJson.put(new JSONObject().put(key, value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return this;
    }

    String toJsonString() {
        return mJson.toString();
    }

    /**
     * Reads the service's reply to this command. Commands whose replies carry data override this
     * to give their own result type.
     */
    ApaCommandResult newResult(String reply) {
        return new ApaCommandResult(reply);
    }
}
