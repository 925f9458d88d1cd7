package com.samsung.android.sdk.professionalaudio;

/**
 * Removes the connection from a source port to a destination port, with the arguments of
 * ApaConnectCommand.
 */
final class ApaDisconnectCommand extends ApaConnectCommand {
    static final String NAME = "disconnect";

    ApaDisconnectCommand() {
        super(NAME);
    }
}
