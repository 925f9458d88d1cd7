package com.samsung.android.sdk.professionalaudio;

/**
 * Tells the service whether a USB audio device is attached.
 */
final class ApaUpdateUsbDeviceInfoCommand extends ApaCommand {
    static final String NAME = "update_usb_device_info";
    static final String KEY_ATTACHED = "attached";

    ApaUpdateUsbDeviceInfoCommand() {
        super(NAME);
    }

    ApaUpdateUsbDeviceInfoCommand setAttached(boolean attached) {
        addArgument(KEY_ATTACHED, attached);
        return this;
    }
}
