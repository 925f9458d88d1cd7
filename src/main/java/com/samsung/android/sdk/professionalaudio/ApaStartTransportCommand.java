/*
 * Builds the start_transport command, which carries only its name.
 */
package com.samsung.android.sdk.professionalaudio;

/**
 * Starts the transport rolling.
 */
final class ApaStartTransportCommand extends ApaCommand {
    static final String NAME = "start_transport";

    ApaStartTransportCommand() {
        super(NAME);
    }
}
