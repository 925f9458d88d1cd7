/*
 * Builds the stop_transport command, which carries only its name.
 */
package com.samsung.android.sdk.professionalaudio;

/**
 * Stops the transport.
 */
final class ApaStopTransportCommand extends ApaCommand {
    static final String NAME = "stop_transport";

    ApaStopTransportCommand() {
        super(NAME);
    }
}
