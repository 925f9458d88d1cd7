/*
 * Builds set_transport_frame with one argument after the name: for 48000 the JSON is
 * [{"command":"set_transport_frame"},{"frame":48000}].
 */
package com.samsung.android.sdk.professionalaudio;

/**
 * Moves the transport to a frame.
 */
final class ApaSetTransportFrameCommand extends ApaCommand {
    static final String NAME = "set_transport_frame";
    static final String KEY_FRAME = "frame";

    ApaSetTransportFrameCommand(int frame) {
        super(NAME);
        addArgument(KEY_FRAME, frame);
    }
}
