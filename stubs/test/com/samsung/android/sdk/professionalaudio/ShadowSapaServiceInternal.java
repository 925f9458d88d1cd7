/*
 * Stand-in for the device's professional-audio service, which SapaServiceInternal reaches through
 * the native library apa_jni. It is a Robolectric shadow of SapaServiceInternal's native methods,
 * registered in src/test/resources/robolectric.properties: a small service kept in memory. It
 * answers the control commands in the form that ApaCommand and ApaCommandResult define, and posts
 * events back through postEventFromNative and postDataEventFromNative, as the native library does.
 * The device's audio itself is not run.
 */
package com.samsung.android.sdk.professionalaudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(value = SapaServiceInternal.class, isInAndroidSdk = false)
public class ShadowSapaServiceInternal {
    // The event types that SapaServiceInternal's EventHandler tells apart.
    static final int EVENT_MESSAGE = 0;
    static final int EVENT_KILLED = 100;
    static final int EVENT_DATA = 1122;
    static final int EVENT_USB_CONTROL = 1123;

    static final int MAX_CLIENTS = 8;

    /** The device's own ports: name, whether MIDI, whether input (signal enters connections from it). */
    private static final Object[][] DEVICE_PORTS = {
            {"in:capture_1", false, true}, {"in:capture_2", false, true}, {"in:midi_capture_1", true, true},
            {"out:playback_1", false, false}, {"out:playback_2", false, false},
            {"in:__system_capture_1", false, true}, {"out:__system_playback_1", false, false},
            {"loopback:capture_1", false, true}, {"loopback:playback_1", false, false}};

    private static final class Client {
        final String name;
        Object serviceRef;
        int objectId;
        boolean started;
        final Map<Integer, ByteBuffer> streams = new HashMap<Integer, ByteBuffer>();

        Client(String name) {
            this.name = name;
        }
    }

    private static final Map<String, Client> sClients = new LinkedHashMap<String, Client>();
    private static final List<String[]> sConnections = new ArrayList<String[]>();
    private static boolean sAttached;
    private static int sStartParam;
    private static int sDefaultLatency;
    private static int sUSBControl;
    private static boolean sUSBAttached;
    static boolean sAudioPathPaused;
    static boolean sTransportRolling;
    static int sTransportFrame;
    static int[] sTransportPosition;
    static double sTransportTimeout;

    @Resetter
    public static void reset() {
        sClients.clear();
        sConnections.clear();
        sAttached = false;
        sStartParam = 0;
        sDefaultLatency = SapaService.Settings.DEFAULT_LATENCY_MID;
        sUSBControl = SapaService.Settings.USB_ASK_ALWAYS;
        sUSBAttached = false;
        sAudioPathPaused = false;
        sTransportRolling = false;
        sTransportFrame = 0;
        sTransportPosition = new int[3];
        sTransportTimeout = 0;
    }

    static {
        reset();
    }

    @Implementation
    protected static int native_isAPILevelAllowed(int apiLevelToCheck) {
        return (apiLevelToCheck >= 1 && apiLevelToCheck <= 4) ? 0 : 1;
    }

    @Implementation
    protected static int native_attachService(String priority) {
        sStartParam = Integer.parseInt(priority);
        sAttached = true;
        return 0;
    }

    @Implementation
    protected static int native_detachService(String pkgName, boolean force) {
        sAttached = false;
        if (force) {
            for (Client client : new ArrayList<Client>(sClients.values())) {
                postEvent(client, EVENT_KILLED, 0, null);
                native_deleteClient(client.name);
            }
        }
        return 0;
    }

    @Implementation
    protected static int native_isServiceAttached() {
        return sAttached ? 0 : 1;
    }

    @Implementation
    protected static int native_newClient(String name) {
        if (sClients.containsKey(name) || sClients.size() >= MAX_CLIENTS)
            return 1;
        sClients.put(name, new Client(name));
        return 0;
    }

    @Implementation
    protected static int native_deleteClient(String name) {
        if (sClients.remove(name) == null)
            return 1;
        for (Iterator<String[]> it = sConnections.iterator(); it.hasNext(); ) {
            String[] connection = it.next();
            if (connection[0].startsWith(name + ":") || connection[1].startsWith(name + ":"))
                it.remove();
        }
        return 0;
    }

    @Implementation
    protected int native_setup(Object clientServiceWeakRef, String name, int objectId) {
        Client client = sClients.get(name);
        if (client == null)
            return 1;
        client.serviceRef = clientServiceWeakRef;
        client.objectId = objectId;
        return 0;
    }

    @Implementation
    protected void native_release(int objectId) {
        Client client = clientOf(objectId);
        if (client != null)
            client.serviceRef = null;
    }

    @Implementation
    protected static String native_getJackClientName(String processorName, String clientName, int objectId) {
        Client client = sClients.get(processorName);
        return (client != null) ? client.name : clientName;
    }

    /**
     * A command for one client, written "name!command". start_client gives the client its ports;
     * every command comes back to the client as a message.
     */
    @Implementation
    protected static int native_sendCommand(int objectId, String clientCommand) {
        int bang = clientCommand.indexOf('!');
        Client client = (bang < 0) ? null : sClients.get(clientCommand.substring(0, bang));
        if (client == null)
            return 1;
        String command = clientCommand.substring(bang + 1);
        if (command.startsWith("start_client"))
            client.started = true;
        postEvent(client, EVENT_MESSAGE, 0, command);
        return 0;
    }

    /**
     * Keeps a copy of the stream as the last one of its id, and hands it to the client as data.
     */
    @Implementation
    protected static int native_sendStream(int objectId, String clientName, ByteBuffer buffer, int streamId) {
        Client client = sClients.get(clientName);
        if (client == null)
            return 1;
        ByteBuffer copy = ByteBuffer.allocateDirect(buffer.remaining());
        copy.put(buffer.duplicate()).flip();
        client.streams.put(streamId, copy);
        if (client.serviceRef != null) {
            ReflectionHelpers.callStaticMethod(SapaServiceInternal.class, "postDataEventFromNative",
                    ClassParameter.from(Object.class, client.serviceRef), ClassParameter.from(int.class, EVENT_DATA),
                    ClassParameter.from(int.class, streamId), ClassParameter.from(int.class, client.objectId),
                    ClassParameter.from(ByteBuffer.class, copy.duplicate()));
        }
        return 0;
    }

    /**
     * The last stream the client sent with the id given as arg, or null.
     */
    @Implementation
    protected static ByteBuffer native_request(int objectId, String query, long arg, long latency) {
        Client client = clientOf(objectId);
        ByteBuffer stream = (client != null) ? client.streams.get((int) arg) : null;
        return (stream != null) ? stream.duplicate() : null;
    }

    @Implementation
    protected static String native_sendControlCommand(String cmdString) {
        try {
            JSONArray array = new JSONArray(cmdString);
            JSONObject args = new JSONObject();
            for (int i = 1; i < array.length(); i++) {
                JSONObject argument = array.getJSONObject(i);
                String key = argument.keys().next();
                args.put(key, argument.get(key));
            }
            return control(array.getJSONObject(0).getString(ApaCommand.KEY_COMMAND), args);
        } catch (JSONException e) {
            return reply(SapaServiceInternal.RETURN_ERROR, null);
        }
    }

    private static String control(String command, JSONObject args) throws JSONException {
        switch (command) {
            case ApaGetPortsCommand.NAME: {
                JSONArray ports = new JSONArray();
                for (Object[] port : allPorts())
                    ports.put(new JSONObject().put(ApaGetPortsCommandResult.KEY_PORT, port[0])
                            .put(ApaGetPortsCommandResult.KEY_MIDI, port[1])
                            .put(ApaGetPortsCommandResult.KEY_INPUT, port[2]));
                return reply(SapaServiceInternal.RETURN_OK, ports);
            }
            case ApaGetAllConnectionsCommand.NAME: {
                JSONArray connections = new JSONArray();
                for (String[] connection : sConnections)
                    connections.put(new JSONObject().put(ApaGetAllConnectionsCommandResult.KEY_INPUT, connection[0])
                            .put(ApaGetAllConnectionsCommandResult.KEY_OUTPUT, connection[1]));
                return reply(SapaServiceInternal.RETURN_OK, connections);
            }
            case ApaConnectCommand.NAME:
            case ApaDisconnectCommand.NAME: {
                String source = args.getString(ApaConnectCommand.KEY_SOURCE);
                String destination = args.getString(ApaConnectCommand.KEY_DESTINATION);
                int index = connectionIndex(source, destination);
                if (command.equals(ApaDisconnectCommand.NAME)) {
                    if (index < 0)
                        return reply(SapaServiceInternal.RETURN_ERROR, null);
                    sConnections.remove(index);
                } else {
                    if (index >= 0 || !hasPort(source) || !hasPort(destination))
                        return reply(SapaServiceInternal.RETURN_ERROR, null);
                    sConnections.add(new String[] {source, destination});
                }
                break;
            }
            case ApaDisconnectAllCommand.NAME:
                sConnections.clear();
                break;
            case ApaIsAudioUsbDeviceAttachedCommand.NAME:
                return reply(sUSBAttached ? SapaServiceInternal.RETURN_SUPPORT : SapaServiceInternal.RETURN_NOT_SUPPORT, null);
            case ApaUpdateUsbDeviceInfoCommand.NAME: {
                boolean attached = args.getBoolean(ApaUpdateUsbDeviceInfoCommand.KEY_ATTACHED);
                if (attached != sUSBAttached) {
                    sUSBAttached = attached;
                    for (Client client : sClients.values())
                        postEvent(client, EVENT_USB_CONTROL, attached ? 1 : 0, null);
                }
                break;
            }
            case ApaStartTransportCommand.NAME:
            case ApaStopTransportCommand.NAME:
                sTransportRolling = command.equals(ApaStartTransportCommand.NAME);
                break;
            case ApaSetTransportTimeoutCommand.NAME:
                sTransportTimeout = args.getDouble(ApaSetTransportTimeoutCommand.KEY_TIMEOUT);
                break;
            case ApaSetTransportFrameCommand.NAME:
                sTransportFrame = args.getInt(ApaSetTransportFrameCommand.KEY_FRAME);
                break;
            case ApaSetTransportPositionCommand.NAME:
                sTransportPosition = new int[] {args.getInt(ApaSetTransportPositionCommand.KEY_BAR),
                        args.getInt(ApaSetTransportPositionCommand.KEY_BEAT),
                        args.getInt(ApaSetTransportPositionCommand.KEY_TICK)};
                break;
            case ApaGetSettingsCommand.NAME:
                return reply(SapaServiceInternal.RETURN_OK, new JSONObject()
                        .put(ApaSetSettingsCommand.KEY_DEFAULT_LATENCY, sDefaultLatency)
                        .put(ApaSetSettingsCommand.KEY_USB_CONTROL, sUSBControl));
            case ApaSetSettingsCommand.NAME:
                sDefaultLatency = args.getInt(ApaSetSettingsCommand.KEY_DEFAULT_LATENCY);
                sUSBControl = args.getInt(ApaSetSettingsCommand.KEY_USB_CONTROL);
                break;
            case ApaGetParametersCommand.NAME:
                if (!sAttached)
                    return reply(SapaServiceInternal.RETURN_ERROR, null);
                return reply(SapaServiceInternal.RETURN_OK, parameters());
            case "setpowersavingpermissionenabled":
                return reply(sClients.containsKey(args.getString("clientname"))
                        ? SapaServiceInternal.RETURN_OK : SapaServiceInternal.RETURN_ERROR, null);
            case "pause_audio_path":
            case "resume_audio_path":
                sAudioPathPaused = command.equals("pause_audio_path");
                break;
            case "use_usb_device":
            case "dont_use_usb_device":
                break;
            case "global_latency_setting_value_changed_high":
                sDefaultLatency = SapaService.Settings.DEFAULT_LATENCY_HIGH;
                break;
            case "global_latency_setting_value_changed_mid":
                sDefaultLatency = SapaService.Settings.DEFAULT_LATENCY_MID;
                break;
            case "global_latency_setting_value_changed_low":
                sDefaultLatency = SapaService.Settings.DEFAULT_LATENCY_LOW;
                break;
            case "global_usb_setting_value_changed_sapa":
                sUSBControl = SapaService.Settings.USB_USE_SAPA;
                break;
            case "global_usb_setting_value_changed_android":
                sUSBControl = SapaService.Settings.USB_USE_ANDROID;
                break;
            default:
                return reply(SapaServiceInternal.RETURN_ERROR, null);
        }
        return reply(SapaServiceInternal.RETURN_OK, null);
    }

    /**
     * The latency bit of the start parameter sets the buffer size; with none, mid latency is used.
     */
    private static JSONObject parameters() throws JSONException {
        String latency = SapaService.Parameters.LATENCY_MID;
        int bufferSize = SapaService.Parameters.BUFFER_SIZE_480;
        if ((sStartParam & SapaService.START_PARAM_LOW_LATENCY) != 0) {
            latency = SapaService.Parameters.LATENCY_LOW;
            bufferSize = SapaService.Parameters.BUFFER_SIZE_240;
        } else if ((sStartParam & SapaService.START_PARAM_MID_LATENCY) == 0
                && (sStartParam & SapaService.START_PARAM_HIGH_LATENCY) != 0) {
            latency = SapaService.Parameters.LATENCY_HIGH;
            bufferSize = SapaService.Parameters.BUFFER_SIZE_960;
        }
        return new JSONObject().put(ApaGetParametersCommandResult.KEY_LATENCY, latency)
                .put(ApaGetParametersCommandResult.KEY_BUFFER_SIZE, bufferSize)
                .put(ApaGetParametersCommandResult.KEY_SAMPLE_RATE, SapaService.Parameters.SAMPLE_RATE_48000)
                .put(ApaGetParametersCommandResult.KEY_AVAILABLE_PROCESSORS, MAX_CLIENTS - sClients.size());
    }

    /** The device's ports, then an audio input and output port for each started client. */
    private static List<Object[]> allPorts() {
        List<Object[]> ports = new ArrayList<Object[]>();
        for (Object[] port : DEVICE_PORTS)
            ports.add(port);
        for (Client client : sClients.values()) {
            if (client.started) {
                ports.add(new Object[] {client.name + ":in", false, false});
                ports.add(new Object[] {client.name + ":out", false, true});
            }
        }
        return ports;
    }

    private static boolean hasPort(String name) {
        for (Object[] port : allPorts())
            if (port[0].equals(name))
                return true;
        return false;
    }

    private static int connectionIndex(String source, String destination) {
        for (int i = 0; i < sConnections.size(); i++)
            if (sConnections.get(i)[0].equals(source) && sConnections.get(i)[1].equals(destination))
                return i;
        return -1;
    }

    private static Client clientOf(int objectId) {
        for (Client client : sClients.values())
            if (client.serviceRef != null && client.objectId == objectId)
                return client;
        return null;
    }

    private static String reply(int returnCode, Object data) {
        return ApaCommandResult.toJsonString(returnCode, data);
    }

    private static void postEvent(Client client, int what, int arg1, Object obj) {
        if (client.serviceRef == null)
            return;
        ReflectionHelpers.callStaticMethod(SapaServiceInternal.class, "postEventFromNative",
                ClassParameter.from(Object.class, client.serviceRef), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, client.objectId),
                ClassParameter.from(Object.class, obj));
    }
}
