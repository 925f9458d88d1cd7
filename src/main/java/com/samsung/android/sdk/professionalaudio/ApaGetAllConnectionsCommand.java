package com.samsung.android.sdk.professionalaudio;

/**
 * Asks the service for all connections between ports.
 */
final class ApaGetAllConnectionsCommand extends ApaCommand {
    static final String NAME = "get_all_connections";

    ApaGetAllConnectionsCommand() {
        super(NAME);
    }

    @Override
    ApaCommandResult newResult(String reply) {
        return new ApaGetAllConnectionsCommandResult(reply);
    }
}
