package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The reply to ApaGetAllConnectionsCommand. Its data is an array with one object per connection:
 * {"input": the port signal enters the connection from, "output": the port it leaves by}, the
 * source and the destination that ApaConnectCommand was given.
 */
final class ApaGetAllConnectionsCommandResult extends ApaCommandResult {
    static final String KEY_INPUT = "input";
    static final String KEY_OUTPUT = "output";

    static final class OneConnection {
        private final String mInput;
        private final String mOutput;

        private OneConnection(JSONObject json) throws JSONException {
            mInput = json.getString(KEY_INPUT);
            mOutput = json.getString(KEY_OUTPUT);
        }

        String getInput() {
            return mInput;
        }

        String getOutput() {
            return mOutput;
        }
    }

    ApaGetAllConnectionsCommandResult(String reply) {
        super(reply);
    }

    /**
     * Null when the data is not such an array.
     */
    List<OneConnection> getConnections() {
        return getDataList(OneConnection::new);
    }
}
