package com.samsung.android.sdk.professionalaudio;

/**
 * Asks whether a USB audio device is attached. The service answers RETURN_SUPPORT when one is and
 * RETURN_NOT_SUPPORT when none is, so the result() of the reply is the answer.
 */
final class ApaIsAudioUsbDeviceAttachedCommand extends ApaCommand {
    static final String NAME = "is_audio_usb_device_attached";

    ApaIsAudioUsbDeviceAttachedCommand() {
        super(NAME);
    }
}
