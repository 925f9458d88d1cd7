/*
 * Singleton bridge between the Java audio API and a native audio service reached through JNI.
 * Control requests become JSON strings, either written inline or produced by ApaCommand objects,
 * and go through native_sendControlCommand; the returned status string is wrapped in a result
 * object. Processors are kept in a map guarded by mClientLock, and each one gets a native client
 * and a native setup bound to a weak reference of this service. The static post...FromNative
 * methods turn that weak reference and the event codes into Messages for EventHandler, which calls
 * the listener registered for the processor's object id. The service must be attached before any
 * processor other than a jam monitor can register.
 */
package com.samsung.android.sdk.professionalaudio;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"UseSparseArrays", "UseValueOf"})
final class SapaServiceInternal {

    private EventHandler mEventHandler;

    private static final String TAG = "SapaServiceFramework";

    static final String VERSION = "ProfessionalAudio_v2.1.3";
    // Packs the version digits in decimal, so 2*1000 + 1*100 + 3 gives 2103 for version 2.1.3.
    static final int SDK_VERSION_NUMBER = 2 * 1000 + 1 * 100 + 3 * 1;
    static final int MAJOR_VERSION_NUMBER = 2;
    static final int MINOR_VERSION_NUMBER = 1;
    static final int PATCH_VERSION_NUMBER = 3;
    static final int API_LEVEL = 1;

    static final int RETURN_OK = 0;
    static final int RETURN_ERROR = 1;
    static final int RETURN_SUPPORT = 2;
    static final int RETURN_NOT_SUPPORT = 3;

    // Created lazily inside getInstance, which holds the class lock, so at most one instance
    // exists.
    static private volatile SapaServiceInternal mInstance;

    /** package-private */
    static synchronized SapaServiceInternal getInstance() {
        // Every call logs the version string, including calls that return the existing instance.
        if (null == mInstance) mInstance = new SapaServiceInternal();

        Log.i(TAG, VERSION);
        return mInstance;
    }

    static native int native_getTargetAPILevel();

    // The looper is taken from whichever thread first calls getInstance, and every event is later
    // handled on that thread. If that thread has no looper, the main looper is used. If there is
    // no looper at all, the handler stays null and both post methods drop their events.
    private SapaServiceInternal() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
    }

    // Probes levels from 10 down to 1 and returns the first one for which the native check returns
    // 0. For example, if native returns 0 only for levels 1 to 4, the loop rejects 10 through 5
    // and returns 4. If no level passes, it still returns 1.
    static int getFrameworkVersionCode() {
        int i=0;
        for(i=10;i>0;i--)
        {
            if(native_isAPILevelAllowed(i)==0) {
                return i;
            }
        }
        return 1;
    }

    // Always returns true without asking native code; use getFrameworkVersionCode for the real
    // probe.
    static boolean isAPILevelAllowed(){
        return true;
    }

    static String getVersion(){
        return VERSION;
    }

    static int getApiLevel(){
        return API_LEVEL;
    }

    // Synchronized on this, so commands sent through execute run one at a time. The command's
    // newResult picks the concrete result class, which is what lets callers cast the result to the
    // type that matches the command.
    private synchronized ApaCommandResult execute(ApaCommand cmd) {
        return cmd.newResult(native_sendControlCommand(cmd.toJsonString()));
    }

    private boolean setPowerSavingPermissionEnabled(SapaProcessor aClient, boolean isEnabled) {
        try {
            // Builds an array of four single-key objects: command, clientname, isrunning (always
            // "true") and isenabled as the string "true" or "false". A JSONException while
            // building it makes the method return false without sending anything.
            JSONArray jsonArray= new JSONArray().put(new JSONObject().put("command", "setpowersavingpermissionenabled"))
                    .put(new JSONObject().put("clientname",aClient.getName()))
                    .put(new JSONObject().put("isrunning", "true"))
                    .put((isEnabled)? new JSONObject().put("isenabled", "true")
                                   : new JSONObject().put("isenabled", "false"));

            String status_string= native_sendControlCommand(jsonArray.toString());
            ApaCommandResult res = new ApaCommandResult(status_string);
            return res.result();
        } catch (JSONException e) {
            return false;
        }
    }

    // Enabling power saving sends pause_audio_path and disabling it sends resume_audio_path. The
    // native reply is ignored, so the method always returns true.
    public boolean setPowerSavingEnabled(boolean isEnabled) {
        native_sendControlCommand( isEnabled? "[{\"command\":\"pause_audio_path\"}]"
                                            : "[{\"command\":\"resume_audio_path\"}]");
        return true;
    }

    // The native reply is ignored, so the method always returns true whatever the device state.
    public boolean setUseUSBEnabled(boolean useUSB) {
        native_sendControlCommand( useUSB? "[{\"command\":\"use_usb_device\"}]"
                                         : "[{\"command\":\"dont_use_usb_device\"}]");
        return true;
    }

    // Only the three latency constants send a command; any other value sends nothing.
    void setGlobalLatencySettingValueChanged(int latencyValue) {
        if (latencyValue == SapaService.Settings.DEFAULT_LATENCY_HIGH) {
            native_sendControlCommand("[{\"command\":\"global_latency_setting_value_changed_high\"}]");
        } else if (latencyValue == SapaService.Settings.DEFAULT_LATENCY_MID) {
            native_sendControlCommand("[{\"command\":\"global_latency_setting_value_changed_mid\"}]");
        } else if (latencyValue == SapaService.Settings.DEFAULT_LATENCY_LOW) {
            native_sendControlCommand("[{\"command\":\"global_latency_setting_value_changed_low\"}]");
        }
    }

    // Values other than the two USB constants send nothing.
    public void setGlobalUSBSettingValueChanged(int usbSettingValue) {
        if (usbSettingValue == SapaService.Settings.USB_USE_SAPA) {
            native_sendControlCommand("[{\"command\":\"global_usb_setting_value_changed_sapa\"}]");
        } else if (usbSettingValue == SapaService.Settings.USB_USE_ANDROID) {
            native_sendControlCommand("[{\"command\":\"global_usb_setting_value_changed_android\"}]");
        }
    }

    // The priority is sent as a decimal string, so 5 becomes "5". Any nonzero native status
    // throws.
    public void start(int priority) {
        int ret = native_attachService(Integer.toString(priority));
        if (ret != 0) {
            throw new AndroidRuntimeException("Fail to start jack daemon");
        }
    }

    // Does nothing when Sapa has no context, because the detach call is keyed by the app's package
    // name.
    public void stop(boolean force) {
        if (Sapa.getContext() != null) {
            native_detachService(Sapa.getContext().getPackageName(), force);
        }
    }

    public boolean isStarted() {
        // A native status of 0 means the service is attached; any other value means it is not.
        if (native_isServiceAttached() == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public void register(SapaProcessor aClient, boolean isPowerSavingAllowed) throws InstantiationException {
        // A null client is ignored. A client whose object id is already in mClient also returns
        // early, so registering twice changes nothing.
        if (aClient == null) return;

        if (!isStarted() && !aClient.isJamMonitor()) {
            throw new InstantiationException("SapaService is not started yet");
        }

        synchronized (mClientLock) {
            if (mClient.containsKey(aClient.getObjectId())) return;

            String name = aClient.getName();
            /* 1. create the native client */
            int pid = native_newClient(name);

            if(pid != 0) {
                throw new InstantiationException("error in createClient : fail to fork new process");
            }

            try {
                /* 2. set relationship with this client and native process */
                pid = native_setup(new WeakReference<SapaServiceInternal>(this), name, aClient.getObjectId());

                if(pid != 0) {
                    throw new InstantiationException("fail to connect with the processing module process");
                }

                try {
                    /* 3. init */
                    aClient.incRef();
                    if (aClient.init()) {

                        if (aClient.getStatusListener() != null) {
                            // The status listener is stored before the client enters mClient, so
                            // kill events can be dispatched from the first moment of registration.
                            setClientStatusListener(aClient.getObjectId(), aClient.getStatusListener());
                        }

                        mClient.put(aClient.getObjectId(), aClient);
                        /* 4. set isPowerSavingAllowed */
                        if (isPowerSavingAllowed == false) setPowerSavingPermissionEnabled(aClient, false);
                        else setPowerSavingPermissionEnabled(aClient, true);
                    }
                } finally {
                    // Membership in mClient is the success flag. When init returns false or
                    // throws, the native setup is released here, before the outer block deletes
                    // the native client.
                    if(!mClient.containsKey(aClient.getObjectId())) {
                        native_release(aClient.getObjectId());
                    }
                }
            } finally {
                // This block also runs when native_setup fails, so the native client made by
                // native_newClient is deleted whenever registration did not finish.
                if (!mClient.containsKey(aClient.getObjectId())) {
                    pid = native_deleteClient(name);
                    if(pid !=0) {
                        Log.e(TAG, " fail to kill the processing module process");
                    }
                }
            }
        }
    }

    public void unregister(SapaProcessor aClient) {
        if (aClient == null) return;

        synchronized (mClientLock) {
            if (mClient.containsKey(aClient.getObjectId())) {
                // The client is removed from the map before the native teardown, so EventHandler
                // and printRegisteredClientList stop seeing it first.
                mClient.remove(aClient.getObjectId());
                aClient.decRef();
                String name = aClient.getName();
                // Each unregister probes native code again, up to ten calls. native_release is
                // only sent when the reported level is below 4, but native_deleteClient is always
                // sent.
                int frameworkVersionCode = getFrameworkVersionCode();
                if(frameworkVersionCode < 4) {
                    native_release(aClient.getObjectId());
                }
                native_deleteClient(name);
            }
        }
    }

    // A later call for the same id replaces the earlier listener. A null listener can be stored,
    // and EventHandler skips it.
    final void setClientMessageListener(Integer _objectID, SapaProcessor.MessageListener l) {
        synchronized (mClientMessageListenerLock) {
            mClientMessageListener.put(_objectID, l);
        }
    }

    void setClientStatusListener(Integer _objectID, SapaProcessor.StatusListener l) {
        synchronized (mClientStatusListenerLock) {
            mClientStatusListener.put(_objectID, l);
        }
    }

    void setClientAudioDeviceControlListener(Integer _objectID, SapaProcessor.AudioDeviceControlListener l) {
        synchronized (mClientAudioDeviceControlListenerLock) {
            mClientAudioDeviceControlListener.put(_objectID, l);
        }
    }

    void printRegisteredClientList() {
        Log.d(TAG, "******** SapaProcessor list ********");
        // Holds the client lock while logging, so register and unregister wait until the list has
        // been printed.
        synchronized (mClientLock) {
            for (Integer cur : mClient.keySet()) {
                Log.d(TAG, mClient.get(cur).getName());
            }
        }
        Log.d(TAG, "************************************");
    }

    List<SapaPluginInfo> getAllPlugin() {
        // Returns null when Sapa has no context; otherwise a new PluginManager is built on each
        // call.
        if (Sapa.getContext() == null) return null;

        PluginManager p = new PluginManager(Sapa.getContext());
        return p.getPluginList();
    }

    public List<SapaPort> getAllPort() {
        List<SapaPort> ret = new ArrayList<SapaPort>();

        ApaCommand cmd = new ApaGetPortsCommand();
        // When the command fails or reports no ports, the result is an empty list, never null.
        ApaGetPortsCommandResult res = (ApaGetPortsCommandResult)execute(cmd);
        if (res.result()) {
            List<ApaGetPortsCommandResult.OnePort> list = res.getPorts();
            if (null != list) {
                for (ApaGetPortsCommandResult.OnePort one : list) {
                    // An input port is one that signal enters connections from, so it is typed as
                    // an output here.
                    ret.add(new SapaPort(one.getPort(),
                            (one.isMidiPort()? SapaPort.SIGNAL_TYPE_MIDI : SapaPort.SIGNAL_TYPE_AUDIO),
                            (one.isInputPort()? SapaPort.INOUT_TYPE_OUT : SapaPort.INOUT_TYPE_IN)));
                }
            }
        }

        return ret;
    }

    public List<SapaPortConnection> getAllConnection() {
        List<SapaPortConnection> ret = new ArrayList<SapaPortConnection>();

        // Ports and connections come from two separate native queries, so a port that changes
        // between them may not be found in the list.
        List<SapaPort> list = getAllPort();
        ApaCommand cmd = new ApaGetAllConnectionsCommand();
        ApaGetAllConnectionsCommandResult res = (ApaGetAllConnectionsCommandResult)execute(cmd);
        if (res.result()) {
            List<ApaGetAllConnectionsCommandResult.OneConnection> cl = res.getConnections();
            if (null != cl) {
                for (ApaGetAllConnectionsCommandResult.OneConnection one : cl) {
                    String input = one.getInput();
                    String output = one.getOutput();
                    SapaPort src = null;
                    SapaPort dst = null;
                    // Each connection's input is matched to the source port and its output to the
                    // destination port by full name. A name that matches no port leaves that side
                    // null. If several ports share a full name, the last match wins.
                    for (SapaPort p : list) {
                        if (p.getFullName().contentEquals(input)) {
                            src = p;
                        }
                        if (p.getFullName().contentEquals(output)) {
                            dst = p;
                        }
                    }
                    ret.add(new SapaPortConnection(src, dst));
                }
            }
        }

        return ret;
    }

    public void connect(SapaPortConnection info) {
        // A null connection, or a null or empty name on either side, throws before anything is
        // sent. A false native result also throws, naming both ports.
        if (null == info
                || null == info.getSourcePortName()
                || null == info.getDestinationPortName()
                || info.getSourcePortName().equals("")
                || info.getDestinationPortName().equals("")) {
            throw new AndroidRuntimeException("Error during disconnect a port connection - invalid parameter");
        }

        ApaCommand cmd = new ApaConnectCommand().put(info.getSourcePortName(), info.getDestinationPortName());
        ApaCommandResult res = execute(cmd);
        if (!res.result()) {
            throw new AndroidRuntimeException("Error during connect between "
                    + info.getSourcePortName() + " and "
                    + info.getDestinationPortName());
        }
    }

    public void disconnect(SapaPortConnection info) {
        // Uses the same parameter checks as connect; a false native result throws, naming both
        // ports.
        if (null == info
                || null == info.getSourcePortName()
                || null == info.getDestinationPortName()
                || info.getSourcePortName().equals("")
                || info.getDestinationPortName().equals("")) {
            throw new AndroidRuntimeException("Error during disconnect a port connection - invalid parameter");
        }
        ApaCommand cmd = new ApaDisconnectCommand().put(info.getSourcePortName(), info.getDestinationPortName());
        ApaCommandResult res = execute(cmd);
        if (!res.result()) {
            throw new AndroidRuntimeException("Error during disconnect between "
                    + info.getSourcePortName() + " and "
                    + info.getDestinationPortName());
        }
    }

    public void disconnectAllConnection() {
        ApaCommand cmd = new ApaDisconnectAllCommand();
        // The native result is ignored, so a failure here goes unnoticed.
        execute(cmd);
    }

    boolean isAudioUSBDeviceAttached() {
        ApaCommand cmd = new ApaIsAudioUsbDeviceAttachedCommand();
        ApaCommandResult res = execute(cmd);
        // Returns the native success flag, so a failed query reads the same as no device being
        // attached.
        return res.result();
    }

    boolean setAudioUSBDeviceAttached(boolean attached) {
        ApaCommand cmd = new ApaUpdateUsbDeviceInfoCommand().setAttached(attached);
        ApaCommandResult res = execute(cmd);
        return res.result();
    }

    public void startTransport() {
        // None of the transport methods check the native result.
        execute(new ApaStartTransportCommand());
    }

    public void stopTransport() {
        execute(new ApaStopTransportCommand());
    }

    public void setTransportTimeout(double timeout) {
        execute(new ApaSetTransportTimeoutCommand(timeout));
    }

    public void setTransportFrame(int frame) {
        execute(new ApaSetTransportFrameCommand(frame));
    }

    public void setTransportPosition(int bar, int beat, int tick) {
        // Bar, beat and tick are set through chained setters on a single command object.
        execute(new ApaSetTransportPositionCommand().setBar(bar).setBeat(beat).setTick(tick));
    }

    public SapaService.Settings getSettings() {
        ApaCommand cmd = new ApaGetSettingsCommand();
        ApaCommandResult res = execute(cmd);
        // Returns null on failure. The cast depends on ApaGetSettingsCommand producing an
        // ApaGetSettingsCommandResult.
        if (res.result()) {
            return ((ApaGetSettingsCommandResult)res).getSettings();
        }
        return null;
    }
    public void setSettings(SapaService.Settings data) {
        ApaCommand cmd = new ApaSetSettingsCommand(data);
        execute(cmd);
    }

    public SapaService.Parameters getParameters() {

        // Returns null without a native call when the service is not attached.
        if(!isStarted()) {
            return null;
        }

        ApaCommand cmd = new ApaGetParametersCommand();
        ApaCommandResult res = execute(cmd);
        if (res.result()) {
            SapaService.Parameters p = ((ApaGetParametersCommandResult)res).getParameters();
            if (null != p) {
                // USB control comes from a second, separate settings query. If that query fails,
                // the parameters are still returned, just without the USB control value set.
                SapaService.Settings settings = getSettings();
                if (null != settings) p.setUSBAudioControl(settings.getUSBControl());

                return p;
            }
        }

        return null;
    }

    // A non-static inner class that reads the outer listener maps. what selects the event kind,
    // arg2 carries the processor object id, and arg1 carries an event-specific value. Each
    // listener runs while its map's lock is held, so other threads setting a listener of that kind
    // wait until the callback returns.
    @SuppressLint("HandlerLeak")
	private class EventHandler extends Handler {

        public EventHandler(SapaServiceInternal service, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // arg2 is boxed so it matches the Integer keys of the listener maps.
            Integer _objectId = msg.arg2;
            switch (msg.what) {

                // obj is the direct buffer copy made by postDataEventFromNative, already flipped
                // for reading.
                case 1122: {
                        // data from the processing module
                        synchronized(mClientMessageListenerLock) {
                            SapaProcessor.MessageListener l = mClientMessageListener.get(_objectId);
                            if (l != null) l.onDataReceived(msg.arg1, (ByteBuffer)msg.obj);
                        }
                        break;
                 }
                 // obj must be non-null here, since it is converted with toString before delivery.
                 case 0: {
                        // message from the processing module
                        synchronized (mClientMessageListenerLock) {
                            SapaProcessor.MessageListener l = mClientMessageListener.get(_objectId);
                            if (l != null) {
                               l.onMessageReceived(msg.arg1, msg.obj.toString());
                            }
                        }
                        break;
                    }
                    case 100: {
                        // processing module was killed
                        synchronized (mClientStatusListenerLock) {
                            // Only processors that set a status listener through register or
                            // setClientStatusListener are told when they are killed.
                            SapaProcessor.StatusListener l = mClientStatusListener.get(_objectId);
                            if (l != null) l.onKilled();
                        }
                        break;
                    }
                    case 1123: {
                        // usb audio device control changed
                        synchronized (mClientAudioDeviceControlListenerLock) {
                            SapaProcessor.AudioDeviceControlListener l = mClientAudioDeviceControlListener.get(_objectId);
                            if (l != null) {
                                // arg1 of 0 is reported as disabled. Any other value is reported
                                // as enabled.
                                if (msg.arg1 == 0) l.onControlChanged(SapaService.STATUS_DISABLED, SapaService.AUDIO_DEVICE_USB);
                                else l.onControlChanged(SapaService.STATUS_ENABLED, SapaService.AUDIO_DEVICE_USB);
                            }
                        }
                        break;
                    }
                default:
                    // Unknown codes are logged and otherwise dropped.
                    Log.e(TAG, "Unknown message type " + msg.what);
                    break;
            }
        }
    }

    // Each listener map has its own lock, so setting one kind of listener never waits on dispatch
    // of another kind. All the maps are keyed by processor object id.
    private Map<Integer, SapaProcessor.MessageListener> mClientMessageListener = new HashMap<Integer, SapaProcessor.MessageListener>();
    private Object mClientMessageListenerLock = new Object();

    // Holds the processors registered so far, keyed by object id; register reads it to decide
    // whether to undo its native steps.
    private Map<Integer, SapaProcessor> mClient = new HashMap<Integer, SapaProcessor>();
    private Object mClientLock = new Object();

    private Map<Integer, SapaProcessor.StatusListener> mClientStatusListener = new HashMap<Integer, SapaProcessor.StatusListener>();
    private Object mClientStatusListenerLock = new Object();

    private Map<Integer, SapaProcessor.AudioDeviceControlListener> mClientAudioDeviceControlListener = new HashMap<Integer, SapaProcessor.AudioDeviceControlListener>();
    private Object mClientAudioDeviceControlListenerLock = new Object();

    /**
     * package-private
     *
     * jack api
     */
    static native ByteBuffer native_request(int objectId, String query, long arg, long latency);
    static native int native_sendStream(int objectId, String clientName, ByteBuffer buffer, int streamId);
    /**
     * package-private
     *
     * jack api
     */
    static native int native_sendCommand(int objectId, String clientCommand);

    static native int native_isFeatureSupport(int feature);
    static native String native_getJackClientName(String processorName, String clientName, int objectId);
    private static native int native_isAPILevelAllowed(int apiLevelToCheck);
    private static native int native_newClient(String name);
    private static native int native_deleteClient(String name);
    // The weak reference created in register is the form that both post...FromNative methods
    // expect as their first argument.
    private native final int native_setup(Object clientServiceWeakRef, String name, int objectId);
    private native final void native_release(int objectId);
    private static native int native_attachService(String priority);
    private static native int native_detachService(String pkgName, boolean force);
    private static native int native_isServiceAttached();
    private static native String native_sendControlCommand(String cmdString);

    private int mNativeContext; // accessed by native methods

    @SuppressWarnings("rawtypes")
    private static void postDataEventFromNative(Object aClientServiceWeakRef,int what, int arg1, int arg2, ByteBuffer obj) {
        if (aClientServiceWeakRef == null) {
            Log.v(TAG, "SapaService postEventFromNative object reference is null");
            return;
        }

        SapaServiceInternal aClient = null;
        if (aClientServiceWeakRef instanceof WeakReference) {
            Object clientRef = ((WeakReference) aClientServiceWeakRef).get();
            if (clientRef instanceof SapaServiceInternal) {
                aClient = (SapaServiceInternal) clientRef;
            }
        }

        if (aClient == null) {
            Log.v(TAG, "SapaService postEventFromNative object is null");
            return;
        }

        if (aClient.mEventHandler != null) {
            // The listener gets its own direct buffer, not obj. put copies obj from its position
            // to its limit and moves obj's position to the end. For example, an obj with capacity
            // 256, position 0 and limit 256 yields a 256-byte copy.
            ByteBuffer bufferCopy = ByteBuffer.allocateDirect(obj.capacity());
            bufferCopy.put(obj);
            ((Buffer) bufferCopy).flip();

            // Handing the copy to the message lets the listener read it later on the handler's
            // thread, independent of obj.
            Message m = aClient.mEventHandler.obtainMessage(what, arg1, arg2, bufferCopy);
            aClient.mEventHandler.sendMessage(m);
        }
    }

    @SuppressWarnings("rawtypes")
    private static void postEventFromNative(Object aClientServiceWeakRef,
            int what, int arg1, int arg2, Object obj) {
        if (aClientServiceWeakRef == null) {
            Log.v(TAG, "SapaService postEventFromNative object reference is null");
            return;
        }

        SapaServiceInternal aClient = null;
        if (aClientServiceWeakRef instanceof WeakReference) {
            Object clientRef = ((WeakReference) aClientServiceWeakRef).get();
            if (clientRef instanceof SapaServiceInternal) {
                aClient = (SapaServiceInternal) clientRef;
            }
        }

        if (aClient == null) {
            Log.v(TAG, "SapaService postEventFromNative object is null");
            return;
        }

        if (aClient.mEventHandler != null) {
            // The message is queued rather than handled here, so listeners always run on the
            // handler's looper thread.
            Message m = aClient.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            aClient.mEventHandler.sendMessage(m);
        }
    }

}
