package com.samsung.android.sdk.professionalaudio;

/**
 * Connects a source port to a destination port, both by full name.
 */
class ApaConnectCommand extends ApaCommand {
    static final String NAME = "connect";
    static final String KEY_SOURCE = "source";
    static final String KEY_DESTINATION = "destination";

    ApaConnectCommand() {
        this(NAME);
    }

    ApaConnectCommand(String name) {
        super(name);
    }

    ApaConnectCommand put(String source, String destination) {
        addArgument(KEY_SOURCE, source);
        addArgument(KEY_DESTINATION, destination);
        return this;
    }
}
