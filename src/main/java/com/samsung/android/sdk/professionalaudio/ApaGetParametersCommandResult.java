package com.samsung.android.sdk.professionalaudio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to ApaGetParametersCommand. Its data is an object: {"latency": one of the
 * SapaService.Parameters LATENCY_* names, "buffersize": frames, "samplerate": Hz,
 * "availableprocessors": how many more SapaProcessors can be registered}.
 */
final class ApaGetParametersCommandResult extends ApaCommandResult {
    static final String KEY_LATENCY = "latency";
    static final String KEY_BUFFER_SIZE = "buffersize";
    static final String KEY_SAMPLE_RATE = "samplerate";
    static final String KEY_AVAILABLE_PROCESSORS = "availableprocessors";

    ApaGetParametersCommandResult(String reply) {
        super(reply);
    }

    /**
     * Null when the data is not such an object.
     */
    SapaService.Parameters getParameters() {
        if (!(getData() instanceof JSONObject))
            return null;

        JSONObject json = (JSONObject) getData();
        SapaService.Parameters parameters = new SapaService.Parameters();
        try {
            parameters.setLatency(json.getString(KEY_LATENCY));
            parameters.setBufferSize(json.getInt(KEY_BUFFER_SIZE));
            parameters.setSampleRate(json.getInt(KEY_SAMPLE_RATE));
            parameters.setAvailableSapaProcessorCount(json.getInt(KEY_AVAILABLE_PROCESSORS));
        } catch (JSONException e) {
            return null;
        }
        return parameters;
    }
}
