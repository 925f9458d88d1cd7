package com.samsung.android.sdk.professionalaudio;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 *
 * This class represents a client for audio I/O with SapaService.
 */
public final class SapaProcessor {

    /**
     * The interface Audio device control listener.
     */
    public interface AudioDeviceControlListener {
        /**
         * When the device to be controlled changes as the configuration of the audio device, the system calls this callback.
         *
         * @param controlStatus The current control status: SapaService.STATUS_ENABLED, USING: SapaService.STATUS_DISABLED, DISCONNECTED: SapaService.STATUS_DEVICE_NOT_FOUND
         * @param deviceType the device type SapaService.AUDIO_DEVICE_USB
         */
        void onControlChanged(int controlStatus, int deviceType);
    }

    /**
     * The interface Message listener.
     */
    public interface MessageListener {
        /**
         * The system calls this callback when a message is arrived to this processor.<br>
         * Call the SapaProcessor.setMessageListener() to set the message listener and activate this callback.
         *
         * @param type the type of the respond
         * @param message The message
         */

        void onMessageReceived(int type, String message);

        /**
         * The system calls this callback when a data is arrived to this processor.
         *
         * @param type the type of the respond
         * @param data A buffer containing the received data
         */
        void onDataReceived(int type, ByteBuffer data);
    }

    /**
     * The interface Status listener.
     */
    public interface StatusListener {
        /**
         * The system calls this callback when a sapa-plugin is forced to close.
         */
        void onKilled();
    }

    private final static int MAXIUM_OBJECT_COUNT_PER_PROCESS = 100;
    private final static String TAG = "SapaProcessor";
    private static int mObjectIdSeed = 0; // MAXIUM_OBJECT_COUNT_PER_PROCESS * pid
    private String mArgs;
    private String mPackageName;
    private String mPluginPackageName;
    private String mModuleFileName;

    private String mName;
    private String mJackClientName;

    private int mObjectId;
    private volatile int mRefCount;

    private StatusListener mStatusListener;

    /**
     * Instantiates a new Sapa processor without arguments.
     *
     * @param context The application context
     * @param sapaPluginInfo Information about a sapa-plugin
     * @param statusListener Status listener
     */
    public SapaProcessor(Context context, SapaPluginInfo sapaPluginInfo, StatusListener statusListener) {
        this(context, sapaPluginInfo, statusListener, null);
    }

    /**
     * Instantiates a new Sapa processor.
     *
     * @param context The application context
     * @param sapaPluginInfo Information about a sapa-plugin
     * @param statusListener Status listener
     * @param args Arguments for creating process
     */
    public SapaProcessor(Context context, SapaPluginInfo sapaPluginInfo, StatusListener statusListener, String args) {
        // Ids are seeded once per process from the pid times 100, so processors in different
        // processes draw from separate ranges. For example, pid 1234 gives a seed of 123400, and
        // the first processor gets id 123401.
        if (mObjectIdSeed == 0) {
            mObjectIdSeed = MAXIUM_OBJECT_COUNT_PER_PROCESS * android.os.Process.myPid();
        }

        // The pre-increment means the seed value itself is never handed out as an id. The id is
        // also embedded in the processor name below.
        mObjectId = ++mObjectIdSeed;
        mPackageName = context.getPackageName();
        // While the count is zero, every command method here returns false or null, does nothing,
        // or throws. The count is raised only through incRef().
        mRefCount = 0;

        // In this branch the module is "libwave.so" from the caller's own package, and the args
        // passed in are used. In the other branch the plugin's setup arguments replace args.
        if (sapaPluginInfo == null || "CUSTOM".equals(sapaPluginInfo.getName())) {
            mPluginPackageName = mPackageName;
            mArgs = args;
            mModuleFileName = "libwave.so";
        } else {
            mPluginPackageName = sapaPluginInfo.getPackageName();
            mModuleFileName = sapaPluginInfo.mModuleFileName;

            mArgs = sapaPluginInfo.mSetupArguments;

            // setPackage limits the broadcast to the plugin's package. The plugin is asked to
            // initialize before init() later sends init_client.
            Intent intent = new Intent();
            intent.setPackage(mPluginPackageName);
            intent.setAction(PluginManager.ACTION_INIT_PLUGIN);
            context.sendBroadcast(intent);
        }

        mStatusListener = statusListener;
        // The name has the form "<package>_<objectId>", for example "app_123401". It prefixes
        // every native command as "name!command". It also serves as the client name until init()
        // replaces it.
        mName = mPackageName + "_" + mObjectId;
        mJackClientName = mName;
    }

    /**
     * Activates the processor.
     *
     * @return true if the activate command succeeded, false otherwise
     */
    public synchronized boolean activate() {
        // The result stays at -1 when the count is zero, so false is returned without any native
        // call.
        int result = -1;

        if (mRefCount > 0) {
            result = SapaServiceInternal.native_sendCommand(mObjectId, mName + '!' + "activate");
        }

        return (result == 0);
    }

    /**
     * Deactivates the processor.
     *
     * @return true if the deactivate command succeeded, false otherwise
     */
    public synchronized boolean deactivate() {
        int result = -1;

        if (mRefCount > 0) {
            result = SapaServiceInternal.native_sendCommand(mObjectId, mName + '!' + "deactivate");
        }

        return (result == 0);
    }

    /**
     * Returns the new count. Commands reach the native side only while this count is above zero.
     */
    synchronized int decRef() {
        return --mRefCount;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    synchronized String getName() {
        return mName;
    }

    /**
     * Gets object id.
     *
     * @return the object id
     */
    synchronized int getObjectId() {
        return mObjectId;
    }

    /**
     * This is an exact match on "<client name>:<portName>", so it relies on the client name that
     * init() obtains. It returns null when the service is absent or no port matches.
     */
    public SapaPort getPort(String portName) {
        SapaServiceInternal sapaService = SapaServiceInternal.getInstance();
        if (sapaService == null)
            return null;

        Iterator<SapaPort> iterator = sapaService.getAllPort().iterator();
        while (iterator.hasNext()) {
            SapaPort port = iterator.next();
            if (port.getFullName().contentEquals(mJackClientName + ":" + portName))
                return port;
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the service is absent or no port carries this client's
     * prefix.
     */
    public List<SapaPort> getPorts() {
        SapaServiceInternal sapaService = SapaServiceInternal.getInstance();
        if (sapaService == null)
            return null;

        List<SapaPort> returnPorts = new ArrayList<SapaPort>();

        Iterator<SapaPort> iterator = sapaService.getAllPort().iterator();
        while (iterator.hasNext()) {
            SapaPort port = iterator.next();
            if (port.getFullName().startsWith(mJackClientName + ":"))
                returnPorts.add(port);
        }

        if (returnPorts.isEmpty())
            return null;
        else
            return returnPorts;
    }

    /**
     * Gets status listener.
     *
     * @return the status listener
     */
    StatusListener getStatusListener() {
        return mStatusListener;
    }

    /**
     * Returns the new count. A positive count enables activate(), queryData(),
     * sendCommandInternal() and sendStream().
     */
    synchronized int incRef() {
        return ++mRefCount;
    }

    /**
     * Init boolean.
     *
     * @return the boolean
     * @throws InstantiationException the instantiation exception
     */
    boolean init() throws InstantiationException {
        return init(mArgs);
    }

    /**
     * Init boolean.
     *
     * @param args the args
     * @return the boolean
     * @throws InstantiationException the instantiation exception
     */
    synchronized boolean init(String args) throws InstantiationException {
        // init_client must succeed before start_client is sent. Any failure from
        // sendCommandInternal, including a zero reference count, surfaces as
        // InstantiationException.
        try {
            sendCommandInternal("init_client" + ":" + mPluginPackageName + ":" + mModuleFileName, 0);
        } catch (IllegalArgumentException exception) {
            throw new InstantiationException("error in initialize client. please check the return value of your wave's init()");
        } catch (RuntimeException exception) {
            throw new InstantiationException("error in initialize client. please check the return value of your wave's init()");
        }

        // The trailing space separates the arguments. For example, args "-x 1" gives "start_client
        // -x 1", and null args send "start_client " alone.
        String command = "start_client ";
        if (args != null)
            command += args;

        try {
            sendCommandInternal(command, 0);

            try {
                // If this lookup throws, the error is swallowed and the client name built in the
                // constructor stays in use for port lookups.
                mJackClientName = SapaServiceInternal.native_getJackClientName(mName, mJackClientName, mObjectId);
            } catch (Throwable e) {
            }
        } catch (IllegalArgumentException exception) {
            throw new InstantiationException("error in initialize client. please check the return value of your wave's setUp()");
        } catch (RuntimeException exception) {
            throw new InstantiationException("error in initialize client. please check the return value of your wave's setUp()");
        }

        Log.i(TAG, "SapaProcessor was initialized.");
        return true;
    }

    boolean isJamMonitor () {
        // This is an exact comparison against one fixed package name.
        return mPackageName.equals("com.samsung.android.sdk.professionalaudio.utility.jammonitor");
    }

    /**
     * Queries data from a sapa-plugin.
     *
     * @param query the query
     * @param arg the argument
     * @return a ByteBuffer containing the requested data or null if the sapa-plugin has no data.
     */
    public synchronized ByteBuffer queryData(String query, int arg) {
        // A null query is rejected only when the count is positive; otherwise null is returned.
        // The returned view is read-only but shares its content with the buffer returned natively.
        if (mRefCount > 0) {
            if (query == null) {
                throw new IllegalArgumentException("The query parameter is null");
            }

            ByteBuffer bb = SapaServiceInternal.native_request(mObjectId, query, arg, 0L);

            if (bb != null) {
                return bb.asReadOnlyBuffer();
            }
        }
        return null;
    }

    /**
     * Sends a control command to a sapa-plugin.
     *
     * @param command the command
     */
    public void sendCommand(String command) {
        sendCommandInternal(command, 0);
    }

    /**
     * The listener is kept by the service and keyed by this processor's object id.
     */
    public final void setMessageListener(MessageListener messageListener) {
        SapaServiceInternal sapaServiceInternal = SapaServiceInternal.getInstance();
        sapaServiceInternal.setClientMessageListener(getObjectId(), messageListener);
    }

    /**
     * Sets audio device control listener.
     *
     * @param listener the AudioDeviceControlListener
     */
    public void setAudioDeviceControlListener(AudioDeviceControlListener listener) {
        SapaServiceInternal sapaServiceInternal = SapaServiceInternal.getInstance();
        sapaServiceInternal.setClientAudioDeviceControlListener(getObjectId(), listener);
    }

    /**
     * Sets status listener.
     *
     * @param listener the StatusListener
     */
    public void setStatusListener(StatusListener listener) {
        SapaServiceInternal sapaServiceInternal = SapaServiceInternal.getInstance();
        sapaServiceInternal.setClientStatusListener(getObjectId(), listener);
    }

    /**
     * Send command.
     *
     * @param command the command
     * @param streamID stream identifier
     */
    void sendCommand(String command, int streamID) {
        sendCommandInternal(command, streamID);
    }

    /**
     * Send command internal boolean.
     *
     * @param command the command
     * @param streamID stream identifier
     * @return the boolean
     */
    synchronized boolean sendCommandInternal(String command, int streamID) {
        // Null and empty commands are checked only while the count is positive. Any non-zero
        // result, including the untouched -1 when the count is zero, throws RuntimeException
        // instead of returning false.
        int result = -1;

        if (mRefCount > 0) {
            if (command == null) {
                throw new IllegalArgumentException("fail to send a command. The command is null.");
            } else if (command.isEmpty()) {
                throw new IllegalArgumentException("fail to send a command. The command is empty.");
            }

            // The form is "<name>!<command>", for example "app_123401!start_client -x 1".
            result = SapaServiceInternal.native_sendCommand(mObjectId, mName + '!' + command);
        }

        if (result == 0)
            return true;

        throw new RuntimeException("fail to send a command[" + command + "]. Maybe error in your SapaProcessor");
    }

    /**
     * Send audio data for a stream.
     *
     * @param stream the stream
     * @param streamID stream identifier
     */
    public synchronized void sendStream(ByteBuffer stream, int streamID) {
        // Only direct buffers are accepted, and they are checked before the native call. When the
        // count is zero, the else branch throws.
        if (mRefCount > 0) {
            int result;
            if (stream == null) {
                throw new IllegalArgumentException("fail to send a command. The stream is null.");
            } else if (stream.isDirect() == false) {
                throw new IllegalArgumentException("fail to send a command. The stream is NOT direct buffer.");
            }

            try {
                //Try directly setting this byte buffer to client at first
                result = SapaServiceInternal.native_sendStream(mObjectId, mName, stream, streamID);
                // This RuntimeException is not caught by the UnsatisfiedLinkError handler below,
                // so it reaches the caller.
                if (result != 0) {
                    throw new RuntimeException("fail to send a stream. Please check the processing module's return value.");
                }
            } catch (UnsatisfiedLinkError e) {
                // Fallback: send the stream as a hex-encoded command
                // A direct buffer has no backing array, so its remaining bytes are copied out.
                byte[] input = new byte[stream.remaining()];
                stream.duplicate().get(input);

                // When the native stream call is not linked, the bytes go out as a command
                // "stream:<id>:" followed by two lowercase hex digits per byte. For example, id 3
                // with bytes 0x0A, 0xFF gives "stream:3:0aff".
                StringBuffer sb = new StringBuffer(String.format(
                        Locale.ENGLISH, "stream" + ":%d:", streamID));

                for (byte inputValue : input)
                    sb.append(String.format("%02x", inputValue));

                try {
                    // The command goes through sendCommandInternal, so its checks and its
                    // RuntimeException apply. Any failure is rethrown with a generic message.
                    sendCommand(sb.toString(), streamID);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    throw new RuntimeException("fail to send a stream. Maybe error in your SapaProcessor");
                }
            }
        } else {
            throw new RuntimeException("fail to send a stream. Maybe error in your SapaProcessor");
        }
    }

    /**
     * Sets bypass enabled.
     *
     * @param enabled the enabled
     */
    public synchronized void setByPassEnabled (boolean enabled) {
        // When the count is zero nothing is sent. The method always returns normally.
        if (mRefCount > 0) {
            if (enabled) {
                SapaServiceInternal.native_sendCommand(mObjectId, mName + '!' + "setbypassenabledtrue");
            } else {
                SapaServiceInternal.native_sendCommand(mObjectId, mName + '!' + "setbypassenabledfalse");
            }
        }
        return;
    }

    /**
     * Sets transport enabled.
     *
     * @param enable the enable
     */
    public synchronized void setTransportEnabled(boolean enable) {
        // Sends "enable_sync" or "disable_sync" when the count is positive. Every path returns
        // normally, whatever the native result.
        if (mRefCount > 0) {
            if (enable) {
                if (SapaServiceInternal.native_sendCommand(mObjectId, mName + '!' + "enable_sync") == 0) {
                    return;
                }
            } else {
                if (SapaServiceInternal.native_sendCommand(mObjectId, mName + '!' + "disable_sync") == 0) {
                    return;
                }
            }
        }

        return;
    }
}
