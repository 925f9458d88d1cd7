/*
 * Builds the disconnect_all control command, which carries only its name and no further arguments.
 */
package com.samsung.android.sdk.professionalaudio;

/**
 * Removes every connection.
 */
final class ApaDisconnectAllCommand extends ApaCommand {
    static final String NAME = "disconnect_all";

    ApaDisconnectAllCommand() {
        super(NAME);
    }
}
