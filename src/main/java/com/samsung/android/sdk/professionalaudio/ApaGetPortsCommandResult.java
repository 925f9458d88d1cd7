package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The reply to ApaGetPortsCommand. Its data is an array with one object per port:
 * {"port": full name, "midi": true for a MIDI port, "input": true for an input port}. As with a
 * connection's input in ApaGetAllConnectionsCommandResult, an input port is one that signal enters
 * connections from: a capture port or a processor's output.
 */
final class ApaGetPortsCommandResult extends ApaCommandResult {
    static final String KEY_PORT = "port";
    static final String KEY_MIDI = "midi";
    static final String KEY_INPUT = "input";

    static final class OnePort {
        private final String mPort;
        private final boolean mMidi;
        private final boolean mInput;

        private OnePort(JSONObject json) throws JSONException {
            mPort = json.getString(KEY_PORT);
            mMidi = json.getBoolean(KEY_MIDI);
            mInput = json.getBoolean(KEY_INPUT);
        }

        String getPort() {
            return mPort;
        }

        boolean isMidiPort() {
            return mMidi;
        }

        boolean isInputPort() {
            return mInput;
        }
    }

    ApaGetPortsCommandResult(String reply) {
        super(reply);
    }

    /**
     * Null when the data is not such an array.
     */
    List<OnePort> getPorts() {
        return getDataList(OnePort::new);
    }
}
