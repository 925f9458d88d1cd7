/*
 * Builds set_transport_position from chained setters, each appending one object in call order:
 * setBar(3).setBeat(2).setTick(1) gives [{"command":…},{"bar":3},{"beat":2},{"tick":1}].
 */
package com.samsung.android.sdk.professionalaudio;

/**
 * Moves the transport to a bar, beat and tick.
 */
final class ApaSetTransportPositionCommand extends ApaCommand {
    static final String NAME = "set_transport_position";
    static final String KEY_BAR = "bar";
    static final String KEY_BEAT = "beat";
    static final String KEY_TICK = "tick";

    ApaSetTransportPositionCommand() {
        super(NAME);
    }

    /**
     * Calling a setter twice appends a second {"bar"} object rather than replacing the first.
     */
    ApaSetTransportPositionCommand setBar(int bar) {
        addArgument(KEY_BAR, bar);
        return this;
    }

    ApaSetTransportPositionCommand setBeat(int beat) {
        addArgument(KEY_BEAT, beat);
        return this;
    }

    ApaSetTransportPositionCommand setTick(int tick) {
        addArgument(KEY_TICK, tick);
        return this;
    }
}
