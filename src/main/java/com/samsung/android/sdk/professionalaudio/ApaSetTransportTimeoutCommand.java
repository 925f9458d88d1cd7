/*
 * Builds set_transport_timeout with the seconds as a double under "timeout"; a NaN or infinite
 * value makes addArgument throw IllegalArgumentException.
 */
package com.samsung.android.sdk.professionalaudio;

/**
 * Sets the transport's timeout, in seconds.
 */
final class ApaSetTransportTimeoutCommand extends ApaCommand {
    static final String NAME = "set_transport_timeout";
    static final String KEY_TIMEOUT = "timeout";

    ApaSetTransportTimeoutCommand(double timeoutInSecond) {
        super(NAME);
        addArgument(KEY_TIMEOUT, timeoutInSecond);
    }
}
