package com.samsung.android.sdk.professionalaudio;

/**
 * Asks the service for all its ports.
 */
final class ApaGetPortsCommand extends ApaCommand {
    static final String NAME = "get_ports";

    ApaGetPortsCommand() {
        super(NAME);
    }

    @Override
    ApaCommandResult newResult(String reply) {
        return new ApaGetPortsCommandResult(reply);
    }
}
