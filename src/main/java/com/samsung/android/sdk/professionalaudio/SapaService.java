package com.samsung.android.sdk.professionalaudio;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * This class represents the Sapa service. It has the utility functions and does jack control by using JNI.<br>
 *
 */
public final class SapaService {
    // For AudioUSBDeviceControl
    /**
     * The USB Audio device not found.
     * */
    public static final int STATUS_DEVICE_NOT_FOUND = 2;
    /**
     * The USB Audio device is disabled.
     * */
    public static final int STATUS_DISABLED = 0;
    /**
     * The USB Audio device is enabled.
     * */
    public static final int STATUS_ENABLED = 1;

    // For AudioUSBDeviceControl
    /**
     * The USB audio device
     * */
    public static final int AUDIO_DEVICE_USB = 1;

    /**
     * Bitmask to use the default(Mid) latency.
     */
    public static final int START_PARAM_DEFAULT_LATENCY = 0x0;
    /**
     * Bitmask for the start() method to use the low latency.
     */
    public static final int START_PARAM_LOW_LATENCY = 0x1;
    /**
     * Bitmask the start() method to use the mid latency.
     */
    public static final int START_PARAM_MID_LATENCY = 0x2;
    /**
     * Bitmask for the start() method to use the high latency.
     */
    public static final int START_PARAM_HIGH_LATENCY = 0x4;

    /**
     * Bitmask for the start() method to use dummy audio I/O.
     */
    public static final int START_PARAM_USE_DUMMY = 0x10;

    /**
     * Bitmask for the start() method to use no audio input.
     */
    public static final int START_PARAM_EXCEPT_CAPTURE = 0x20;

    /**
     * This bit is not public. start() accepts it in the validity check and adds it itself when the
     * settings select USB_USE_SAPA and a USB device is attached.
     */
    static final int START_PARAM_JACK_USE_USB = 0x40;

    /**
     * This field is shared by all SapaService objects. Each constructor call reassigns it from
     * SapaServiceInternal.getInstance().
     */
    static SapaServiceInternal mInstance;

    /**
     *
     * The Parameters about Sapa settings
     *
     */
    public final static class Parameters {

        /**
         * Low Latency for the SapaService
         */
        public static final String LATENCY_LOW = "low";
        /**
         * Mid Latency for the SapaService
         */
        public static final String LATENCY_MID = "mid";
        /**
         * High Latency for the SapaService
         */
        public static final String LATENCY_HIGH = "high";

        public static final int BUFFER_SIZE_240 = 240;
        public static final int BUFFER_SIZE_480 = 480;
        public static final int BUFFER_SIZE_960 = 960;

        public static final int SAMPLE_RATE_44100 = 44100;
        public static final int SAMPLE_RATE_48000 = 48000;

        private int mUSBAudioDeviceControlStatus;
        private int mAvailableSapaProcessorCount;
        private int mBufferSize;
        private String mLatency;
        private int mSampleRate;

        /**
         * The status reads DEVICE_NOT_FOUND until setUSBAudioControl() changes it.
         */
        public Parameters() {
            mUSBAudioDeviceControlStatus = STATUS_DEVICE_NOT_FOUND;
        }

        /**
         * Gets audio device control status.
         *
         * @param deviceType the device type
         * @return the status
         */
        public int getAudioDeviceControlStatus(int deviceType) {
            // Only USB is tracked. Any other device type reports DEVICE_NOT_FOUND.
            if (deviceType == AUDIO_DEVICE_USB) {
                return mUSBAudioDeviceControlStatus;
            }

            return STATUS_DEVICE_NOT_FOUND;
        }

        /**
         * Gets the number of available processors
         *
         * @return the available processor count
         */
        public int getAvailableSapaProcessorCount() {
            return mAvailableSapaProcessorCount;
        }

        /**
         * Get current buffer size
         *
         * @return the buffer size
         * @see #BUFFER_SIZE_240
         * @see #BUFFER_SIZE_480
         * @see #BUFFER_SIZE_960
         */
        public int getBufferSize() {
            return mBufferSize;
        }

        /**
         * Get current latency
         *
         * @return the latency
         * @see #LATENCY_HIGH
         * @see #LATENCY_MID
         * @see #LATENCY_LOW
         */
        public String getLatency() {
            return mLatency;
        }

        /**
         * Get current sample rate
         *
         * @return the sample rate
         * @see #SAMPLE_RATE_44100
         * @see #SAMPLE_RATE_48000
         */
        public int getSampleRate() {
            return mSampleRate;
        }

        void setAvailableSapaProcessorCount(int count) {
            mAvailableSapaProcessorCount  = count;
        }

        void setBufferSize(int bufferSize) {
            mBufferSize = bufferSize;
        }

        /**
         * Null or unrecognized strings leave the stored latency unchanged. A stored value is
         * always one of the three constants, or null before any accepted call.
         */
        void setLatency(String latency) {
            if (latency == null)
                return;

            if (latency.contentEquals(LATENCY_HIGH))
                mLatency = LATENCY_HIGH;
            else if (latency.contentEquals(LATENCY_MID))
                mLatency = LATENCY_MID;
            else if (latency.contentEquals(LATENCY_LOW))
                mLatency = LATENCY_LOW;
        }

        void setSampleRate(int sampleRate) {
            mSampleRate = sampleRate;
        }

        /**
         * Only two inputs change the status. DEVICE_NOT_FOUND stores DISABLED, and ENABLED stores
         * ENABLED. Any other value, including DISABLED, keeps the previous status.
         */
        void setUSBAudioControl(int USBControl) {
            if (USBControl == STATUS_DEVICE_NOT_FOUND) {
                mUSBAudioDeviceControlStatus = STATUS_DISABLED;
            } else if (USBControl == STATUS_ENABLED) {
                mUSBAudioDeviceControlStatus = STATUS_ENABLED;
            }
        }
    }

    /**
     *
     * The Settings about Sapa settings
     *
     */
    final static class Settings {
        /**
         * Set the default latency as Mid
         *
         * @see #setDefaultLatency(int)
         * @see #getDefaultLatency()
         */
        public final static int DEFAULT_LATENCY_MID = 0;
        /**
         * Set the default latency as High
         *
         * @see #setDefaultLatency(int)
         * @see #getDefaultLatency()
         */
        public final static int DEFAULT_LATENCY_HIGH = 1;
        /**
         * Set the default latency as Low
         *
         * @see #setDefaultLatency(int)
         * @see #getDefaultLatency()
         */
        public final static int DEFAULT_LATENCY_LOW = 2;

        /**
         * Set the Sapa service to ask for whether to use USB audio device as Sapa native or Android's device
         *
         * @see #setUSBControl(int)
         * @see #getUSBControl()
         */
        public final static int USB_ASK_ALWAYS = 0;
        /**
         * Set the Sapa service to use Sapa native services with USB audio device automatically
         *
         * @see #setUSBControl(int)
         * @see #getUSBControl()
         */
        public final static int USB_USE_SAPA = 1;
        /**
         * Set the Sapa service to use Android audio services with USB audio device automatically
         *
         * @see #setUSBControl(int)
         * @see #getUSBControl()
         */
        public final static int USB_USE_ANDROID = 2;

        private int mDefaultLatency;
        private int mUSBControl;

        /**
         * Both fields start at 0, so a new Settings reads DEFAULT_LATENCY_MID and USB_ASK_ALWAYS.
         */
        public Settings() {
        }

        /**
         * Gets default latency
         *
         * @return the int
         * @see #setDefaultLatency
         * @see #DEFAULT_LATENCY_HIGH
         * @see #DEFAULT_LATENCY_MID
         * @see #DEFAULT_LATENCY_LOW
         */
        public int getDefaultLatency() {
            return mDefaultLatency;
        }

        /**
         * Get USB control
         *
         * @return the int
         * @see #setUSBControl
         * @see #USB_ASK_ALWAYS
         * @see #USB_USE_ANDROID
         * @see #USB_USE_SAPA
         */
        public int getUSBControl() {
            return mUSBControl;
        }

        /**
         * Sets the default latency for the Sapa.
         * It is used by {@link SapaService#start(int)} when no latency bit is given.
         *
         * @param defaultLatency the latency for the Sapa processor
         * @see #getDefaultLatency
         * @see #DEFAULT_LATENCY_HIGH
         * @see #DEFAULT_LATENCY_MID
         * @see #DEFAULT_LATENCY_LOW
         */
        public void setDefaultLatency(int defaultLatency) {
            // Values other than the three constants are ignored without error, so start() only
            // ever sees a known default.
            if (defaultLatency == DEFAULT_LATENCY_LOW || defaultLatency == DEFAULT_LATENCY_MID || defaultLatency == DEFAULT_LATENCY_HIGH)
                mDefaultLatency = defaultLatency;
        }

        /**
         * Set USB control flag
         *
         * @param control the control
         * @see #getUSBControl
         * @see #USB_ASK_ALWAYS
         * @see #USB_USE_ANDROID
         * @see #USB_USE_SAPA
         */
        public void setUSBControl(int control) {
            // Unknown control values are ignored without error, and the previous value stays.
            if (control == USB_USE_ANDROID || control == USB_USE_SAPA || control == USB_ASK_ALWAYS)
                mUSBControl = control;
        }
    }

    /**
     * Instantiates a new Sapa service.
     *
     * @throws InstantiationException if calling a Sapa.initialize(Application) is not preceded.
     */
    public SapaService() throws InstantiationException {
        // Sapa.initialize() must have run first. Otherwise no SapaService can be built, and
        // mInstance keeps whatever an earlier instance stored.
        if (Sapa.mIsInitialized == false) {
            throw new InstantiationException(
                    "Sapa is NOT initialized - Need to call Sapa.initialize()");
        }
        mInstance = SapaServiceInternal.getInstance();
    }

    /**
     * Connect.
     *
     * @param src the source port
     * @param dst the destination port
     */
    public void connect(SapaPort src, SapaPort dst) {
        // Both ports must be non-null, because their full names are read before the connection is
        // built. Connecting is logged through SapaLog; disconnecting is not.
        SapaLog.insertLog(new Sapa(), Sapa.getContext(), "connect");
        mInstance.connect(new SapaPortConnection(src.getFullName(), dst.getFullName()));
    }

    /**
     * Connect.
     *
     * @param connection the connection
     */
    public void connect(SapaPortConnection connection) {
        SapaLog.insertLog(new Sapa(), Sapa.getContext(), "connect");
        mInstance.connect(connection);
    }

    /**
     * Disconnect.
     *
     * @param src the source port
     * @param dst the destination port
     */
    public void disconnect(SapaPort src, SapaPort dst) {
        mInstance.disconnect(new SapaPortConnection(src.getFullName(), dst.getFullName()));
    }

    /**
     * Disconnect.
     *
     * @param connection the connection
     */
    public void disconnect(SapaPortConnection connection) {
        mInstance.disconnect(connection);
    }

    /**
     * Disconnects all connections.
     *
     */
    public void disconnectAllConnection() {
        mInstance.disconnectAllConnection();
    }

    /**
     * Gets all connection.
     *
     * @return the all connection
     */
    public List<SapaPortConnection> getAllConnection() {
        return mInstance.getAllConnection();
    }

    /**
     * Gets all plugin.
     *
     * @return the all plugin
     */
    @Deprecated
    public List<SapaPluginInfo> getAllPlugin() {
        return mInstance.getAllPlugin();
    }

    /**
     * Retrieves all ports.
     *
     * @return the list
     */
    public List<SapaPort> getAllPort() {
        return mInstance.getAllPort();
    }

    /**
     * This is an exact match on "loopback:<portName>". It returns null when there is no instance
     * or no match.
     */
    public SapaPort getLoopbackPort(String portName) {
        if (mInstance == null)
            return null;

        Iterator<SapaPort> iterator = mInstance.getAllPort().iterator();
        while (iterator.hasNext()) {
            SapaPort port = iterator.next();
            if (port.getFullName().contentEquals("loopback:" + portName))
                return port;
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when no port starts with "loopback:".
     */
    public List<SapaPort> getLoopbackPorts() {
        if (mInstance == null)
            return null;

        List<SapaPort> returnPorts = new ArrayList<SapaPort>();

        Iterator<SapaPort> iterator = mInstance.getAllPort().iterator();
        while (iterator.hasNext()) {
            SapaPort port = iterator.next();
            if (port.getFullName().startsWith("loopback:"))
                returnPorts.add(port);
        }

        if (returnPorts.isEmpty())
            return null;
        else
            return returnPorts;
    }

    /**
     * Gets parameters.
     *
     * @return the parameters
     */
    public Parameters getParameters() {
        return mInstance.getParameters();
    }

    /**
     * Gets settings.
     *
     * @return the settings
     */
    Settings getSettings() {
        return mInstance.getSettings();
    }

    /**
     * Names starting with the system capture or playback prefixes are never returned. Otherwise
     * the first port named "in:<portName>" or "out:<portName>" in getAllPort() order wins.
     */
    public SapaPort getSystemPort(String portName) {
        if (mInstance == null)
            return null;

        if (portName == null)
            return null;

        if (portName.startsWith("__system_capture_") == true)
            return null;

        if (portName.startsWith("__system_playback_") == true)
            return null;

        Iterator<SapaPort> iterator = mInstance.getAllPort().iterator();
        while (iterator.hasNext()) {
            SapaPort port = iterator.next();
            if (port.getFullName().contentEquals("in:" + portName))
                return port;

            if (port.getFullName().contentEquals("out:" + portName))
                return port;
        }

        return null;
    }

    /**
     * Only "in:" and "out:" ports are kept, minus the "__system_capture_" and "__system_playback_"
     * ones. An empty result comes back as null.
     */
    public List<SapaPort> getSystemPorts() {
        if (mInstance == null)
            return null;

        List<SapaPort> returnPorts = new ArrayList<SapaPort>();

        Iterator<SapaPort> iterator = mInstance.getAllPort().iterator();
        while (iterator.hasNext()) {
            SapaPort port = iterator.next();
            if (port.getFullName().startsWith("in:") == false
                    && port.getFullName().startsWith("out:") == false)
                continue;

            if (port.getFullName().startsWith("in:__system_capture_") == true)
                continue;

            if (port.getFullName().startsWith("out:__system_playback_") == true)
                continue;

            returnPorts.add(port);
        }

        if (returnPorts.isEmpty())
            return null;
        else
            return returnPorts;
    }

    /**
     * Reports false when no internal instance exists instead of throwing.
     */
    boolean isAudioUSBDeviceAttached() {
        if (mInstance == null) {
            return false;
        }
        return mInstance.isAudioUSBDeviceAttached();
    }

    /**
     * Checks whether the port is available.
     *
     * @param targetPort a port to search for.
     * @return true if the port is found, false otherwise
     */
    public boolean isAvailablePort(SapaPort targetPort) {
        // Unlike the lookups above, a null argument throws here. Matching uses SapaPort.equals
        // over every current port.
        if (targetPort == null) {
            throw new IllegalArgumentException("argument port is null");
        }

        for (SapaPort port : mInstance.getAllPort()) {
            if (port.equals(targetPort)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is started boolean.
     *
     * @return the boolean
     */
    public boolean isStarted() {
        return mInstance.isStarted();
    }

    /**
     * Register a processor to the Sapa.<br>
     * This is same as register(processor, true).
     *
     * @param processor the processor
     * @throws InstantiationException the instantiation exception
     * @see #register(SapaProcessor, boolean)
     */
    public void register(SapaProcessor processor) throws InstantiationException {
        SapaLog.insertLog(new Sapa(), Sapa.getContext(), "register");
        // This is the same as register(processor, true); the processor starts immediately.
        mInstance.register(processor, true);
    }

    /**
     * Register a processor to the Sapa.<br>
     *
     * @param processor the processor
     * @param startImmediately true if start immediately
     * @throws InstantiationException the instantiation exception
     */
    public void register(SapaProcessor processor, boolean startImmediately)
            throws InstantiationException {
        SapaLog.insertLog(new Sapa(), Sapa.getContext(), "register");
        mInstance.register(processor, startImmediately);
    }

    /**
     * Sets audio usb device attached.
     *
     * @param flag the flag
     * @return the boolean
     */
    boolean setAudioUSBDeviceAttached(boolean flag) {
        if (mInstance == null) {
            return false;
        }
        return mInstance.setAudioUSBDeviceAttached(flag);
    }

    /**
     * Sets global latency setting value changed.
     *
     * @param value the value
     */
    void setGlobalLatencySettingValueChanged(int value) {
        if (mInstance != null) {
            mInstance.setGlobalLatencySettingValueChanged(value);
        }
    }

    /**
     * Sets global usb setting value changed.
     *
     * @param value the value
     */
    void setGlobalUSBSettingValueChanged(int value) {
        if (mInstance != null) {
            mInstance.setGlobalUSBSettingValueChanged(value);
        }
    }

    /**
     * Sets power saving enabled.
     *
     * @param flag the flag
     * @return the boolean
     */
    public boolean setPowerSavingEnabled(boolean flag) {
        if (mInstance == null) {
            return false;
        }
        return mInstance.setPowerSavingEnabled(flag);
    }

    /**
     * Sets settings.
     *
     * @param settings the settings
     */
    void setSettings(Settings settings) {
        mInstance.setSettings(settings);
    }

    /**
     * Sets transport frame.
     *
     * @param frame the frame
     */
    public void setTransportFrame(int frame) {
        mInstance.setTransportFrame(frame);
    }

    /**
     * Sets transport position.
     *
     * @param bar the bar
     * @param beat the beat
     * @param tick the tick
     */
    public void setTransportPosition(int bar, int beat, int tick) {
        mInstance.setTransportPosition(bar, beat, tick);
    }

    /**
     * Sets transport timeout.
     *
     * @param timeoutInSecond the timeout
     */
    public void setTransportTimeout(double timeoutInSecond) {
        mInstance.setTransportTimeout(timeoutInSecond);
    }

    /**
     * Sets use usb enabled.
     *
     * @param flag the flag
     * @return the boolean
     */
    boolean setUseUSBEnabled(boolean flag) {
        if (mInstance == null) {
            return false;
        }
        return mInstance.setUseUSBEnabled(flag);
    }

    /**
     * Starts the Sapa with the given start parameters.
     *
     * @param startParam the start param
     */
    public void start(int startParam) {
        SapaLog.insertLog(new Sapa(), Sapa.getContext(), "Start");

        /*
         * To identify invalid input value.
         */
        if (((startParam & (START_PARAM_MID_LATENCY | START_PARAM_LOW_LATENCY
                | START_PARAM_HIGH_LATENCY | START_PARAM_EXCEPT_CAPTURE
                | START_PARAM_USE_DUMMY | START_PARAM_JACK_USE_USB)) != startParam)) {

            // Any bit outside the six known flags (mask 0x77), such as 0x8 or 0x100, is rejected.
            // Several latency bits together, such as 0x3, still pass.
            throw new IllegalArgumentException("invalid argument");
        }

        /*
         * Using global setting
         */
        Settings settings = getSettings();
        if (settings != null) {
            // A latency bit from the settings is added only when the caller gave none, so explicit
            // bits take priority. For example, START_PARAM_USE_DUMMY (0x10) with a high default
            // becomes 0x14. Without settings no latency bit is added.
            if ((startParam & (START_PARAM_MID_LATENCY | START_PARAM_LOW_LATENCY | START_PARAM_HIGH_LATENCY)) == 0x0) {
                int defaultLatency = settings.getDefaultLatency();
                switch (defaultLatency) {
                    case Settings.DEFAULT_LATENCY_HIGH:
                        startParam |= START_PARAM_HIGH_LATENCY;
                        break;
                    case Settings.DEFAULT_LATENCY_LOW:
                        startParam |= START_PARAM_LOW_LATENCY;
                        break;
                    case Settings.DEFAULT_LATENCY_MID:
                        startParam |= START_PARAM_MID_LATENCY;
                        break;
                    default:
                        // Any other stored value falls back to mid latency.
                        startParam |= START_PARAM_MID_LATENCY;
                        break;
                }
            }
        }

        // With USB_USE_SAPA and a USB device attached, the USB bit is added. For example, 0x2
        // becomes 0x42.
        if (settings != null && settings.getUSBControl() == Settings.USB_USE_SAPA && isAudioUSBDeviceAttached() == true) {
            startParam |= START_PARAM_JACK_USE_USB;
        }

        // The service is started before the ASK_CONTROL broadcast. Errors from the broadcast are
        // swallowed, so start() does not throw once the service has started.
        mInstance.start(startParam);

        if (settings != null && settings.getUSBControl() == Settings.USB_ASK_ALWAYS) {
            if (isAudioUSBDeviceAttached() == true) {
                if (Sapa.getContext() != null) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.samsung.android.sdk.professionalaudio.action.ASK_CONTROL");
                        Sapa.getContext().sendBroadcast(intent);
                    } catch (Throwable e) {

                    }
                }
            }
        }
    }

    /**
     * Start transport.
     */
    public void startTransport() {
        mInstance.startTransport();
    }

    /**
     * Stops the Sapa.
     *
     * @param isForceExit indicating whether a force-stop is used
     */
    public void stop(boolean isForceExit) {
        mInstance.stop(isForceExit);
    }

    /**
     * Stop transport.
     */
    public void stopTransport() {
        mInstance.stopTransport();
    }

    /**
     * Unregister.
     *
     * @param processor the processor
     */
    public void unregister(SapaProcessor processor) {
        mInstance.unregister(processor);
    }

}
