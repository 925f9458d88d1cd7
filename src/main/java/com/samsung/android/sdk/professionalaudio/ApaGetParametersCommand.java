/*
 * Builds the get_parameters command; newResult reads its reply as an
 * ApaGetParametersCommandResult, which turns the data into Parameters.
 */
package com.samsung.android.sdk.professionalaudio;

/**
 * Asks the started service for its parameters.
 */
final class ApaGetParametersCommand extends ApaCommand {
    static final String NAME = "get_parameters";

    ApaGetParametersCommand() {
        super(NAME);
    }

    @Override
    ApaCommandResult newResult(String reply) {
        return new ApaGetParametersCommandResult(reply);
    }
}
