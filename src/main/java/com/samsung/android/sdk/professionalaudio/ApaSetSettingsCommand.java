package com.samsung.android.sdk.professionalaudio;

/**
 * Stores the settings' default latency and USB control in the service.
 */
final class ApaSetSettingsCommand extends ApaCommand {
    static final String NAME = "set_settings";
    static final String KEY_DEFAULT_LATENCY = "defaultlatency";
    static final String KEY_USB_CONTROL = "usbcontrol";

    ApaSetSettingsCommand(SapaService.Settings settings) {
        super(NAME);
        addArgument(KEY_DEFAULT_LATENCY, settings.getDefaultLatency());
        addArgument(KEY_USB_CONTROL, settings.getUSBControl());
    }
}
