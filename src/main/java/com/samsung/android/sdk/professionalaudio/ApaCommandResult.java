package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's reply to an ApaCommand: a JSON object holding one of SapaServiceInternal's RETURN_*
 * codes under "return" and, for commands that ask for something, the answer under "data".
 */
class ApaCommandResult {
    static final String KEY_RETURN = "return";
    static final String KEY_DATA = "data";

    private final int mReturn;
    private final Object mData;

    ApaCommandResult(String reply) {
        int code = SapaServiceInternal.RETURN_ERROR;
        Object data = null;
        if (reply != null) {
            try {
                JSONObject json = new JSONObject(reply);
                code = json.getInt(KEY_RETURN);
                data = json.opt(KEY_DATA);
            } catch (JSONException e) {
                // A malformed reply, or one without a code, stays an error.
            }
        }
        mReturn = code;
        mData = data;
    }

    /**
     * Writes a reply in the form this class reads.
     */
    static String toJsonString(int returnCode, Object data) {
        try {
            return new JSONObject().put(KEY_RETURN, returnCode).putOpt(KEY_DATA, data).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * True for RETURN_OK and RETURN_SUPPORT. An error, RETURN_NOT_SUPPORT, and a missing or
     * malformed reply give false.
     */
    boolean result() {
        return mReturn == SapaServiceInternal.RETURN_OK || mReturn == SapaServiceInternal.RETURN_SUPPORT;
    }

    /**
     * The reply's data: a JSONObject, a JSONArray, a plain value, or null when there is none.
     */
    final Object getData() {
        return mData;
    }

    /** Reads one element of a data array. */
    interface ElementReader<T> {
        T read(JSONObject json) throws JSONException;
    }

    /**
     * The data as a list, one element per object of the array. Null when the data is not an array
     * of objects that the reader accepts.
     */
    final <T> List<T> getDataList(ElementReader<T> reader) {
        if (!(mData instanceof JSONArray))
            return null;

        JSONArray array = (JSONArray) mData;
        List<T> list = new ArrayList<T>();
        try {
            for (int i = 0; i < array.length(); i++)
                list.add(reader.read(array.getJSONObject(i)));
        } catch (JSONException e) {
            return null;
        }
        return list;
    }
}
