/*
 * Builds the get_settings command; newResult reads its reply as an ApaGetSettingsCommandResult,
 * which turns the data into Settings.
 */
package com.samsung.android.sdk.professionalaudio;

/**
 * Asks the service for its settings.
 */
final class ApaGetSettingsCommand extends ApaCommand {
    static final String NAME = "get_settings";

    ApaGetSettingsCommand() {
        super(NAME);
    }

    @Override
    ApaCommandResult newResult(String reply) {
        return new ApaGetSettingsCommandResult(reply);
    }
}
